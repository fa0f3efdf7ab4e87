/*
 * Drives the editor end to end under Robolectric. open creates a new piece through MainActivity's
 * menu, and the helpers turn score coordinates into raw screen touches on the current page. Time
 * moves only when idle advances the main looper, so a press's duration decides the gesture: 150 ms
 * applies the chosen tool and 50 ms selects. choose opens a palette category and picks an item.
 * Each test then edits through touches and menu items and checks the model held in editor.score.
 */
package com.fensanex.NotationPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.notes.EighthNote;
import com.fensanex.NotationPad.notes.HalfNote;
import com.fensanex.NotationPad.notes.HalfRest;
import com.fensanex.NotationPad.notes.QuarterNote;
import com.fensanex.NotationPad.notes.WholeNote;
import com.fensanex.NotationPad.notes.RestNote;
import com.fensanex.NotationPad.annotation.Chord;
import com.fensanex.NotationPad.data.EditMode;
import com.fensanex.NotationPad.data.PadMode2;
import com.fensanex.NotationPad.hairpin.Crescendo;
import com.fensanex.NotationPad.hairpin.Diminuendo;
import com.fensanex.NotationPad.hairpin.Hairpin;
import com.fensanex.NotationPad.ornaments.*;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app's classes are instrumented so that their clock is the test's (taps are timed). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fensanex.NotationPad")
public class EditorTest {

