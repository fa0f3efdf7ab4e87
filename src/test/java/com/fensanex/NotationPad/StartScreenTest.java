/*
 * Drives the start and settings screens through Robolectric. It checks the start screen's title
 * and empty piece list, that the options menu opens the tutorial and settings, and that a
 * background picked in settings comes back when the start screen is built again. It also checks
 * the toast shown for a bug report with no email app, and that settings ignores a second tap until
 * it is paused and resumed. Tests follow each screen change with the started helper and read
 * MainActivity's static fields directly.
 */
package com.fensanex.NotationPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Takes the next intent the activity started, asserts it targets the expected class, and runs
     * that class through setup with the same intent so it sees any extras; with no intent pending,
     * getComponent throws a NullPointerException.
     */
    private static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(ListView list, int position) {
        // Laying the list out at a fixed 480 by 800 gives it bounds before the click; a fresh item
        // view comes from the adapter, and the position also serves as the id.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void startShowsTheEmptyListOfPieces() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Notation Pad", main.getTitleView().getText().toString());
        assertEquals(0, main.listView.getAdapter().getCount());
        // These statics are expected to be filled in by the start screen's setup.
        assertTrue(EditActivity.density > 0);
        assertTrue(MainActivity.background != null);
    }

    @Test
    public void tutorialOpensFromTheStartScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_tutorial));
        TutorialActivity tutorial = started(main, TutorialActivity.class);
        assertEquals("Tutorial", tutorial.getTitleView().getText().toString());
    }

    @Test
    public void backgroundChosenInSettingsStaysAfterRestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsActivity settings = started(main, SettingsActivity.class);
        // Four rows: the taps below use row 0 for the background picker and row 3 for the bug
        // report.
        assertEquals(4, settings.listView.getAdapter().getCount());

        tap(settings.listView, 0);
        BgSelectActivity picker = started(settings, BgSelectActivity.class);
        ListView rows = (ListView) picker.findViewById(R.id.bg_select_list);
        // Picking row 3 should close the picker and store 3 in the static backgroundIndex.
        tap(rows, 3);
        assertTrue(picker.isFinishing());
        assertEquals(3, MainActivity.backgroundIndex);

        // Clearing the field before a new setup shows that setup restores the index, rather than
        // the old value simply remaining in the field.
        MainActivity.backgroundIndex = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, MainActivity.backgroundIndex);
        // The restored background is a plain color drawable, and setViewBackground gives the
        // settings swatch that same color.
        assertEquals(0xFFD5D8D6, ((ColorDrawable) MainActivity.background).getColor());
        View swatch = settings.adapter.getView(0, null, settings.listView)
                .findViewById(R.id.list_item_settings_bgcolor_image);
        MainActivity.setViewBackground(swatch);
        assertEquals(0xFFD5D8D6, ((ColorDrawable) swatch.getBackground()).getColor());
    }

    @Test
    public void bugReportWithoutAnEmailAppSaysSo() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With checkActivities on, starting an intent that no activity matches throws, so the
        // email intent finds no handler and the screen shows its NO_EMAIL_APP toast.
        shadowOf(settings.getApplication()).checkActivities(true);
        tap(settings.listView, 3);
        assertEquals(settings.getString(R.string.NO_EMAIL_APP), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsIgnoresASecondTapWhileThePickerOpens() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        tap(settings.listView, 0);
        // The first tap blocks further actions; draining its intent lets the second tap be seen to
        // start nothing.
        assertTrue(settings.isActionBlocked());
        shadowOf(settings).getNextStartedActivity();
        tap(settings.listView, 0);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Pausing and resuming clears the block, so the next tap opens the picker again.
        controller.pause().resume();
        assertFalse(settings.isActionBlocked());
        tap(settings.listView, 0);
        started(settings, BgSelectActivity.class);
    }
}
