/*
 * Turns a Score2 into Standard MIDI File bytes and sounds them. playOrder() unrolls the repeats
 * into a sequence of bars, and midi() builds one Track per part from that sequence. Each Track
 * collects timed events in a TreeMap and writes them out as delta-timed bytes, and file() wraps
 * the tracks in the header and chunk framing. Player writes such bytes to a cache file and plays
 * it through MediaPlayer, either the whole piece from a bar or one chord alone; the static
 * instance and player are shared by the whole app.
 */
package com.fensanex.NotationPad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.data.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * The instruments a part can take (the 128 General MIDI programs, 8 in each of 16 families), the
 * MIDI files made from the piece, and the player that sounds them.
 */
public class Instruments {

    public static Instruments instance = new Instruments();
    public static Player player = new Player();

    /**
     * Family names in General MIDI order; instrument i belongs to family i / 8.
     */
    public static final String[] groupNames = {
        "Piano", "Chromatic Percussion", "Organ", "Guitar", "Bass", "Strings", "Ensemble", "Brass",
        "Reed", "Pipe", "Synth Lead", "Synth Pad", "Synth Effects", "Ethnic", "Percussive", "Sound Effects"
    };

    /**
     * The program names in program order, from 0 to 127.
     */
    public static final String[] instrumentNames = {
        "Acoustic Grand Piano", "Bright Acoustic Piano", "Electric Grand Piano", "Honky-tonk Piano",
        "Electric Piano 1", "Electric Piano 2", "Harpsichord", "Clavinet",
        "Celesta", "Glockenspiel", "Music Box", "Vibraphone", "Marimba", "Xylophone", "Tubular Bells", "Dulcimer",
        "Drawbar Organ", "Percussive Organ", "Rock Organ", "Church Organ", "Reed Organ", "Accordion", "Harmonica",
        "Tango Accordion",
        "Acoustic Guitar (nylon)", "Acoustic Guitar (steel)", "Electric Guitar (jazz)", "Electric Guitar (clean)",
        "Electric Guitar (muted)", "Overdriven Guitar", "Distortion Guitar", "Guitar Harmonics",
        "Acoustic Bass", "Electric Bass (finger)", "Electric Bass (pick)", "Fretless Bass", "Slap Bass 1",
        "Slap Bass 2", "Synth Bass 1", "Synth Bass 2",
        "Violin", "Viola", "Cello", "Contrabass", "Tremolo Strings", "Pizzicato Strings", "Orchestral Harp",
        "Timpani",
        "String Ensemble 1", "String Ensemble 2", "Synth Strings 1", "Synth Strings 2", "Choir Aahs", "Voice Oohs",
        "Synth Voice", "Orchestra Hit",
        "Trumpet", "Trombone", "Tuba", "Muted Trumpet", "French Horn", "Brass Section", "Synth Brass 1",
        "Synth Brass 2",
        "Soprano Sax", "Alto Sax", "Tenor Sax", "Baritone Sax", "Oboe", "English Horn", "Bassoon", "Clarinet",
        "Piccolo", "Flute", "Recorder", "Pan Flute", "Blown Bottle", "Shakuhachi", "Whistle", "Ocarina",
        "Lead 1 (square)", "Lead 2 (sawtooth)", "Lead 3 (calliope)", "Lead 4 (chiff)", "Lead 5 (charang)",
        "Lead 6 (voice)", "Lead 7 (fifths)", "Lead 8 (bass + lead)",
        "Pad 1 (new age)", "Pad 2 (warm)", "Pad 3 (polysynth)", "Pad 4 (choir)", "Pad 5 (bowed)",
        "Pad 6 (metallic)", "Pad 7 (halo)", "Pad 8 (sweep)",
        "FX 1 (rain)", "FX 2 (soundtrack)", "FX 3 (crystal)", "FX 4 (atmosphere)", "FX 5 (brightness)",
        "FX 6 (goblins)", "FX 7 (echoes)", "FX 8 (sci-fi)",
        "Sitar", "Banjo", "Shamisen", "Koto", "Kalimba", "Bagpipe", "Fiddle", "Shanai",
        "Tinkle Bell", "Agogo", "Steel Drums", "Woodblock", "Taiko Drum", "Melodic Tom", "Synth Drum",
        "Reverse Cymbal",
        "Guitar Fret Noise", "Breath Noise", "Seashore", "Bird Tweet", "Telephone Ring", "Helicopter", "Applause",
        "Gunshot"
    };

    /** Ticks per quarter note in the MIDI files. */
    static final int DIVISION = 480;

    /** The piece's MIDI file, where a share target can read it. */
    public Uri exportMidi(Score2 piece) {
        // The file holds the whole piece from bar 0; a failed write ends in an
        // IllegalStateException through write().
        File file = ImageLoader.shareFile(piece.activity, piece, ".mid");
        write(file, midi(piece, 0));
        return ImageLoader.uriOf(piece.activity, file);
    }