    /** Robolectric's MediaPlayer plays what it is handed for a time. */
    static void sound(int millis) {
        // Every source reports a length of millis and no preparation delay, so a sound the editor
        // plays ends once the looper is idled that long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    static EditActivity open() {
        // Sounds are set to 500 ms before either activity is built.
        sound(500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new-piece menu item makes MainActivity start the editor, and that started intent is
        // then used to build EditActivity.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs what falls due during the editor's first 100 ms before any test touches it.
        idle(100);
        return editor;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every message that falls due, so
        // timed touch handling sees real gaps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(ScoreView page, int action, float rawX, float rawY) {
        long time = SystemClock.uptimeMillis();
        // A one-finger event at raw screen coordinates, whose down time and event time are both
        // now.
        page.onTouchEvent(MotionEvent.obtain(time, time, action, rawX, rawY, 0));
    }

    static float rawX(EditActivity editor, float x) {
        ScoreView page = editor.scoreViews.get(editor.currentPage);
        // Maps a score x to the screen: at zoom 2 with innerView at x -100, score x 80 becomes 60.
        return x * page.zoom + page.innerView.getX();
    }

    static float rawY(EditActivity editor, float y) {
        ScoreView page = editor.scoreViews.get(editor.currentPage);
        // The y mapping adds EditActivity.topOffset and 25 dp (25 times density) to the zoomed and
        // shifted y.
        return y * page.zoom + page.innerView.getY() + EditActivity.topOffset + 25 * EditActivity.density;
    }

    /** Presses the current page at a point of the score for a time, then lifts the finger. */
    static void press(EditActivity editor, float x, float y, long millis) {
        ScoreView page = editor.scoreViews.get(editor.currentPage);
        touch(page, MotionEvent.ACTION_DOWN, rawX(editor, x), rawY(editor, y));
        // The time between down and up is what tells a hold from a tap.
        idle(millis);
        touch(page, MotionEvent.ACTION_UP, rawX(editor, x), rawY(editor, y));
        // The 400 ms after the lift runs any delayed work due in that time, so the model is
        // current when the caller asserts.
        idle(400);
    }

    /** Presses, holds and lifts: the current tool is applied there. */
    static void hold(EditActivity editor, float x, float y) {
        // Down for 150 ms, three times as long as a tap.
        press(editor, x, y, 150);
    }

    /** A quick tap: it selects what is there. */
    static void tap(EditActivity editor, float x, float y) {
        press(editor, x, y, 50);
    }

    /** Holds on a staff line (0 top to 4 bottom) of a bar's staff, x past the bar's start. */
    static void holdOnBar(EditActivity editor, int bar, int staff, float x, float line) {
        Score measure = editor.score.measures.get(bar);
        hold(editor, measure.origin.x + measure.baseSpacing + x, measure.origin.y + editor.score.staffY.get(staff) + line * Score.staffSpace);
    }

    /** Holds on a chord of a bar's first staff, at one of its lines. */
    static void holdOnChord(EditActivity editor, int bar, int chord, float line) {
        Score measure = editor.score.measures.get(bar);
        Note target = chords(editor, bar).get(chord);
        // x is 4 past the chord's xOffset, so the hold falls on that chord.
        hold(editor, measure.origin.x + target.xOffset + 4, measure.origin.y + editor.score.staffY.get(0) + line * Score.staffSpace);
    }

    /** Holds after a bar's last chord on its first staff. */
    static void holdAfter(EditActivity editor, int bar, float line) {
        java.util.List<Note> chords = chords(editor, bar);
        Score measure = editor.score.measures.get(bar);
        // Three staff spaces past the last chord, or at baseSpacing in an empty bar, so each call
        // appends a chord after the previous one.
        float x = chords.isEmpty() ? measure.baseSpacing : chords.get(chords.size() - 1).xOffset + 3 * Score.staffSpace;
        hold(editor, measure.origin.x + x, measure.origin.y + editor.score.staffY.get(0) + line * Score.staffSpace);
    }

    /** Presses, holds and drags from one point of the score to another. */
    static void drag(EditActivity editor, float x0, float y0, float x1, float y1) {
        ScoreView page = editor.scoreViews.get(editor.currentPage);
        touch(page, MotionEvent.ACTION_DOWN, rawX(editor, x0), rawY(editor, y0));
        // The 150 ms wait before moving matches a hold's length; one move and a 20 ms pause then
        // reach the end point.
        idle(150);
        touch(page, MotionEvent.ACTION_MOVE, rawX(editor, x1), rawY(editor, y1));
        idle(20);
        touch(page, MotionEvent.ACTION_UP, rawX(editor, x1), rawY(editor, y1));
        idle(400);
    }

    static java.util.List<Note> chords(EditActivity editor, int bar) {
        return editor.score.measures.get(bar).staffs.get(0).tracks.get(0).chords;
    }

    /** Two fingers from a distance apart to another, around (160, 200). */
    static void pinch(ScoreView page, float from, float to) {
        long time = SystemClock.uptimeMillis();
        // The first finger goes down alone at 160 - from/2, so pinching from 300 to 200 puts it at
        // x 10.
        page.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160 - from / 2, 200, 0));
        // Pointer index 1 is packed into the action, so the page sees the second finger arrive.
        page.onTouchEvent(pointers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        for (int i = 1; i <= 4; i++) {
            // Four moves 20 ms apart step the distance in quarters: 275, 250, 225 and 200 for a
            // pinch from 300 to 200.
            page.onTouchEvent(pointers(time + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4));
        }
        page.onTouchEvent(pointers(time + 100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        // The last lift is at the first finger's final spot, 160 - to/2.
        page.onTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 160 - to / 2, 200, 0));
        idle(100);
    }

    static MotionEvent pointers(long time, int action, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit distance/2 either side of x 160 on y 200, so a distance of 300 gives
            // x 10 and x 310.
            coords[i].x = 160 + (i == 0 ? -distance : distance) / 2;
            coords[i].y = 200;
        }
        // Two pointers, with no meta or button state and a precision of 1.
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The note buttons, longest first. */
    static ComponentView[] notes(EditActivity editor) {
        // Index i is 4/2^i quarters long, as notesAndRestsOfEachLength checks.
        return new ComponentView[]{editor.wholeNoteButton, editor.halfNoteButton, editor.quarterNoteButton, editor.eighthNoteButton,
                editor.note16thButton, editor.note32ndButton, editor.note64thButton, editor.note128thButton};
    }

    /** The rest buttons, longest first. */
    static ComponentView[] rests(EditActivity editor) {
        // Index i is 4/2^i quarters long, matching notes at the same index.
        return new ComponentView[]{editor.wholeRestButton, editor.halfRestButton, editor.quarterRestButton, editor.eighthRestButton,
                editor.rest16thButton, editor.rest32ndButton, editor.rest64thButton, editor.rest128thButton};
    }

