/*
 * Rebuilds, through the editor's gesture helpers, small pieces that each once led to one wrong
 * result, and asserts the right one. The checks cover the notation model, flag drawing and
 * MusicXML export: slurs, beams and stems, accidentals across voices, staves and clefs, tuplets,
 * and backups. flags() records the geometry a chord draws by replacing drawPath on a Canvas. Tests
 * that change the static DisplaySettings meter set it back to 4 beats before they end.
 */
package com.fensanex.NotationPad;

import static com.fensanex.NotationPad.EditorTest.choose;
import static com.fensanex.NotationPad.EditorTest.chords;
import static com.fensanex.NotationPad.EditorTest.hold;
import static com.fensanex.NotationPad.EditorTest.holdAfter;
import static com.fensanex.NotationPad.EditorTest.holdOnBar;
import static com.fensanex.NotationPad.EditorTest.holdOnChord;
import static com.fensanex.NotationPad.EditorTest.idle;
import static com.fensanex.NotationPad.EditorTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.config.DisplaySettings;
import com.fensanex.NotationPad.mark.AccidentalSymbol;

import org.jdom2.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The slips that gave wrong results, each on input that shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fensanex.NotationPad")
public class SlipsTest {

    @Test
    public void aSlurWithinASystemIsOneCurve() {
        EditActivity editor = open();
        // The two chords sit in the same bar, so the slur between them must not be marked as
        // spanning measures.
        holdOnBar(editor, 0, 0, 5, 2);
        holdAfter(editor, 0, 2);
        choose(editor, editor.modifierButton, editor.slurButton);
        holdOnChord(editor, 0, 0, 2);
        holdOnChord(editor, 0, 1, 2);
        assertFalse(chords(editor, 0).get(0).slurs.get(0).spansMeasures);
    }

    @Test
    public void aBeamedChordsLowestNoteSetsTheStems() {
        EditActivity editor = open();
        choose(editor, editor.noteButton, editor.eighthNoteButton);
        holdOnBar(editor, 0, 0, 5, 0.5f);
        holdAfter(editor, 0, 0.5f);
        // A note is added to the second of two beamed eighths. Both chords must still share one
        // beam, and the second's stem must point up.
        holdOnChord(editor, 0, 1, 5);
        assertSame(chords(editor, 0).get(0).beam, chords(editor, 0).get(1).beam);
        assertEquals(Direction.UP, chords(editor, 0).get(1).stemDirection);
    }

    @Test
    public void aNaturalFollowsTheLatestNoteOfAnyVoice() {
        EditActivity editor = open();
        // Voice 1: a rest, then F at beat 1. Voice 0: B, B, F sharp at beat 2, then F at beat 3.
        editor.score.voice = 1;
        choose(editor, editor.noteButton, editor.quarterRestButton);
        holdOnBar(editor, 0, 0, 5, 0);
        choose(editor, editor.noteButton, editor.quarterNoteButton);
        Score bar = editor.score.measures.get(0);
        List<Note> lower = bar.staffs.get(0).tracks.get(1).chords;
        // The note is placed 3 staff spaces to the right of voice 1's rest, at the staff's top
        // line. The spot is built from the bar's origin, the rest's xOffset and the staff's y.
        hold(editor, bar.origin.x + lower.get(0).xOffset + 3 * Score.staffSpace, bar.origin.y + editor.score.staffY.get(0));
        editor.score.voice = 0;
        holdOnBar(editor, 0, 0, 5, 2);
        holdAfter(editor, 0, 2);
        holdAfter(editor, 0, 0);
        holdAfter(editor, 0, 0);
        choose(editor, editor.modifierButton, editor.sharpButton);
        holdOnChord(editor, 0, 2, 0);
        // The F before beat 3 that a natural there answers to is voice 0's F sharp at beat 2, not
        // voice 1's F at beat 1.
        assertSame(chords(editor, 0).get(2).notes.get(0), bar.staffs.get(0).pickBestNote(chords(editor, 0).get(3).notes.get(0), 3));
    }

    @Test
    public void musicXmlStavesAndTheAltoClef() {
        EditActivity editor = open();
        editor.score.addStaff();
        editor.score.clefs.set(2, new AccidentalSymbol());
        idle(10);
        holdOnBar(editor, 0, 2, 5, 2);
        // Part 1 holds staff 2 alone, so inside that part its note is on staff "1".
        Element part = (Element) editor.score.toMusicXml().getChildren("part").get(1);
        Element bar = part.getChild("measure");
        assertEquals("1", bar.getChild("note").getChildText("staff"));
        Element clef = bar.getChild("attributes").getChild("clef");
        assertEquals("C", clef.getChildText("sign"));
        assertEquals("3", clef.getChildText("line"));
    }

