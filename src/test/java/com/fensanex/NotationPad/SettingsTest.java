/*
 * Drives the score settings screen that the editor opens and checks that each change reaches the
 * editor's score or the start list. settings() opens the screen from the intent the editor's
 * settings item starts, so every test edits the same score the editor holds. row() then picks a
 * part's row by index, and dialog() and press() work the dialogs those rows open. The tests cover
 * title, author and tempo, then instrument, key, clef and volume, then adding, moving and removing
 * parts, a locked instrument group, and the meter picker.
 */
package com.fensanex.NotationPad;

import static com.fensanex.NotationPad.EditorTest.choose;
import static com.fensanex.NotationPad.EditorTest.chords;
import static com.fensanex.NotationPad.EditorTest.holdOnBar;
import static com.fensanex.NotationPad.EditorTest.idle;
import static com.fensanex.NotationPad.EditorTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.fensanex.NotationPad.config.DisplaySettings;
import com.fensanex.NotationPad.mark.AccidentalSymbol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fensanex.NotationPad")
public class SettingsTest {

    /**
     * The menu click only records the intent the editor would start. Robolectric builds the
     * settings activity from that intent, and setup() runs it through create, start and resume, so
     * its views exist when it is returned.
     */
    static ActivityController<ScoreSettingsActivity> settings(EditActivity editor) {
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        return Robolectric.buildActivity(ScoreSettingsActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
    }

    /**
     * The child at index part of partList is that part's row. The cast fails if another kind of
     * view sits at that index.
     */
    static PartConfigView row(ScoreSettingsActivity settings, int part) {
        return (PartConfigView) ((LinearLayout) settings.findViewById(R.id.partList)).getChildAt(part);
    }

    static void press(AlertDialog dialog, int button) {
        // The idle after the click lets work that the click posted run before the caller asserts
        // on its effects.
        dialog.getButton(button).performClick();
        idle(10);
    }

    static AlertDialog dialog() {
        // This is the most recently shown dialog, so once one dialog opens another, it returns the
        // newer one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void titleAuthorAndTempoShowInTheStartList() {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        start.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        // The editor is reached the way a user reaches it: the new-file item on the start list,
        // then the editor built from the intent that item started.
        ActivityController<EditActivity> editor = FilesTest.edit(start.get(), shadowOf(start.get()).getNextStartedActivity());
        ActivityController<ScoreSettingsActivity> controller = settings(editor.get());
        ((EditText) controller.get().findViewById(R.id.titleField)).setText("Song");
        ((EditText) controller.get().findViewById(R.id.authorField)).setText("Me");
        ((EditText) controller.get().findViewById(R.id.tempoField)).setText("90");
        // The tempo is checked only after the settings screen is paused, the point by which the
        // typed fields must have reached the editor's score.
        controller.pause();
        assertEquals(90, editor.get().score.tempo, 0);
        // The editor is taken down and the start list is resumed, the path by which the saved
        // title and author must reach row 0 of that list.
        editor.resume().pause().stop().destroy();
        start.pause().resume();
        // The row view is built straight from the adapter, so no layout pass is needed. The author
        // label adds "by " before the name.
        View row = start.get().listView.getAdapter().getView(0, null, start.get().listView);
        assertEquals("Song", FilesTest.text(row, R.id.titleLabel));
        assertEquals("by Me", FilesTest.text(row, R.id.authorLabel));
    }

    @Test
    public void instrumentKeyClefAndVolume() {
        EditActivity editor = open();
        ScoreSettingsActivity settings = settings(editor).get();
        row(settings, 0).instrumentLabel.performClick();
        ((Spinner) dialog().findViewById(R.id.instrumentSpinner)).setSelection(3);
        // Idling after setSelection lets the spinner's selection listener run before OK is
        // pressed.
        idle(10);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The chosen spinner position is stored as the part's instrument and shown through the
        // name at the same index of Instruments.instrumentNames.
        assertEquals(3, (int) editor.score.partInstruments.get(0));
        assertEquals(Instruments.instrumentNames[3], row(settings, 0).instrumentLabel.getText().toString());

        // Each click raises the key by one, so two clicks take it from 0 to 2. The score and the
        // row's trackConfig1 must agree.
        row(settings, 0).keyUpButton.performClick();
        row(settings, 0).keyUpButton.performClick();
        assertEquals(2, (int) editor.score.keys.get(0));
        assertEquals(2, row(settings, 0).trackConfig1.key);

        // Clicking trackConfig2 puts an AccidentalSymbol into clefs at index 1.
        row(settings, 0).trackConfig2.performClick();
        assertTrue(editor.score.clefs.get(1) instanceof AccidentalSymbol);

        // The listener is called directly with progress 50, marked as from the user. The volume is
        // expected to be 50 / 100 = 0.5.
        shadowOf(row(settings, 0).soundSlider).getOnSeekBarChangeListener().onProgressChanged(row(settings, 0).soundSlider, 50, true);
        assertEquals(0.5f, editor.score.volumes.get(0), 0);

        // Back in the editor, a note on the top line (F) takes the key's sharp.
        idle(10);
        holdOnBar(editor, 0, 0, 5, 0);
        assertEquals(1, (int) chords(editor, 0).get(0).notes.get(0).accidental);
    }

    @Test
    public void addAPartGiveItTwoStavesMoveItUpAndRemoveIt() {
        EditActivity editor = open();
        ScoreSettingsActivity settings = settings(editor).get();
        // The first part holds two staves, so adding a one-staff part gives 2 + 1 = 3 staves. The
        // whole test traces 3, then 4 after the new part gets a second staff, still 4 after the
        // move up, and 2 after the top part is removed.
        settings.findViewById(R.id.addPartButton).performClick();
        assertEquals(2, editor.score.parts.size());
        assertEquals(3, editor.score.staffCount);

        row(settings, 1).moreButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items are found by id. Here 0 adds a staff, 2 moves the part up and 1 removes it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(0));
        assertEquals(4, editor.score.staffCount);
        assertEquals(2, editor.score.parts.get(1).size());

        // The instrument is set directly to 40 only to mark part 1, so that after the move it can
        // be found at index 0.
        editor.score.partInstruments.set(1, 40);
        row(settings, 1).moreButton.performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        assertEquals(40, (int) editor.score.partInstruments.get(0));
        // Moved up, the part's staves take the top staves' places on the page the editor shows
        // when it is back.
        editor.refreshScore();
        for (int i = 0; i < editor.score.staffCount; i++) {
            assertEquals(editor.score.staffY.get(i), editor.score.measures.get(0).staffs.get(i).y, 0);
        }

        row(settings, 0).moreButton.performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        // The removed part is the moved-up two-staff one, so the original part remains with
        // instrument 0 and 4 − 2 = 2 staves.
        assertEquals(1, editor.score.parts.size());
        assertEquals(0, (int) editor.score.partInstruments.get(0));
        assertEquals(2, editor.score.staffCount);
    }

