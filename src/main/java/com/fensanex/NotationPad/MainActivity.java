/*
 * Shows the saved pieces as a list and routes taps and menu items to the editor, settings and
 * tutorial screens. Each onResume rescans the app's files folder, rebuilds pieces newest first,
 * and compares the result against the previous scan to raise the animation flags. The page
 * background is static state shared with other screens: loadBackground reads the saved choice at
 * start, and setBackgroundIndex stores a new one; both rebuild the shared drawable from
 * backgroundIndex.
 */
package com.fensanex.NotationPad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fensanex.NotationPad.data.FileFormat;
import com.fensanex.NotationPad.data.ImageLoader;
import com.fensanex.NotationPad.data.ScoreRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The start screen: the list of saved pieces, and the way to the settings and the tutorial.
 */
public class MainActivity extends BaseAppCompatActivity {

    /** The page background's choice, a row of BgSelectAdapter, kept across restarts. */
    public static int backgroundIndex;

    /** The page background InnerView draws behind each page. */
    public static Drawable background;

    /**
     * One record per readable saved piece, newest first, replaced on every onResume; list row
     * positions index straight into it.
     */
    public List<ScoreRecord> pieces = new ArrayList<ScoreRecord>();
    public ListView listView;
    /**
     * Raised when a scan finds a piece the previous scan didn't have, but never on the first scan.
     */
    public boolean pendingFirstAnimation;
    /**
     * Raised when a piece already listed has a new modification time; slideTarget then holds its
     * index in the new list.
     */
    public boolean pendingSlideAnimation;
    public int slideTarget;
    /** Set once the list was made, so that the pieces found at start don't animate. */
    private boolean listed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen density and the saved background are set before the base class's onCreate runs,
        // so both are ready first.
        EditActivity.density = getResources().getDisplayMetrics().density;
        loadBackground(this);
        super.onCreate(savedInstanceState);

        getTitleView().setTextColor(Color.WHITE);
        getTitleView().setText(getText(R.string.app_name));

        listView = (ListView) findViewById(R.id.main_list);
        listView.setAdapter(new MainListAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An existing piece opens by its file name without the .json suffix; position must
                // follow pieces' order, which onResume rebuilds before notifying the adapter.
                startActivity(new Intent(MainActivity.this, EditActivity.class)
                        .putExtra("format", FileFormat.JSON.getCode())
                        .putExtra("fileName", pieces.get(position).fileName));
            }
        });
    }

    /**
     * Lists the saved pieces, newest first. A piece new since the list was last made drops in
     * at the top; one changed since slides in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only .json files count; the .png thumbnails beside them are skipped.
        File[] files = getFilesDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".json");
            }
        });
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The operands are reversed, so the newest modification time sorts first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The previous scan is kept only to tell new and changed pieces apart.
        List<ScoreRecord> old = pieces;
        pieces = new ArrayList<ScoreRecord>();
        for (File file : files) {
            ScoreRecord record = new ScoreRecord();
            // Strips the suffix: "song.json" gives "song", the name that ImageLoader.open appends
            // .json to again.
            record.fileName = file.getName().substring(0, file.getName().length() - ".json".length());
            record.modified = new Date(file.lastModified());
            try {
                JSONObject json = ImageLoader.open(this, record.fileName);
                record.title = json.optString("title", null);
                record.author = json.optString("author", null);
                // measures and parts must both be arrays, because getJSONArray throws otherwise.
                record.measureCount = json.getJSONArray("measures").length();
                record.partCount = json.getJSONArray("parts").length();
            } catch (IOException | JSONException e) {
                // A file that can't be read or parsed, or that lacks measures or parts, is left
                // out of the list instead of failing the whole scan.
                continue;
            }
            // Matched by file name against the previous scan; null means the piece is new.
            ScoreRecord before = null;
            for (ScoreRecord listedRecord : old) {
                if (listedRecord.fileName.equals(record.fileName)) {
                    before = listedRecord;
                }
            }
            // On the first scan listed is still false, so every piece found then counts as already
            // there.
            if (before == null && listed) {
                pendingFirstAnimation = true;
            } else if (before != null && !before.modified.equals(record.modified)) {
                pendingSlideAnimation = true;
                // The index the record is about to take: if the third file in the new order
                // changed, slideTarget is 2. When several pieces changed, the last one wins.
                slideTarget = pieces.size();
            }
            pieces.add(record);
        }
        listed = true;
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            // A new piece opens with FileFormat.NEW and no file name.
            startActivity(new Intent(this, EditActivity.class).putExtra("format", FileFormat.NEW.getCode()));
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_tutorial) {
            startActivity(new Intent(this, TutorialActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    static android.content.SharedPreferences getPreferences(Context context) {
        // One private preferences file named settings holds the saved choices.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Takes the page background chosen last. */
    static void loadBackground(Context context) {
        backgroundIndex = getPreferences(context).getInt("backgroundIndex", 0);
        background = backgroundDrawable(context);
    }

    /** Chooses the page background, in the order BgSelectAdapter lists them, and keeps it. */
    static void setBackgroundIndex(Context context, int index) {
        // apply() writes in the background, but the static fields change at once, so callers see
        // the new background immediately.
        getPreferences(context).edit().putInt("backgroundIndex", index).apply();
        backgroundIndex = index;
        background = backgroundDrawable(context);
    }

    private static Drawable backgroundDrawable(Context context) {
        // Choices 1, 2 and 4 are pictures and 3 is a plain colour; 0 and any other value fall back
        // to another plain colour.
        switch (backgroundIndex) {
        case 1:
            return context.getResources().getDrawable(R.drawable.bg1);
        case 2:
            return context.getResources().getDrawable(R.drawable.bg2);
        case 3:
            return new ColorDrawable(0xFFD5D8D6);
        case 4:
            return context.getResources().getDrawable(R.drawable.bg4);
        default:
            return new ColorDrawable(0xFFFFFFFF);
        }
    }

    /** Paints a view with the chosen background, a drawable of its own. */
    public static void setViewBackground(View view) {
        // Makes a new drawable on each call, because one Drawable instance keeps a single set of
        // bounds and a single callback and so can't be shared between views.
        view.setBackground(backgroundDrawable(view.getContext()));
    }
}
