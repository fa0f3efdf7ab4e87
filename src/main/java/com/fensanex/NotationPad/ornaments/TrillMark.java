/*
 * Puts "tr" above the chord. The passed y is lifted by the stem tip's or the last head's offset
 * when either is negative. The 0.3 scale then shrinks the glyph of about 90 by 70 units to about
 * 27 by 21, with its top 24 above y. The static draw paints it unscaled and leaves the paint set
 * to serif bold italic fill.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.fensanex.NotationPad.beam.Note;

/**
 * A trill above the chord: "tr" in a serif face.
 */
public class TrillMark extends Symbol {

    public TrillMark(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        y = Math.min(0, Math.min(note.stickY, note.notes.get(note.notes.size() - 1).y)) + y;
        g.save();
        g.translate(note.xOffset - 4, y - 24);
        g.scale(0.3f, 0.3f);
        draw(g, paint);
        g.restore();
    }

    /** The glyph, about 90 by 70 units from its top-left corner. */
    public static void draw(Canvas g, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(80);
        g.drawText("tr", 0, 60, paint);
    }
}
