/*
 * Gives every screen of the app the same frame. onCreate puts in the subclass's layout and
 * replaces the action bar's title with a TextView that the subclass styles through getTitleView().
 * The Up arrow is routed through onBackPressed(). startActivity() and onResume() share a flag that
 * is set when another screen is launched and stays set until this one shows again.
 */
package com.fensanex.NotationPad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Base of the app's screens: the content comes from getLayoutResource(), and the action bar
 * shows getTitleView() as its title, with an Up arrow that goes back where showsUpButton() asks.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    private TextView titleView;

    /** Set while a screen this one opened is on its way, so a second tap opens no second one. */
    private boolean actionBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        titleView = new TextView(this);
        titleView.setTextSize(20);
        // The theme must give this screen an action bar, because the bar is used here with no null
        // check.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(titleView);
        bar.setDisplayHomeAsUpEnabled(showsUpButton());
    }

    public TextView getTitleView() {
        return titleView;
    }

    protected abstract int getLayoutResource();

    protected boolean showsUpButton() {
        return false;
    }

    boolean isActionBlocked() {
        return actionBlocked;
    }

    @Override
    public void startActivity(Intent intent) {
        // The flag is set before the launch and cleared only in onResume, so taps that arrive
        // before this screen comes back see isActionBlocked() as true.
        actionBlocked = true;
        super.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBlocked = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed(), so a subclass that changes Back, as EditActivity
            // does, changes Up in the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