    /**
     * The bars in the order they play from a bar on, as the playback cursor follows them: a
     * backward repeat reached the first time goes back to the nearest earlier forward repeat not
     * yet taken (or to the first bar), and is passed the second time.
     */
    static ArrayList<Integer> playOrder(Score2 piece, int from) {
        ArrayList<Integer> order = new ArrayList<Integer>();
        ArrayList<Integer> played = new ArrayList<Integer>();
        ArrayList<Integer> visited = new ArrayList<Integer>();
        int index = from;
        // Bars 0 to 3 with a forward repeat at 1 and a backward repeat at 2 give 0, 1, 2, 1, 2, 3.
        // The played list stops bar 2 from jumping twice, and the visited list stops bar 1 from
        // being a target twice, so the loop ends.
        while (index < piece.measures.size()) {
            order.add(index);
            if (piece.measures.get(index).repeatBackward && !played.contains(index)) {
                played.add(index);
                int back = 0;
                // The search starts at the backward repeat itself and may reach back before from.
                for (int i = index; i >= 0; i--) {
                    if (piece.measures.get(i).repeatForward && !visited.contains(i)) {
                        visited.add(i);
                        back = i;
                        break;
                    }
                }
                index = back;
            } else {
                index++;
            }
        }
        return order;
    }

    /**
     * A Standard MIDI File of the piece from a bar on: format 1, one track per part with its
     * instrument and volume, the tempo in the first. Tied heads sound once for their joined
     * length, rests are time.
     */
    public byte[] midi(Score2 piece, int from) {
        ArrayList<byte[]> tracks = new ArrayList<byte[]>();
        ArrayList<Integer> order = playOrder(piece, from);
        for (int part = 0; part < piece.parts.size(); part++) {
            Track track = new Track(piece, part);
            if (part == 0) {
                // Microseconds per quarter: tempo 120 gives 500000. Each shifted value is later
                // written with ByteArrayOutputStream.write(int), which keeps only the low byte, so
                // the tempo goes out as three bytes.
                int tempo = (int) (60000000 / piece.tempo);
                track.add(0, 0xFF, 0x51, 3, tempo >> 16, tempo >> 8, tempo);
            }
            long start = 0;
            // There is one set per part, shared across all its bars, so a head reached by a tie
            // from an earlier bar is skipped when its own bar comes.
            HashSet<com.fensanex.NotationPad.notes.Note> continued = new HashSet<com.fensanex.NotationPad.notes.Note>();
            for (int bar : order) {
                Score measure = piece.measures.get(bar);
                for (int staff : piece.parts.get(part)) {
                    for (Measure voice : measure.staffs.get(staff).tracks) {
                        // Every voice of every staff in the part starts at the bar's start, so the
                        // voices overlap in time.
                        long time = start;
                        for (Note chord : voice.chords) {
                            track.chord(chord, time, continued);
                            time += ticks(chord);
                        }
                    }
                }
                // Bars advance by getBarLength() times DIVISION, whatever their voices add up to:
                // a length of 4 gives 1920 ticks.
                start += (long) (measure.getBarLength() * DIVISION);
            }
            tracks.add(track.bytes());
        }
        return file(tracks);
    }

    /** A chord's length in ticks. */
    static long ticks(Note chord) {
        // A duration of 1 gives 480 ticks in a bar of beat type 4 and 240 in beat type 8; the
        // result is rounded to a whole tick.
        return Math.round(chord.getActualDuration() * 4 / chord.measure.beatType * DIVISION);
    }

