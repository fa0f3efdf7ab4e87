/*
 * Checks the sound the editor makes: the MIDI written when a note is entered, the MIDI file
 * exported from the share screen, and playback that moves the cursor through a repeat and turns
 * the page. Midi parses a Standard MIDI File into its header format, division, last tempo,
 * programs in file order, and per-track notes sorted as {key, start tick, length}. The tests build
 * pieces with the editor's gesture helpers and compare those notes with expected tick values. The
 * last test also checks that the player is busy while playing, that edits wait until it stops, and
 * that a second play command stops it.
 */
package com.fensanex.NotationPad;

import static com.fensanex.NotationPad.EditorTest.choose;
import static com.fensanex.NotationPad.EditorTest.chords;
import static com.fensanex.NotationPad.EditorTest.holdAfter;
import static com.fensanex.NotationPad.EditorTest.holdOnBar;
import static com.fensanex.NotationPad.EditorTest.holdOnChord;
import static com.fensanex.NotationPad.EditorTest.idle;
import static com.fensanex.NotationPad.EditorTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fensanex.NotationPad")
public class SoundTest {

    /** A Standard MIDI File read back: per track its program, and its notes as {key, start, length}. */
    static class Midi {
        /**
         * format, division and tempo come from the header and the tempo meta event. programs
         * collects program changes across all tracks in file order, and notes holds one sorted
         * list per track.
         */
        int format, division, tempo;
        List<Integer> programs = new ArrayList<Integer>();
        List<List<long[]>> notes = new ArrayList<List<long[]>>();

        Midi(byte[] data) {
            // In the header chunk, the format's low byte is at 9, the track count's low byte at
            // 11, and the division is big-endian at 12–13. Only the low bytes of format and count
            // are read.
            format = data[9];
            division = (data[12] & 0xFF) << 8 | data[13] & 0xFF;
            int at = 14;
            for (int track = 0; track < data[11]; track++) {
                // A track chunk is 4 id bytes and a 4-byte big-endian length, so it ends 8 +
                // length bytes from where it starts.
                int end = at + 8 + ((data[at + 4] & 0xFF) << 24 | (data[at + 5] & 0xFF) << 16 | (data[at + 6] & 0xFF) << 8 | data[at + 7] & 0xFF);
                at += 8;
                long time = 0;
                List<long[]> sounding = new ArrayList<long[]>();
                List<long[]> done = new ArrayList<long[]>();
                while (at < end) {
                    int delta = 0;
                    // A delta time is a variable-length number, 7 bits per byte, with the high bit
                    // set while more bytes follow. The bytes 0x81 0x00, for example, give 128.
                    do {
                        delta = delta << 7 | data[at] & 0x7F;
                    } while ((data[at++] & 0x80) != 0);
                    time += delta;
                    int status = data[at++] & 0xFF;
                    // A meta event is read as a type and a one-byte length. Type 0x51 is the
                    // tempo, 3 bytes of microseconds per quarter note.
                    if (status == 0xFF) {
                        int type = data[at++];
                        int length = data[at++];
                        if (type == 0x51) {
                            tempo = (data[at] & 0xFF) << 16 | (data[at + 1] & 0xFF) << 8 | data[at + 2] & 0xFF;
                        }
                        at += length;
                    } else if ((status & 0xF0) == 0xC0) {
                        programs.add((int) data[at++]);
                    } else if ((status & 0xF0) == 0x90) {
                        // A note-on opens a note with its key and start tick, and length 0 until
                        // its note-off arrives.
                        sounding.add(new long[]{data[at], time, 0});
                        at += 2;
                    } else if ((status & 0xF0) == 0x80) {
                        // A note-off closes the first open note with the same key. The loop breaks
                        // right after removing it, so it never goes on over the changed list.
                        for (long[] note : sounding) {
                            if (note[0] == data[at]) {
                                note[2] = time - note[1];
                                sounding.remove(note);
                                done.add(note);
                                break;
                            }
                        }
                        at += 2;
                    } else {
                        // Any other channel event is skipped as two data bytes.
                        at += 2;
                    }
                }
                // Notes are sorted by start tick, then by key, so notes of one chord compare in a
                // fixed order.
                done.sort((a, b) -> Long.compare(a[1], b[1]) != 0 ? Long.compare(a[1], b[1]) : Long.compare(a[0], b[0]));
                notes.add(done);
            }
        }
    }

    @Test
    public void enteredNoteIsPlayed() throws Exception {
        EditActivity editor = open();
        holdOnBar(editor, 0, 0, 5, 2);
        // Entering a note writes chord.mid to the cache dir, holding one track with key 71 from
        // tick 0 for 480 ticks.
        Midi chord = new Midi(Files.readAllBytes(new File(editor.getCacheDir(), "chord.mid").toPath()));
        assertEquals(1, chord.notes.size());
        assertArrayEquals(new long[]{71, 0, 480}, chord.notes.get(0).get(0));
    }

