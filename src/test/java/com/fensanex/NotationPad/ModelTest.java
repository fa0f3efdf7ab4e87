/*
 * Tests the score model that editor gestures build: how much of a bar is left and when it is full,
 * accidentals under a key signature, beaming of eighths, MusicXML export, and a JSON save and read
 * round trip. Every test starts from a fresh editor from EditorTest.open and builds its notes
 * through the same gestures a user makes, then reads the model directly. The everything() helper
 * fills one piece with each kind of item and sets score fields by hand, so the round-trip test
 * covers all of them at once.
 */
package com.fensanex.NotationPad;

import static com.fensanex.NotationPad.EditorTest.choose;
import static com.fensanex.NotationPad.EditorTest.chords;
import static com.fensanex.NotationPad.EditorTest.hold;
import static com.fensanex.NotationPad.EditorTest.holdAfter;
import static com.fensanex.NotationPad.EditorTest.holdOnBar;
import static com.fensanex.NotationPad.EditorTest.holdOnChord;
import static com.fensanex.NotationPad.EditorTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.data.ImageLoader;

import android.graphics.Bitmap;

import org.jdom2.Element;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fensanex.NotationPad")
public class ModelTest {

    /** A piece holding every kind of item the editor makes. */
    static EditActivity everything() throws Exception {
        EditActivity editor = open();
        ComponentView[] notes = EditorTest.notes(editor);
        ComponentView[] rests = EditorTest.rests(editor);
        // Each of the eight note buttons and eight rest buttons places its item in bars 10 to 17,
        // one pair per bar.
        for (int i = 0; i < 8; i++) {
            choose(editor, editor.noteButton, notes[i]);
            holdOnBar(editor, 10 + i, 0, 5, 2);
            choose(editor, editor.noteButton, rests[i]);
            holdOnBar(editor, 10 + i, 1, 5, 2);
        }
        choose(editor, editor.noteButton, editor.quarterNoteButton);
        // Bar 0 gets the chords that the modifiers and articulations below pick by index, 0 to 3.
        holdOnBar(editor, 0, 0, 5, 2);
        holdOnChord(editor, 0, 0, 1);
        holdAfter(editor, 0, 2);
        holdAfter(editor, 0, 3);
        holdAfter(editor, 0, 3.5f);
        choose(editor, editor.modifierButton, editor.dotButton);
        holdOnChord(editor, 0, 3, 3.5f);
        choose(editor, editor.modifierButton, editor.sharpButton);
        holdOnChord(editor, 0, 0, 2);
        choose(editor, editor.modifierButton, editor.tieButton);
        holdOnChord(editor, 0, 1, 2);
        choose(editor, editor.modifierButton, editor.slurButton);
        holdOnChord(editor, 0, 2, 3);
        holdOnChord(editor, 0, 3, 3.5f);
        choose(editor, editor.noteButton, editor.eighthNoteButton);
        // Three eighths in bar 1, which the tuplet tool then groups from the first of them.
        for (int i = 0; i < 3; i++) holdAfter(editor, 1, 2);
        choose(editor, editor.modifierButton, editor.tupletButton);
        holdOnChord(editor, 1, 0, 2);
        choose(editor, editor.articulationButton, editor.appoggiandoButton);
        holdOnChord(editor, 0, 0, 2);
        // Appoggiando takes chord 0, and these three take chords 1, 2 and 3 of bar 0.
        ComponentView[] ornaments = {editor.staccatoButton, editor.tremoloButton, editor.echoButton};
        for (int i = 0; i < ornaments.length; i++) {
            choose(editor, editor.articulationButton, ornaments[i]);
            holdOnChord(editor, 0, i + 1, 2);
        }
        // One dynamic mark each on bars 2, 3 and 4.
        ComponentView[] dynamics = {editor.pppButton, editor.mfButton, editor.fffButton};
        for (int i = 0; i < dynamics.length; i++) {
            choose(editor, editor.dynamicsButton, dynamics[i]);
            holdOnBar(editor, 2 + i, 0, 5, 2);
        }
        // Crescendo and diminuendo are each placed by two holds on neighbouring bars, 2 and 3,
        // then 4 and 5.
        choose(editor, editor.dynamicsButton, editor.crescButton);
        holdOnBar(editor, 2, 0, 5, -1);
        holdOnBar(editor, 3, 0, 5, -1);
        choose(editor, editor.dynamicsButton, editor.dimButton);
        holdOnBar(editor, 4, 0, 5, -1);
        holdOnBar(editor, 5, 0, 5, -1);
        choose(editor, editor.measureButton, editor.lyricsButton);
        holdOnChord(editor, 0, 0, 2);
        editor.rawLabel.setText("la");
        editor.score.setTextEditing(false);
        choose(editor, editor.measureButton, editor.chordSymbolButton);
        holdOnChord(editor, 0, 1, 2);
        // Ending chord editing takes the spinner values as the chord symbol's setting.
        editor.setChordSpinners(8, 10, 1);
        editor.score.setChordEditing(false);
        choose(editor, editor.measureButton, editor.repeatForwardButton);
        holdOnBar(editor, 6, 0, 5, 2);
        choose(editor, editor.measureButton, editor.repeatBackwardButton);
        holdOnBar(editor, 7, 0, 5, 2);
        editor.score.clefs.set(1, new com.fensanex.NotationPad.mark.AccidentalSymbol());
        editor.score.keys.set(0, -3);
        // After this the score is read back with three staffs, and part 1's instrument and volume
        // are set on the lists.
        editor.score.addStaff();
        editor.score.partInstruments.set(1, 40);
        editor.score.volumes.set(1, 0.5f);
        editor.score.title = "Title";
        editor.score.author = "Author";
        editor.score.tempo = 96;
        return editor;
    }