    @Test
    public void aLockedGroupAsksToBuyAndChangesNothing() {
        EditActivity editor = open();
        ScoreSettingsActivity settings = settings(editor).get();
        row(settings, 0).instrumentLabel.performClick();
        AlertDialog instruments = dialog();
        Spinner groups = (Spinner) instruments.findViewById(R.id.groupSpinner);
        // The group at position 5 is locked. Choosing it opens a purchase dialog and puts the
        // spinner back to position 0.
        groups.setSelection(5);
        idle(10);
        AlertDialog purchase = dialog();
        assertTrue(purchase != instruments);
        assertEquals(0, groups.getSelectedItemPosition());
        // Confirming the purchase ends in refusal, which is shown as a toast with
        // PURCHASE_REFUSED.
        press(purchase, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.PURCHASE_REFUSED), ShadowToast.getTextOfLatestToast());
        // Confirming the instrument dialog afterwards keeps instrument 0, because the group went
        // back to position 0.
        press(instruments, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, (int) editor.score.partInstruments.get(0));
    }

    @Test
    public void meterPickerGivesTheBeatTypeToolItsMeter() {
        // DisplaySettings fields are static and outlive a test, so they are set here to make 4/4
        // the starting meter.
        DisplaySettings.beats = 4;
        DisplaySettings.beatType = 4;
        EditActivity editor = open();
        ScoreSettingsActivity settings = settings(editor).get();
        settings.findViewById(R.id.meterButton).performClick();
        BeatSelectActivity picker = Robolectric.buildActivity(BeatSelectActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // 4/4 is at position 3 of the picker's list. Tapping position 6 picks 6/8 and must close
        // the picker.
        assertEquals(3, picker.selectedIndex);
        ListView list = (ListView) picker.findViewById(R.id.beat_select_list);
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        assertTrue(picker.isFinishing());
        assertEquals(6, DisplaySettings.beats);
        assertEquals(8, DisplaySettings.beatType);

        // The beat-type tool applies the picked meter to bar 2 only, and bar 1 keeps its own.
        choose(editor, editor.measureButton, editor.beatTypeButton);
        holdOnBar(editor, 2, 0, 5, 2);
        assertEquals(6, editor.score.measures.get(2).beats);
        assertEquals(8, editor.score.measures.get(2).beatType);
        assertFalse(editor.score.measures.get(1).beats == 6);
    }
}