    static void click(View view) {
        view.performClick();
        // The 10 ms idle runs anything the click schedules for that time.
        idle(10);
    }

    static void choose(EditActivity editor, ComponentView category, ComponentView item) {
        // The category is clicked only when another one is selected, so choosing twice in one
        // category goes straight to the item.
        if (editor.selectedCategory != category) {
            category.performClick();
        }
        item.performClick();
    }

    @Test
    public void notesAndRestsOfEachLength() {
        EditActivity editor = open();
        ComponentView[] notes = notes(editor);
        ComponentView[] rests = rests(editor);
        // Bar i gets note i and bar 8+i gets rest i; for i 3 both expect 4/8 = 0.5 quarters. The
        // new piece must have at least 16 bars.
        for (int i = 0; i < 8; i++) {
            choose(editor, editor.noteButton, notes[i]);
            holdOnBar(editor, i, 0, 5, 2);
            assertEquals(4.0 / (1 << i), chords(editor, i).get(0).getDuration(), 1e-9);
            choose(editor, editor.noteButton, rests[i]);
            holdOnBar(editor, 8 + i, 0, 5, 2);
            assertTrue(chords(editor, 8 + i).get(0).isRest);
            assertEquals(4.0 / (1 << i), chords(editor, 8 + i).get(0).getDuration(), 1e-9);
        }
        // A whole rest is a RestNote, while the half rest is a Rest subclass.
        assertEquals(WholeNote.class, chords(editor, 0).get(0).notes.get(0).getClass());
        assertEquals(RestNote.class, chords(editor, 8).get(0).getClass());
        assertEquals(HalfRest.class, chords(editor, 9).get(0).getClass());
    }

    @Test
    public void secondHeadMakesAChord() {
        EditActivity editor = open();
        // With no tool chosen, a hold puts a quarter note on the middle line, as undoAndRedoAnEdit
        // also relies on.
        holdOnBar(editor, 0, 0, 5, 2);
        // Holding the same chord a line higher adds a head to it rather than a new chord.
        holdOnChord(editor, 0, 0, 1);
        assertEquals(1, chords(editor, 0).size());
        assertEquals(2, chords(editor, 0).get(0).notes.size());
    }

    @Test
    public void dotsAndAccidentals() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        choose(editor, editor.modifierButton, editor.dotButton);
        holdOnChord(editor, 0, 0, 2);
        assertEquals(1, chords(editor, 0).get(0).dotCount);
        choose(editor, editor.modifierButton, editor.doubleDotButton);
        holdOnChord(editor, 0, 0, 2);
        assertEquals(2, chords(editor, 0).get(0).dotCount);

