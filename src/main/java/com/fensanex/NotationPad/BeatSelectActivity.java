/*
 * Lists the meters and marks the one DisplaySettings holds. On a tap it writes the tapped meter's
 * beats and beat type into DisplaySettings and closes, so the screen that opened it reads the new
 * meter when it resumes.
 */
package com.fensanex.NotationPad;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensanex.NotationPad.config.DisplaySettings;

/**
 * The meter picker: a tap makes that meter the one the beat-type tool gives a bar, and returns.
 */
public class BeatSelectActivity extends BaseAppCompatActivity {

    /** The meters in BeatSelectAdapter's order, as beats and beat type. */
    static final int[][] meters = {{2, 2}, {2, 4}, {3, 4}, {4, 4}, {3, 8}, {5, 8}, {6, 8}, {7, 8}, {9, 8}, {11, 8}, {12, 8}};

    /**
     * Index into meters of the current meter, or -1 when DisplaySettings holds a meter that is not
     * listed.
     */
    public int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleView().setTextColor(Color.WHITE);
        getTitleView().setText(getText(R.string.METER));

        // There is no break, but the pairs are distinct, so at most one index matches: 6/8 gives
        // 6, and with no match the index stays -1.
        for (int i = 0; i < meters.length; i++) {
            if (meters[i][0] == DisplaySettings.beats && meters[i][1] == DisplaySettings.beatType) {
                selectedIndex = i;
            }
        }
        ListView listView = (ListView) findViewById(R.id.beat_select_list);
        listView.setAdapter(new BeatSelectAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes meters directly, so the adapter must list its rows in that
                // array's order.
                DisplaySettings.beats = meters[position][0];
                DisplaySettings.beatType = meters[position][1];
                finish();
            }
        });
    }

    @Override protected boolean showsUpButton() {
        return true;
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_beat_select;
    }
}