    /** The bounds of the flags a chord draws. */
    static RectF flags(Note chord) {
        // The Canvas subclass records path bounds in place of drawing. Each drawPath call
        // overwrites them, so the result is the bounds of the last path drawn.
        final RectF bounds = new RectF();
        chord.drawFlags(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                path.computeBounds(bounds, true);
            }
        }, 0, new Paint());
        // The offset makes the bounds relative to stickY rather than to the canvas.
        bounds.offset(0, -chord.stickY);
        return bounds;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flagsOf64thsAnd32nds() {
        EditActivity editor = open();
        choose(editor, editor.noteButton, editor.note64thButton);
        holdOnBar(editor, 0, 0, 5, 3);
        Note up = chords(editor, 0).get(0);
        assertEquals(Direction.UP, up.stemDirection);
        // Four flags 10 apart, the first 40 long: the last ends 70 down the stem.
        assertEquals(70, flags(up).bottom, 0.01);
        choose(editor, editor.noteButton, editor.note32ndButton);
        holdOnBar(editor, 1, 0, 5, 0);
        Note down = chords(editor, 1).get(0);
        assertEquals(Direction.DOWN, down.stemDirection);
        // The flags curve out to the right of the stem at 4.5, never to its left.
        assertEquals(4.5, flags(down).left, 0.01);
    }

    @Test
    public void cuttingABarKeepsTheOtherSlursOfAChord() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        // Four chords are slurred 0→1 and 1→3. The second hold on chord 1 starts the new slur, so
        // chord 1 ends one slur and starts another.
        for (int i = 0; i < 3; i++) holdAfter(editor, 0, 2);
        choose(editor, editor.modifierButton, editor.slurButton);
        holdOnChord(editor, 0, 0, 2);
        holdOnChord(editor, 0, 1, 2);
        holdOnChord(editor, 0, 1, 2);
        holdOnChord(editor, 0, 3, 2);
        DisplaySettings.beats = 3;
        DisplaySettings.beatType = 4;
        choose(editor, editor.measureButton, editor.beatTypeButton);
        // Cutting bar 0 to 3/4 leaves three chords there, and the slur to chord 3 goes. Chord 1
        // must keep the slur that started at chord 0.
        holdOnBar(editor, 0, 0, 5, 2);
        // beats is static, so it is set back to 4 for later tests. beatType is already 4.
        DisplaySettings.beats = 4;
        assertEquals(3, chords(editor, 0).size());
        assertEquals(1, chords(editor, 0).get(1).slurs.size());
        assertSame(chords(editor, 0).get(0), chords(editor, 0).get(1).slurs.get(0).startChord);
    }

    @Test
    public void aNoteEnteredInsideALaterTripletJoinsItInPlace() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        choose(editor, editor.noteButton, editor.eighthNoteButton);
        for (int i = 0; i < 3; i++) holdAfter(editor, 0, 2);
        choose(editor, editor.modifierButton, editor.tupletButton);
        // The tuplet tool on chord 1 groups the three eighths that follow the first note.
        holdOnChord(editor, 0, 1, 2);
        choose(editor, editor.noteButton, editor.eighthNoteButton);
        Score bar = editor.score.measures.get(0);
        Note first = chords(editor, 0).get(1);
        Note second = chords(editor, 0).get(2);
        // x is midway between the first two tuplet chords plus one staff space, and y is one space
        // below the staff's top line.
        hold(editor, bar.origin.x + (first.xOffset + second.xOffset) / 2 + Score.staffSpace, bar.origin.y + editor.score.staffY.get(0) + Score.staffSpace);
        List<Note> tuplet = chords(editor, 0).get(1).tuplet.notes;
        assertEquals(3, tuplet.size());
        // The tuplet must still hold three notes, and they must be exactly chords 1 to 3 in bar
        // order.
        assertEquals(chords(editor, 0).subList(1, 4), tuplet);
    }

    @Test
    public void aBackupRewindsItsOwnBar() {
        EditActivity editor = open();
        // Bar 1 is set to 3 beats directly. With notes in voices 1 and 0, the export's backup must
        // rewind that bar's own length, 384 for each of its 3 beats, not a default bar.
        editor.score.measures.get(1).beats = 3;
        editor.score.voice = 1;
        holdOnBar(editor, 1, 0, 5, 4);
        editor.score.voice = 0;
        holdOnBar(editor, 1, 0, 5, 1);
        Element bar = (Element) editor.score.toMusicXml().getChild("part").getChildren("measure").get(1);
        assertEquals(String.valueOf(384 * 3), bar.getChild("backup").getChildText("duration"));
    }

    @Test
    public void aBackupFollowsOnlyWrittenNotes() {
        EditActivity editor = open();
        choose(editor, editor.noteButton, editor.halfNoteButton);
        // Bar 2 has a note only on staff 1, so it needs no backup. Bar 3 has half notes on both
        // staves, so it needs exactly one backup of a full 4/4 bar, 384 × 4, followed by staff
        // "2".
        holdOnBar(editor, 2, 1, 5, 2);
        holdOnBar(editor, 3, 0, 5, 2);
        holdOnBar(editor, 3, 1, 5, 2);
        List<Element> bars = editor.score.toMusicXml().getChild("part").getChildren("measure");
        assertNull(bars.get(2).getChild("backup"));
        List<Element> backups = bars.get(3).getChildren("backup");
        assertEquals(1, backups.size());
        assertEquals(String.valueOf(384 * 4), backups.get(0).getChildText("duration"));
        List<Element> children = bars.get(3).getChildren();
        assertEquals("2", children.get(children.indexOf(backups.get(0)) + 1).getChildText("staff"));
    }
}
