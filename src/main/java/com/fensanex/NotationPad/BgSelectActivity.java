/*
 * Lists the page backgrounds. On a tap it hands the row's position to
 * MainActivity.setBackgroundIndex() and closes, so the chosen background shows on the screen it
 * returns to.
 */
package com.fensanex.NotationPad;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The page background picker: a tap chooses that background, keeps it, and returns.
 */
public class BgSelectActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleView().setTextColor(Color.WHITE);
        getTitleView().setText(getText(R.string.BACKGROUND_COLOR));

        ListView listView = (ListView) findViewById(R.id.bg_select_list);
        listView.setAdapter(new BgSelectAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is itself the background index, so the adapter's rows and those
                // indexes must share one order.
                MainActivity.setBackgroundIndex(BgSelectActivity.this, position);
                finish();
            }
        });
    }

    @Override protected boolean showsUpButton() {
        return true;
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_bg_select;
    }
}