    private static byte[] file(ArrayList<byte[]> tracks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header holds chunk length 6, format 1, the track count as a single byte, and then
        // 480 ticks per quarter as two bytes.
        out.write(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.size(), DIVISION >> 8, (byte) DIVISION}, 0, 14);
        for (byte[] track : tracks) {
            // Each track chunk carries its byte length big-endian in four bytes.
            out.write(new byte[]{'M', 'T', 'r', 'k', (byte) (track.length >> 24), (byte) (track.length >> 16),
                    (byte) (track.length >> 8), (byte) track.length}, 0, 8);
            out.write(track, 0, track.length);
        }
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) {
        try {
            ImageLoader.write(file, data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One part's events, on its own channel (channel 10 is drums, so it is skipped). */
    private static class Track {
        private final TreeMap<Long, ArrayList<int[]>> events = new TreeMap<Long, ArrayList<int[]>>();
        private final int channel;

        Track(Score2 piece, int part) {
            // Part 8 takes channel 8 and part 9 takes channel 10, counting from zero, which steps
            // over 9.
            channel = part < 9 ? part : part + 1;
            // A program change and a controller 7 (channel volume) event are placed at time 0; a
            // volume of 0.5 gives 64.
            add(0, 0xC0 | channel, piece.partInstruments.get(part));
            add(0, 0xB0 | channel, 7, Math.round(piece.volumes.get(part) * 127));
        }

        void add(long time, int... event) {
            if (!events.containsKey(time)) {
                events.put(time, new ArrayList<int[]>());
            }
            // At one time, notes end before others start.
            if ((event[0] & 0xF0) == 0x80) {
                // Note-offs go to the front of their time's list and other events to the back, so
                // a repeated pitch is released before it is struck again.
                events.get(time).add(0, event);
            } else {
                events.get(time).add(event);
            }
        }

        /** A chord's heads; one tied on sounds until its tie ends, and the heads it ties to are skipped. */
        void chord(Note chord, long time, HashSet<com.fensanex.NotationPad.notes.Note> continued) {
            // Rests add no events; their length is already counted in the caller's running time.
            if (chord.isRest) {
                return;
            }
            for (com.fensanex.NotationPad.notes.Note head : chord.notes) {
                // A head that was already sounded as part of a tie is skipped once and dropped
                // from the set.
                if (continued.remove(head)) {
                    continue;
                }
                long length = ticks(chord);
                Note from = chord;
                com.fensanex.NotationPad.notes.Note tied = head;
                // Follows ties[1] from chord to chord while the tie starts at the current head,
                // adding each tied-to head to continued and its chord's ticks to the length. A
                // quarter tied to a quarter in 4/4 becomes one note of 960 ticks.
                while (from.ties != null && from.ties[1] != null && from.ties[1].startNotes.contains(tied)) {
                    tied = from.ties[1].endNotes.get(from.ties[1].startNotes.indexOf(tied));
                    from = from.ties[1].endChord;
                    continued.add(tied);
                    length += ticks(from);
                }
                // The note-on uses velocity 80 and the note-off uses 0.
                add(time, 0x90 | channel, head.getMidiNumber(), 80);
                add(time + length, 0x80 | channel, head.getMidiNumber(), 0);
            }
        }

        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            long last = 0;
            for (Map.Entry<Long, ArrayList<int[]>> entry : events.entrySet()) {
                for (int[] event : entry.getValue()) {
                    long delta = entry.getKey() - last;
                    last = entry.getKey();
                    // Writes the delta as a MIDI variable-length number, 7 bits per byte with the
                    // high bit set on all but the last, so 480 gives 0x83 then 0x60. Only the
                    // first event at a given time gets a nonzero delta.
                    for (int shift = 28; shift > 0; shift -= 7) {
                        if (delta >> shift != 0) {
                            out.write((int) (delta >> shift) & 0x7F | 0x80);
                        }
                    }
                    out.write((int) delta & 0x7F);
                    for (int value : event) {
                        out.write(value);
                    }
                }
            }
            // End-of-track meta event with delta 0.
            out.write(new byte[]{0, (byte) 0xFF, 0x2F, 0}, 0, 4);
            return out.toByteArray();
        }
    }

    /** Sounds the piece, or one chord of it, through MediaPlayer. */
    public static class Player {

        /** The piece's playback. */
        public MediaPlayer mediaPlayer;
        private MediaPlayer chordPlayer;

        /** True while the piece plays; edits wait until it stops. */
        public boolean isBusy() {
            // A failed start leaves mediaPlayer null, which reads as not busy.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        }

        /** Plays the piece from a bar on. */
        public void play(Score2 piece, int from) {
            // Any earlier playback is released first, so at most one piece player exists.
            stop();
            mediaPlayer = start(piece.activity, instance.midi(piece, from), "play.mid");
        }

        public void stop() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /** Plays one chord, as its part sounds. */
        public void playChord(Note chord) {
            Score2 piece = chord.measure.piece;
            // The chord's staff index in its bar gives its part, so the chord sounds with that
            // part's channel, instrument and volume.
            Track track = new Track(piece, piece.partIndexOf(chord.measure.staffs.indexOf(chord.staff.staff)));
            track.chord(chord, 0, new HashSet<com.fensanex.NotationPad.notes.Note>());
            ArrayList<byte[]> tracks = new ArrayList<byte[]>();
            tracks.add(track.bytes());
            // The previous chord's player is released before a new one is made, so quick taps do
            // not pile up players.
            if (chordPlayer != null) {
                chordPlayer.release();
            }
            chordPlayer = start(piece.activity, file(tracks), "chord.mid");
        }

        private static MediaPlayer start(Context context, byte[] midi, String name) {
            // Each kind of playback reuses one cache file name, which is overwritten every time.
            File file = new File(context.getCacheDir(), name);
            write(file, midi);
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(file.getPath());
                // The player is prepared synchronously on the calling thread; an IOException
                // releases it and returns null.
                player.prepare();
                player.start();
            } catch (IOException e) {
                player.release();
                return null;
            }
            return player;
        }
    }
}