    @Test
    public void barDurationAndFullness() {
        EditActivity editor = open();
        choose(editor, editor.noteButton, editor.halfNoteButton);
        // A half note in a four-beat bar leaves 4 − 2 = 2 beats.
        holdOnBar(editor, 0, 0, 5, 2);
        Measure voice = editor.score.measures.get(0).staffs.get(0).tracks.get(0);
        assertEquals(2, voice.remainingDuration(), 1e-9);
        choose(editor, editor.noteButton, editor.quarterNoteButton);
        holdAfter(editor, 0, 2);
        choose(editor, editor.modifierButton, editor.dotButton);
        holdOnChord(editor, 0, 1, 2);
        // A quarter made dotted lasts 1.5 beats, so 4 − 2 − 1.5 = 0.5 remains and the bar is not
        // yet full.
        assertEquals(0.5, voice.remainingDuration(), 1e-9);
        assertFalse(voice.isFull());
        choose(editor, editor.noteButton, editor.eighthNoteButton);
        // An eighth takes the last 0.5 beat, so nothing remains and the bar is full.
        holdAfter(editor, 0, 2);
        assertTrue(voice.isFull());

        // Three eighths in a triplet last one beat.
        for (int i = 0; i < 3; i++) holdAfter(editor, 1, 2);
        choose(editor, editor.modifierButton, editor.tupletButton);
        holdOnChord(editor, 1, 0, 2);
        Measure triplet = editor.score.measures.get(1).staffs.get(0).tracks.get(0);
        // The tuplet makes three eighths, 1.5 beats on paper, last one beat, so bar 1 has 4 − 1 =
        // 3 beats left.
        assertEquals(3, triplet.remainingDuration(), 1e-9);
    }

    @Test
    public void accidentalsInAndOutOfTheKey() {
        EditActivity editor = open();
        // With this key, the note placed below gets accidental 1 taken from the key, so it is not
        // shown.
        editor.score.keys.set(0, 2);
        holdOnBar(editor, 0, 0, 5, 0);
        com.fensanex.NotationPad.notes.Note f = chords(editor, 0).get(0).notes.get(0);
        assertEquals(1, (int) f.accidental);
        assertFalse(f.showAccidental);
        // The resume tool sets the accidental to 0 and shows it, because that departs from the
        // key.
        choose(editor, editor.modifierButton, editor.resumeButton);
        holdOnChord(editor, 0, 0, 0);
        assertEquals(0, (int) f.accidental);
        assertTrue(f.showAccidental);

        choose(editor, editor.noteButton, editor.quarterNoteButton);
        holdAfter(editor, 0, 3);
        com.fensanex.NotationPad.notes.Note g = chords(editor, 0).get(1).notes.get(0);
        // This note has no accidental of its own, so the field is null, not 0.
        assertNull(g.accidental);
        choose(editor, editor.modifierButton, editor.sharpButton);
        holdOnChord(editor, 0, 1, 3);
        // A sharp on this note is outside the key, so it is shown.
        assertEquals(1, (int) g.accidental);
        assertTrue(g.showAccidental);
    }

    @Test
    public void eighthsAreBeamedByBeat() {
        EditActivity editor = open();
        choose(editor, editor.noteButton, editor.eighthNoteButton);
        // Four eighths in bar 0; the first two fall in the same beat, share one beam object, and
        // get the same stem direction.
        for (int i = 0; i < 4; i++) holdAfter(editor, 0, 2);
        java.util.List<Note> chords = chords(editor, 0);
        assertNotNull(chords.get(0).beam);
        assertSame(chords.get(0).beam, chords.get(1).beam);
        assertEquals(chords.get(0).stemDirection, chords.get(1).stemDirection);
    }

    @Test
    public void barMusicXml() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        // The export nests measures inside a part; only the first of each is checked here.
        Element bar = editor.score.toMusicXml().getChild("part").getChild("measure");
        // Measure numbers start at 1, while the editor counts bars from 0.
        assertEquals("1", bar.getAttributeValue("number"));
        Element attributes = bar.getChild("attributes");
        assertEquals("0", attributes.getChild("key").getChildText("fifths"));
        assertEquals("4", attributes.getChild("time").getChildText("beats"));
        // The default two staffs give two clefs, treble (G) then bass (F).
        assertEquals("G", attributes.getChildren("clef").get(0).getChildText("sign"));
        assertEquals("F", attributes.getChildren("clef").get(1).getChildText("sign"));
        Element note = bar.getChild("note");
        // The note placed by this hold is a quarter B in octave 4.
        assertEquals("B", note.getChild("pitch").getChildText("step"));
        assertEquals("4", note.getChild("pitch").getChildText("octave"));
        assertEquals("quarter", note.getChildText("type"));
    }

    @Test
    public void everyItemReadsBackEqual() throws Exception {
        EditActivity editor = everything();
        // The JSON text is taken before saving, so the read-back piece is compared with what was
        // written, text against text.
        String saved = editor.score.toJson().toString();
        // A 1×1 bitmap fills the picture argument, which this test does not check.
        ImageLoader.instance.save(editor, editor.fileName, editor.score, Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
        Score2 read = Score2.fromJson(editor, ImageLoader.open(editor, editor.fileName));
        assertEquals(saved, read.toJson().toString());
        // Three staffs and instrument 40 for part 1 show that the staff added and the part setting
        // made in everything() survive the read.
        assertEquals(3, read.staffCount);
        assertEquals(40, (int) read.partInstruments.get(1));
    }
}
