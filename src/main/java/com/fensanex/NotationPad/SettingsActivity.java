/*
 * Shows the settings list and maps each tapped row to an action: position 0 opens the background
 * picker, 1 opens a video page chosen by device language, 2 offers the app link through the system
 * share chooser, and 3 drafts a bug-report email. The rows come from SettingsListAdapter, which is
 * refreshed whenever the activity restarts.
 */
package com.fensanex.NotationPad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Locale;

public class SettingsActivity extends BaseAppCompatActivity {

    public ListView listView;
    public SettingsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleView().setTextColor(Color.WHITE);
        getTitleView().setText(getText(R.string.SETTINGS_TITLE));

        listView = (ListView) findViewById(R.id.settings_list);

        adapter = new SettingsListAdapter(SettingsActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row positions are hard-wired to the adapter's order, so inserting a row there
                // shifts every branch here.
                if (position == 0) {

                    // When isActionBlocked reports true, the tap is ignored and the picker does
                    // not open.
                    if (isActionBlocked())
                        return;

                    Intent intent = new Intent(SettingsActivity.this,
                            BgSelectActivity.class);
                    startActivity(intent);

                } else if (position == 1) {
                    String url = "";
                    // Only the language code is tested, so any "zh" locale gets the first page and
                    // every other language gets the second.
                    if (Locale.getDefault().getLanguage().equals("zh")) {
                        url ="http://v.youku.com/v_show/id_XMTU3MDI5NjQ5Ng==.html?from=s1.8-1-1.2&spm=a2h0k.8191407.0.0";
                    } else {
                        url ="https://www.youtube.com/watch?v=bASvJ-2pm20";
                    }
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (position == 2) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Notation Pad, " +  getString(R.string.SHARE_APP_DES) + ".\nhttp://www.app-home.example");
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, "Share To:"));
                } else if (position == 3) {
                    String version = "";
                    // If the package lookup fails, the report is still sent, just without the app
                    // version filled in.
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = pInfo.versionName;
                    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    }

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:support@app-home.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report - Notation Pad (Android)");
                    // The run of blank lines leaves room for the user's description above the
                    // device details.
                    intent.putExtra(Intent.EXTRA_TEXT, "(Please describe the bug. " +
                            "Explain the steps to make it reoccur. " +
                            "Feel free to attach some related screenshots.)" +
                            "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" +
                            "Android Version: " + android.os.Build.VERSION.SDK_INT + "\n" +
                            "App Version: " + version + "\n" +
                            "Build Model: " + android.os.Build.BRAND + ", "
                            + android.os.Build.MODEL);
                    // ACTION_SENDTO with a mailto URI reaches only mail apps; when there is none,
                    // startActivity throws and a toast is shown instead.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SettingsActivity.this, R.string.NO_EMAIL_APP, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the rows on returning from another screen, such as the background picker, so
        // they show any setting changed there.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override protected boolean showsUpButton() {
        return true;
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_settings;
    }
}
