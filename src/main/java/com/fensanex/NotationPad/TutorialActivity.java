/*
 * Shows a static tutorial screen from the activity_tutorail layout, with a white title and an up
 * button, and has no state or behavior of its own.
 */
package com.fensanex.NotationPad;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class TutorialActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleView().setTextColor(Color.WHITE);
        getTitleView().setText(getText(R.string.TUTORIAL_TITLE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true with no items inflated, so the options menu stays empty.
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
        return R.layout.activity_tutorail;
    }
}