    @Test
    public void midiExportFromTheShareScreen() throws Exception {
        EditActivity editor = open();
        editor.score.addStaff();
        // Part 2 gets program 40. Tempo 100 must be written as 60,000,000 / 100 = 600000
        // microseconds per quarter.
        editor.score.partInstruments.set(1, 40);
        editor.score.tempo = 100;
        idle(10);
        choose(editor, editor.noteButton, editor.halfNoteButton);
        holdOnBar(editor, 0, 0, 5, 2);
        choose(editor, editor.noteButton, editor.quarterNoteButton);
        holdAfter(editor, 0, 3);
        holdAfter(editor, 0, 3);
        choose(editor, editor.modifierButton, editor.tieButton);
        // A tie joins the two quarters, so they sound as one note.
        holdOnChord(editor, 0, 1, 3);
        choose(editor, editor.noteButton, editor.eighthNoteButton);
        for (int i = 0; i < 3; i++) holdAfter(editor, 1, 2);
        choose(editor, editor.modifierButton, editor.tupletButton);
        // The three eighths in bar 1 become a triplet.
        holdOnChord(editor, 1, 0, 2);
        choose(editor, editor.noteButton, editor.wholeNoteButton);
        // A whole note goes on staff 2, the second part, so that track starts with key 71 lasting
        // 1920.
        holdOnBar(editor, 0, 2, 5, 2);
        choose(editor, editor.measureButton, editor.repeatBackwardButton);
        // The backward repeat at bar 1 makes bars 0 and 1 play twice.
        holdOnBar(editor, 1, 0, 5, 2);

        ShareActivity share = ShareTest.share(editor);
        shadowOf(share.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri file = ShareTest.tap(share, 2).get(0);
        Midi midi = new Midi(ShareTest.read(share, file));

        assertEquals(1, midi.format);
        assertEquals(2, midi.notes.size());
        assertEquals(600000, midi.tempo);
        assertEquals(List.of(0, 40), midi.programs);
        List<long[]> first = midi.notes.get(0);
        // The half, the tied quarters as one half, three triplet eighths; then the repeat plays
        // both bars again, from tick 3840.
        long[][] expected = {{71, 0, 960}, {67, 960, 960}, {71, 1920, 160}, {71, 2080, 160}, {71, 2240, 160}, {71, 3840, 960}};
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], first.get(i));
        }
        // Ticks follow 480 to a quarter. The half lasts 960, the tied quarters 480 + 480 = 960
        // from tick 960, and each triplet eighth 480 / 3 = 160. Two 1920-tick bars put the repeat
        // at 3840, and 5 notes per pass played twice give 10.
        assertEquals(10, first.size());
        assertArrayEquals(new long[]{71, 0, 1920}, midi.notes.get(1).get(0));
    }

    @Test
    public void playRunsTheCursorThroughTheRepeatAndTurnsThePage() throws Exception {
        EditActivity editor = open();
        EditorTest.sound(60000);
        // Tempo 480 makes a beat last 60 / 480 = 0.125 s, so playback ends within the polling
        // loop.
        editor.score.tempo = 480;
        com.fensanex.NotationPad.data.DrawState last = editor.scoreViews.get(0).systems.get(editor.scoreViews.get(0).systems.size() - 1);
        // bar is the second-to-last bar of page 0's last system, so the repeat covers bar and bar
        // + 1, and bar + 2 lies on the next page.
        int bar = last.firstMeasure + last.measureCount - 2;
        choose(editor, editor.measureButton, editor.repeatForwardButton);
        holdOnBar(editor, bar, 0, 5, 2);
        choose(editor, editor.measureButton, editor.repeatBackwardButton);
        holdOnBar(editor, bar + 1, 0, 5, 2);
        choose(editor, editor.noteButton, editor.quarterNoteButton);
        holdOnBar(editor, bar, 0, 5, 2);

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_play));
        assertTrue(Instruments.player.isBusy());
        Midi played = new Midi(Files.readAllBytes(new File(editor.getCacheDir(), "play.mid").toPath()));
        assertArrayEquals(new long[]{71, 0, 480}, played.notes.get(0).get(0));

        ArrayList<Integer> bars = new ArrayList<Integer>();
        bars.add(editor.currentIndex);
        // Playback runs on real time, so each pass idles the main looper and sleeps, for at most
        // 200 passes until the page turns. Only changes of the current bar are recorded.
        for (int i = 0; i < 200 && editor.currentPage == 0; i++) {
            idle(50);
            Thread.sleep(20);
            if (editor.currentIndex != bars.get(bars.size() - 1)) {
                bars.add(editor.currentIndex);
            }
        }
        // The repeat is played once before the cursor moves on to bar + 2 and the page turns to 1.
        assertEquals(List.of(bar, bar + 1, bar, bar + 1, bar + 2), bars);
        assertEquals(1, editor.currentPage);

        // Edits wait while it plays: a selected chord is not deleted.
        editor.setPage(0);
        idle(10);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_mode));
        com.fensanex.NotationPad.beam.Score measure = editor.score.measures.get(bar);
        EditorTest.tap(editor, measure.origin.x + chords(editor, bar).get(0).xOffset + 4, measure.origin.y + editor.score.staffY.get(0) + 2 * com.fensanex.NotationPad.beam.Score.staffSpace);
        EditorTest.click(editor.findViewById(R.id.deleteButton));
        assertFalse(chords(editor, bar).get(0).isRest);

        // A second play command while playing stops the player.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_play));
        assertFalse(Instruments.player.isBusy());
    }
}
