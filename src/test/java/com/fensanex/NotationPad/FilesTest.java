/*
 * Checks that a piece made in the editor is saved, listed on the start screen, reopened unchanged,
 * and still listed after the app restarts. The test drives both screens with Robolectric activity
 * controllers. A menu item or list click on the start screen starts an intent, which is captured
 * and used to build the editor. The editor is then torn down and the start screen paused and
 * resumed, so the list is read again. Each list row's labels, the animation flags, the saved
 * file's modification time and a freshly built start screen are checked in turn.
 */
package com.fensanex.NotationPad;

import static com.fensanex.NotationPad.EditorTest.choose;
import static com.fensanex.NotationPad.EditorTest.chords;
import static com.fensanex.NotationPad.EditorTest.holdAfter;
import static com.fensanex.NotationPad.EditorTest.holdOnBar;
import static com.fensanex.NotationPad.EditorTest.holdOnChord;
import static com.fensanex.NotationPad.EditorTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fensanex.NotationPad")
public class FilesTest {

    /** Opens the editor as the start screen asks for it, and returns it running. */
    static ActivityController<EditActivity> edit(MainActivity main, Intent intent) {
        // Called before the editor is built, as the editor tests do.
        EditorTest.sound(500);
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup();
        // Runs pending work so the returned editor is ready for gestures.
        idle(100);
        return editor;
    }

    static String text(View row, int id) {
        // The view with this id must be a TextView, or the cast throws a ClassCastException; a
        // missing id makes findViewById return null and getText throw.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newPieceIsListedReopenedChangedAndKeptAfterRestart() {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        // getNextStartedActivity hands back, and removes, the intent the menu item passed to
        // startActivity.
        ActivityController<EditActivity> controller = edit(main, shadowOf(main).getNextStartedActivity());
        EditActivity editor = controller.get();
        holdOnBar(editor, 0, 0, 5, 2);
        choose(editor, editor.measureButton, editor.lyricsButton);
        holdOnChord(editor, 0, 0, 2);
        editor.rawLabel.setText("la");
        // Ending text editing takes the typed text; later it is read back as the first chord's
        // lyrics.
        editor.score.setTextEditing(false);
        // The editor is destroyed before the start screen resumes, so the list built on resume
        // shows the piece.
        controller.pause().stop().destroy();
        start.pause().resume();

        assertEquals(1, main.listView.getAdapter().getCount());
        // The flag is still set until the first row is built, and the next assertion shows getView
        // clears it.
        assertTrue(main.pendingFirstAnimation);
        View row = main.listView.getAdapter().getView(0, null, main.listView);
        assertFalse(main.pendingFirstAnimation);
        assertEquals("Untitled", text(row, R.id.titleLabel));
        assertEquals("by ", text(row, R.id.authorLabel));
        assertEquals("1 part(s)", text(row, R.id.partsLable));
        assertEquals("50 measure(s)", text(row, R.id.measuresLabel));
        assertNotNull(((ImageView) row.findViewById(R.id.beat_select_image)).getDrawable());

        // Opened again, the piece is as it was; a new bar changes its row.
        main.listView.performItemClick(row, 0, 0);
        controller = edit(main, shadowOf(main).getNextStartedActivity());
        editor = controller.get();
        assertEquals("la", chords(editor, 0).get(0).lyrics.text);
        choose(editor, editor.measureButton, editor.addMeasureButton);
        holdOnBar(editor, 1, 0, 5, 2);
        controller.pause().stop().destroy();
        start.pause().resume();
        // Coming back from an edit of an existing piece sets the slide flag rather than the
        // first-row one.
        assertTrue(main.pendingSlideAnimation);
        assertEquals("51 measure(s)", text(main.listView.getAdapter().getView(0, null, main.listView), R.id.measuresLabel));

        // An unchanged piece is not written again, and a restart lists it still.
        long saved = new java.io.File(main.getFilesDir(), main.pieces.get(0).fileName + ".json").lastModified();
        // The row view built earlier is reused for the click, at position 0.
        main.listView.performItemClick(row, 0, 0);
        edit(main, shadowOf(main).getNextStartedActivity()).pause().stop().destroy();
        assertEquals(saved, new java.io.File(main.getFilesDir(), main.pieces.get(0).fileName + ".json").lastModified());
        // A new start screen reads the list from storage alone, and unlike the first one it has no
        // first animation pending.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, restarted.listView.getAdapter().getCount());
        assertFalse(restarted.pendingFirstAnimation);
    }
}
