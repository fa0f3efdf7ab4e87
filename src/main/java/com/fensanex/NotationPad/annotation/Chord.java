/*
 * Represents a chord symbol as three strings: a root from NOTE_NAMES, a quality from QUALITIES and
 * an extension. The extension is empty or one of the values EXTENSIONS lists for that quality.
 * Drawing joins quality and extension into a key of CHORD_SUFFIXES and prints the root followed by
 * the suffix found there; each pair that EXTENSIONS allows has an entry in that table. fromJson
 * and toJson round-trip the three fields under the keys "c", "a" and "n", and copy gives a
 * field-by-field clone for editing.
 */
package com.fensanex.NotationPad.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Chord implements Cloneable {
    public String root;
    public String quality;
    public String extension;
    /**
     * For each quality, the extensions on offer. The empty string means no extension and comes
     * first in every array.
     */
    public static final HashMap<String, String[]> EXTENSIONS = new HashMap();
    /**
     * Keys are quality and extension joined with no separator, and values are the text printed
     * after the root. For example "m" and "9" give key "m9" and suffix "madd9", while "7" and "9"
     * give "79" and just "9".
     */
    public static final HashMap<String, String> CHORD_SUFFIXES = new HashMap();
    public static final String[] NOTE_NAMES = {"C", "C#", "Db", "D", "D#", "Eb", "E", "F", "F#", "Gb", "G", "G#", "Ab", "A", "A#", "Bb", "B"};
    public static final String[] QUALITIES = {"M", "m", "aug", "dim", "sus2", "sus4", "6", "m6", "7", "7M", "m7", "m7M", "dim7", "7sus2", "7sus4", "7Msus2", "7Msus4", "5"};

    static {
        EXTENSIONS.put("M", new String[]{"", "9", "11", "13"});
        EXTENSIONS.put("m", new String[]{"", "9", "11", "13"});
        EXTENSIONS.put("aug", new String[]{""});
        EXTENSIONS.put("dim", new String[]{""});
        EXTENSIONS.put("sus2", new String[]{"", "11", "13"});
        EXTENSIONS.put("sus4", new String[]{"", "9", "13"});
        EXTENSIONS.put("6", new String[]{"", "9", "11"});
        EXTENSIONS.put("m6", new String[]{"", "9", "11"});
        EXTENSIONS.put("7", new String[]{"", "9", "11", "13"});
        EXTENSIONS.put("7M", new String[]{"", "9", "11", "13"});
        EXTENSIONS.put("m7", new String[]{"", "9", "11", "13"});
        EXTENSIONS.put("m7M", new String[]{"", "9", "11", "13"});
        EXTENSIONS.put("dim7", new String[]{""});
        EXTENSIONS.put("7sus2", new String[]{"", "11", "13"});
        EXTENSIONS.put("7sus4", new String[]{"", "9", "13"});
        EXTENSIONS.put("7Msus2", new String[]{"", "11", "13"});
        EXTENSIONS.put("7Msus4", new String[]{"", "9", "13"});
        EXTENSIONS.put("5", new String[]{""});
        CHORD_SUFFIXES.put("M", "");
        CHORD_SUFFIXES.put("M9", "add9");
        CHORD_SUFFIXES.put("M11", "add11");
        CHORD_SUFFIXES.put("M13", "add13");
        CHORD_SUFFIXES.put("m", "m");
        CHORD_SUFFIXES.put("m9", "madd9");
        CHORD_SUFFIXES.put("m11", "madd11");
        CHORD_SUFFIXES.put("m13", "madd13");
        CHORD_SUFFIXES.put("aug", "aug");
        CHORD_SUFFIXES.put("dim", "dim");
        CHORD_SUFFIXES.put("sus2", "sus2");
        CHORD_SUFFIXES.put("sus211", "sus2add11");
        CHORD_SUFFIXES.put("sus213", "sus2add13");
        CHORD_SUFFIXES.put("sus4", "sus4");
        CHORD_SUFFIXES.put("sus49", "sus4add9");
        CHORD_SUFFIXES.put("sus413", "sus4add13");
        CHORD_SUFFIXES.put("6", "6");
        CHORD_SUFFIXES.put("69", "6add9");
        CHORD_SUFFIXES.put("611", "6add11");
        CHORD_SUFFIXES.put("m6", "m6");
        CHORD_SUFFIXES.put("m69", "m6add9");
        CHORD_SUFFIXES.put("m611", "m6add11");
        CHORD_SUFFIXES.put("7", "7");
        CHORD_SUFFIXES.put("79", "9");
        CHORD_SUFFIXES.put("711", "7add11");
        CHORD_SUFFIXES.put("713", "7add13");
        CHORD_SUFFIXES.put("7M", "7M");
        CHORD_SUFFIXES.put("7M9", "7M9");
        CHORD_SUFFIXES.put("7M11", "7Madd11");
        CHORD_SUFFIXES.put("7M13", "7Madd13");
        CHORD_SUFFIXES.put("m7", "m7");
        CHORD_SUFFIXES.put("m79", "m9");
        CHORD_SUFFIXES.put("m711", "m7add11");
        CHORD_SUFFIXES.put("m713", "m7add13");
        CHORD_SUFFIXES.put("m7M", "m7M");
        CHORD_SUFFIXES.put("m7M9", "m7M9");
        CHORD_SUFFIXES.put("m7M11", "m7Madd11");
        CHORD_SUFFIXES.put("m7M13", "m7Madd13");
        CHORD_SUFFIXES.put("dim7", "dim7");
        CHORD_SUFFIXES.put("7sus2", "7sus2");
        CHORD_SUFFIXES.put("7sus211", "7sus2add11");
        CHORD_SUFFIXES.put("7sus213", "7sus2add13");
        CHORD_SUFFIXES.put("7sus4", "7sus4");
        CHORD_SUFFIXES.put("7sus49", "7sus4add9");
        CHORD_SUFFIXES.put("7sus413", "7sus4add13");
        CHORD_SUFFIXES.put("7Msus2", "7Msus2");
        CHORD_SUFFIXES.put("7Msus211", "7Msus2add11");
        CHORD_SUFFIXES.put("7Msus213", "7Msus2add13");
        CHORD_SUFFIXES.put("7Msus4", "7Msus4");
        CHORD_SUFFIXES.put("7Msus49", "7Msus4add9");
        CHORD_SUFFIXES.put("7Msus413", "7Msus4add13");
        CHORD_SUFFIXES.put("5", "5");
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;

        // Null is unequal. Otherwise root, quality and extension must each match by String.equals,
        // so this chord's fields must be non-null.
        if (object != null) {
            Chord chord = (Chord) object;
            if (root.equals(chord.root) &&
                    quality.equals(chord.quality) &&
                    extension.equals(chord.extension)) {
                equal = true;
            }
        }

        return equal;
    }

    public Chord(String root, String quality, String extension) {
        this.root = root;
        this.quality = quality;
        this.extension = extension;
    }

    /**
     * Returns a field-by-field clone that shares the same String instances. It yields null only if
     * clone throws, which cannot happen here because the class implements Cloneable.
     */
    public Chord copy() {
        Chord chord = null;
        try {
            return (Chord) clone();
        } catch (CloneNotSupportedException e) {
            return chord;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static Chord fromJson(JSONObject json) {
        // A missing key makes getString throw, and the exception is swallowed, so callers get null
        // rather than a partly filled chord.
        Chord chord = null;

        try {
            chord = new Chord(json.getString("c"), json.getString("a"), json.getString("n"));
        } catch (JSONException e) {
        }

        return chord;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Writes the same three short keys that fromJson reads back, with the field values
            // stored as they are.
            json.put("c", root).put("a", quality).put("n", extension);
        } catch (JSONException e) {
        }

        return json;
    }

    public void draw(Canvas canvas, float x, float y, Paint paint) {
        // For example root "G", quality "m7" and extension "9" look up "m79" and print "Gm9".
        String chordString = root + CHORD_SUFFIXES.get(quality + extension);
        // The Paint comes from the caller, so size, alignment, style and skew are set on every
        // draw rather than relied on from earlier use.
        paint.setTextSize(22);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSkewX(0);
        // Centered on x, with the baseline two staff spaces above y.
        canvas.drawText(chordString, x, y - (2 * Score.staffSpace), paint);
    }
}