        ComponentView[] accidentals = {editor.sharpButton, editor.flatButton, editor.resumeButton, editor.doubleSharpButton, editor.doubleFlatButton};
        // A natural in C major leaves the head with no accidental.
        Integer[] values = {1, -1, null, 2, -2};
        // Each hold replaces the previous accidental on the same head: a flat after a sharp gives
        // -1, not 0.
        for (int i = 0; i < accidentals.length; i++) {
            choose(editor, editor.modifierButton, accidentals[i]);
            holdOnChord(editor, 0, 0, 2);
            assertEquals(values[i], chords(editor, 0).get(0).notes.get(0).accidental);
        }
    }

    @Test
    public void tieSlurAndTriplet() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        holdAfter(editor, 0, 2);
        holdAfter(editor, 0, 1);
        choose(editor, editor.modifierButton, editor.tieButton);
        holdOnChord(editor, 0, 0, 2);
        assertNotNull(chords(editor, 0).get(0).ties[1]);
        assertEquals(chords(editor, 0).get(1), chords(editor, 0).get(0).ties[1].endChord);

        choose(editor, editor.modifierButton, editor.slurButton);
        // A slur needs two holds, on its start chord and then on its end chord.
        holdOnChord(editor, 0, 1, 2);
        holdOnChord(editor, 0, 2, 1);
        assertEquals(1, chords(editor, 0).get(1).slurs.size());
        assertEquals(chords(editor, 0).get(2), chords(editor, 0).get(1).slurs.get(0).endChord);

        choose(editor, editor.noteButton, editor.eighthNoteButton);
        // Three eighths in bar 1; the tuplet tool held on the first groups all three.
        holdOnBar(editor, 1, 0, 5, 2);
        holdAfter(editor, 1, 2);
        holdAfter(editor, 1, 2);
        choose(editor, editor.modifierButton, editor.tupletButton);
        holdOnChord(editor, 1, 0, 2);
        assertNotNull(chords(editor, 1).get(0).tuplet);
        assertEquals(3, chords(editor, 1).get(0).tuplet.notes.size());

        // A rest put inside the triplet pushes its last note out; undo gives that note back.
        choose(editor, editor.noteButton, editor.eighthRestButton);
        Score bar = editor.score.measures.get(1);
        // The eighth rest is held two staff spaces past the first triplet chord and becomes chord
        // 1.
        hold(editor, bar.origin.x + chords(editor, 1).get(0).xOffset + 2 * Score.staffSpace, bar.origin.y + editor.score.staffY.get(0) + 2 * Score.staffSpace);
        assertTrue(chords(editor, 1).get(1).isRest);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        assertEquals(3, chords(editor, 1).get(2).tuplet.notes.size());
    }

    @Test
    public void graceNoteArticulationsAndOrnaments() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        choose(editor, editor.articulationButton, editor.appoggiandoButton);
        holdOnChord(editor, 0, 0, 2);
        assertNotNull(chords(editor, 0).get(0).appoggiatura);

        ComponentView[] items = {editor.forteButton, editor.staccatoButton, editor.staccato2Button, editor.shakeButton,
                editor.shake2Button, editor.tenutoButton, editor.tremoloButton, editor.mordentButton, editor.mordent2Button,
                editor.echoButton, editor.echo2Button, editor.sostenutoButton, editor.arpeggioUpButton, editor.arpeggioDownButton};
        // symbols[i] is the ornament class expected from items[i], and each hold replaces the
        // chord's ornament.
        Class<?>[] symbols = {Chevron.class, Dot.class, Diamond.class, Arrowhead.class, DoubleArrowhead.class, Fermata.class,
                TrillMark.class, Zigzag.class, ZigzagBar.class, Turn.class, Marker.class, HorizontalLine.class, Clef.class, Wedge.class};
        for (int i = 0; i < items.length; i++) {
            choose(editor, editor.articulationButton, items[i]);
            holdOnChord(editor, 0, 0, 2);
            assertEquals(symbols[i], chords(editor, 0).get(0).ornament.getClass());
        }
    }

    @Test
    public void dynamicsAndHairpins() {
        EditActivity editor = open();
        ComponentView[] items = {editor.pppButton, editor.ppButton, editor.pButton, editor.mpButton, editor.mfButton,
                editor.fButton, editor.ffButton, editor.fffButton};
        // Bar i gets dynamic i, from ppp up to fff, and the mark's type must match the button's.
        for (int i = 0; i < items.length; i++) {
            choose(editor, editor.dynamicsButton, items[i]);
            holdOnBar(editor, i, 0, 5, 2);
            assertEquals(items[i].type, editor.score.measures.get(i).staffs.get(0).strengthMarks.get(0).type);
        }
        choose(editor, editor.dynamicsButton, editor.crescButton);
        // Two holds a space above the staff make one wedge; this crescendo runs from bar 0 to bar
        // 1.
        holdOnBar(editor, 0, 0, 5, -1);
        holdOnBar(editor, 1, 0, 5, -1);
        choose(editor, editor.dynamicsButton, editor.dimButton);
        // Both ends can lie in one bar: this diminuendo spans x 5 to 60 of bar 2.
        holdOnBar(editor, 2, 0, 5, -1);
        holdOnBar(editor, 2, 0, 60, -1);
        assertEquals(2, editor.score.wedges.size());
        assertTrue(editor.score.wedges.get(0) instanceof Crescendo);
        assertEquals(1, editor.score.wedges.get(0).endMeasure);
        assertTrue(editor.score.wedges.get(1) instanceof Diminuendo);

        // In select mode a tap above the staff picks the hairpin there, and Delete removes it.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_mode));
        Score bar = editor.score.measures.get(2);
        // The tap is 10 above the middle of bar 2's first staff, over the diminuendo.
        tap(editor, bar.origin.x + bar.width / 2, bar.origin.y + editor.score.staffY.get(0) - 10);
        assertEquals(PadMode2.WEDGE, editor.score.mode);
        click(editor.findViewById(R.id.deleteButton));
        assertEquals(1, editor.score.wedges.size());
        assertTrue(editor.score.wedges.get(0) instanceof Crescendo);

        // On the last page, which ends in empty systems, the hairpin's system holds it.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_mode));
        // Back in edit mode; the wedge made in the last bar joins the list after the crescendo, at
        // index 1.
        int end = editor.score.measures.size() - 1;
        editor.setPage(editor.pageOf(end));
        holdOnBar(editor, end, 0, 5, -1);
        holdOnBar(editor, end, 0, 60, -1);
        assertTrue(editor.score.systemOf(editor.score.measures.get(end)).hairpins.contains(editor.score.wedges.get(1)));
    }

    @Test
    public void barsRepeatsAndMeter() {
        EditActivity editor = open();
        int bars = editor.score.measures.size();
        holdOnBar(editor, 0, 0, 5, 2);
        // A hairpin over bars 1 and 2 moves with them.
        choose(editor, editor.dynamicsButton, editor.crescButton);
        holdOnBar(editor, 1, 0, 5, -1);
        holdOnBar(editor, 2, 0, 5, -1);
        Hairpin wedge = editor.score.wedges.get(0);
        // Adding a bar at 0 pushes the note to bar 1 and moves the wedge's ends up by one.
        choose(editor, editor.measureButton, editor.addMeasureButton);
        holdOnBar(editor, 0, 0, 5, 2);
        assertEquals(bars + 1, editor.score.measures.size());
        assertTrue(chords(editor, 0).isEmpty());
        assertEquals(2, wedge.startMeasure);
        assertEquals(3, wedge.endMeasure);
        choose(editor, editor.measureButton, editor.deleteMeasureButton);
        // Deleting the new empty bar 0 brings back the note and the wedge's old bars.
        holdOnBar(editor, 0, 0, 5, 2);
        assertEquals(bars, editor.score.measures.size());
        assertFalse(chords(editor, 0).get(0).isRest);
        assertEquals(1, wedge.startMeasure);
        assertEquals(2, wedge.endMeasure);

        choose(editor, editor.measureButton, editor.repeatForwardButton);
        holdOnBar(editor, 1, 0, 5, 2);
        choose(editor, editor.measureButton, editor.repeatBackwardButton);
        holdOnBar(editor, 2, 0, 5, 2);
        assertTrue(editor.score.measures.get(1).repeatForward);
        assertTrue(editor.score.measures.get(2).repeatBackward);

        choose(editor, editor.measureButton, editor.beatTypeButton);
        // The button is clicked again after choose, and the meter panel is then expected to be
        // shown.
        editor.beatTypeButton.performClick();
        assertEquals(View.VISIBLE, editor.beatTypePanel.getVisibility());
        editor.beatsSpinner.setSelection(1);
        editor.beatTypeSpinner.setSelection(1);
        editor.findViewById(R.id.beatTypeDone).performClick();
        // Spinner index 1 in both is expected to give 3 beats with a quarter beat type, applied to
        // bar 3 by the hold.
        holdOnBar(editor, 3, 0, 5, 2);
        assertEquals(3, editor.score.measures.get(3).beats);
        assertEquals(4, editor.score.measures.get(3).beatType);
    }

    @Test
    public void lyricIsKeptOnCommitAndDroppedOnCancel() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        holdAfter(editor, 0, 2);
        choose(editor, editor.measureButton, editor.lyricsButton);
        // The lyrics tool shows rawLabel for the held chord, and Done stores its text on that
        // chord.
        holdOnChord(editor, 0, 0, 2);
        assertEquals(View.VISIBLE, editor.rawLabel.getVisibility());
        editor.rawLabel.setText("la");
        editor.rawLabel.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("la", chords(editor, 0).get(0).lyrics.text);

        holdOnChord(editor, 0, 1, 2);
        editor.rawLabel.append("lost");
        // Back while editing hides the field, drops the text and leaves the activity open.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.rawLabel.getVisibility());
        assertNull(chords(editor, 0).get(1).lyrics);
        assertFalse(editor.isFinishing());

        holdOnChord(editor, 0, 1, 2);
        editor.rawLabel.append("di");
        editor.rawLabel.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("di", chords(editor, 0).get(1).lyrics.text);
        // Reopening chord 0 fills the field with its saved lyric.
        holdOnChord(editor, 0, 0, 2);
        assertEquals("la", editor.rawLabel.getText().toString());
    }

    @Test
    public void chordSymbolFromTheThreeSpinners() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        choose(editor, editor.measureButton, editor.chordSymbolButton);
        holdOnChord(editor, 0, 0, 2);
        assertEquals(View.VISIBLE, editor.rawLDialogue.getVisibility());
        // Spinner positions 8, 10 and 1 are expected to give root F, quality m7 and extension 9.
        editor.setChordSpinners(8, 10, 1);
        editor.findViewById(R.id.chordDone).performClick();
        Chord symbol = chords(editor, 0).get(0).chordSymbol;
        assertEquals("F", symbol.root);
        assertEquals("m7", symbol.quality);
        assertEquals("9", symbol.extension);
    }

    @Test
    public void selectModeTapsDragsDeletesAndPastesBars() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        holdAfter(editor, 0, 2);
        choose(editor, editor.dynamicsButton, editor.fButton);
        holdOnBar(editor, 1, 0, 5, 2);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_mode));
        // The mode menu item switches between edit and select mode; here it enters select mode.
        assertEquals(EditMode.SELECT, editor.editMode);

        Score bar0 = editor.score.measures.get(0);
        tap(editor, bar0.origin.x + chords(editor, 0).get(0).xOffset + 4, bar0.origin.y + editor.score.staffY.get(0) + 2 * Score.staffSpace);
        assertEquals(PadMode2.CHORDS, editor.score.mode);
        assertEquals(1, editor.score.selectedNotes.size());
        Score bar1 = editor.score.measures.get(1);
        // getBounds is in bar coordinates, so adding the bar's origin gives the score point of the
        // mark.
        RectF mark = bar1.staffs.get(0).strengthMarks.get(0).getBounds(bar1, 0);
        tap(editor, bar1.origin.x + mark.centerX(), bar1.origin.y + mark.centerY());
        assertEquals(PadMode2.POWER, editor.score.mode);
        click(editor.findViewById(R.id.deleteButton));
        // Deleting the only mark leaves the list null, not empty.
        assertNull(bar1.staffs.get(0).strengthMarks);

        // A drag over bar 0 selects its chords; Delete removes them.
        drag(editor, bar0.origin.x + 5, bar0.origin.y, bar0.origin.x + bar0.width - 5, bar0.origin.y + 8 * Score.staffSpace);
        // The drag box runs from just inside bar 0's left edge to just inside its right, 8 staff
        // spaces down, and takes both chords.
        assertEquals(2, editor.score.selectedNotes.size());
        click(editor.findViewById(R.id.deleteButton));
        assertTrue(chords(editor, 0).isEmpty() || chords(editor, 0).get(0).isRest);

        // Bars: select bars 1 and 2, then a hold on bar 5 pastes their copies before it.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_mode));
        choose(editor, editor.noteButton, editor.wholeNoteButton);
        holdOnBar(editor, 1, 0, 5, 2);
        choose(editor, editor.noteButton, editor.eighthNoteButton);
        for (int i = 0; i < 3; i++) holdAfter(editor, 2, 3);
        choose(editor, editor.modifierButton, editor.tupletButton);
        holdOnChord(editor, 2, 0, 3);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_mode));
        int bars = editor.score.measures.size();
        Score bar2 = editor.score.measures.get(2);
        drag(editor, bar1.origin.x + 5, bar1.origin.y, bar2.origin.x + bar2.width - 5, bar2.origin.y + 8 * Score.staffSpace);
        // After the selection panel is clicked, the selection is expected to be bars 1 to 2.
        click(editor.selectionPanel);
        assertEquals(1, (int) editor.score.selStart);
        assertEquals(2, (int) editor.score.selEnd);
        // A hold on bar 5 pastes the two bars there, so the copies become bars 5 and 6.
        holdOnBar(editor, 5, 0, 5, 2);
        assertEquals(bars + 2, editor.score.measures.size());
        assertEquals(WholeNote.class, chords(editor, 5).get(0).notes.get(0).getClass());
        // The pasted triplet is a triplet of the pasted chords.
        assertEquals(chords(editor, 6).subList(0, 3), chords(editor, 6).get(0).tuplet.notes);
    }

    @Test
    public void undoAndRedoAnEdit() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        choose(editor, editor.dynamicsButton, editor.crescButton);
        holdOnBar(editor, 0, 0, 5, -1);
        holdOnBar(editor, 1, 0, 5, -1);
        // Undo removes the wedge first and then the note; redo puts them back in the same order.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        assertTrue(editor.score.wedges.isEmpty());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        assertTrue(chords(editor, 0).isEmpty());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_redo));
        assertEquals(QuarterNote.class, chords(editor, 0).get(0).notes.get(0).getClass());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_redo));
        assertEquals(1, editor.score.wedges.size());
        // Two redos after two undos leave the redo stack empty.
        assertTrue(editor.redoStack.isEmpty());
    }

    @Test
    public void zoomPanAndPageSwipe() {
        EditActivity editor = open();
        ScoreView page = editor.scoreViews.get(0);
        assertTrue(editor.scoreViews.size() > 1);
        // A double tap zooms in to the largest scale, and a drag then pans the page.
        for (int i = 0; i < 2; i++) {
            // Two down-up pairs 50 ms apart make the double tap.
            touch(page, MotionEvent.ACTION_DOWN, 100, 200);
            idle(50);
            touch(page, MotionEvent.ACTION_UP, 100, 200);
            idle(50);
        }
        idle(400);
        assertEquals(ScoreView.maxScale, page.zoom, 1e-6);
        idle(100);
        float x = page.innerView.getX();
        // Moves with no idles between them, from (200, 200) to (100, 100); the content follows the
        // finger left.
        touch(page, MotionEvent.ACTION_DOWN, 200, 200);
        touch(page, MotionEvent.ACTION_MOVE, 150, 150);
        touch(page, MotionEvent.ACTION_MOVE, 100, 100);
        touch(page, MotionEvent.ACTION_UP, 100, 100);
        idle(50);
        assertTrue(page.innerView.getX() < x);

        // A pinch zooms out.
        pinch(page, 300, 200);
        assertTrue(page.zoom < ScoreView.maxScale);

        // At the page's edge a quick swipe to the left turns to the next page.
        page.zoom = ScoreView.minScale;
        // Zoom is set directly, and the inner view is resized to match it before the swipe.
        page.applyScaledSize();
        idle(50);
        touch(page, MotionEvent.ACTION_DOWN, 300, 200);
        idle(10);
        for (int i = 1; i <= 3; i++) {
            // Three moves of 60 px, 10 ms apart, from x 300 to 120 make a quick swipe to the left.
            touch(page, MotionEvent.ACTION_MOVE, 300 - 60 * i, 200);
            idle(10);
        }
        touch(page, MotionEvent.ACTION_UP, 120, 200);
        idle(500);
        assertEquals(1, editor.currentPage);
    }

    @Test
    public void refusedEditsOnARestLeaveIt() {
        EditActivity editor = open();
        choose(editor, editor.noteButton, editor.quarterRestButton);
        holdOnBar(editor, 0, 0, 5, 2);
        choose(editor, editor.modifierButton, editor.tieButton);
        // A tie on a rest is refused with a toast and leaves ties null.
        holdOnChord(editor, 0, 0, 2);
        assertEquals(editor.getString(R.string.WARNING_TIE_CAN_NOT_ADD_TO_RESTNOTE), ShadowToast.getTextOfLatestToast());
        assertNull(chords(editor, 0).get(0).ties);
        // A note held far above the staff is refused, and the rest stays.
        choose(editor, editor.noteButton, editor.quarterNoteButton);
        // Line -13 is 13 staff spaces above the staff's top.
        holdOnChord(editor, 0, 0, -13);
        assertTrue(chords(editor, 0).get(0).isRest);
    }
}
