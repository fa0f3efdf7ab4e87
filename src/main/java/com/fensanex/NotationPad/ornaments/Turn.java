/*
 * Puts a turn above the chord. The passed y is lifted by the stem tip's or the last head's offset
 * when either is negative. The 0.25 scale then shrinks the glyph of about 128 by 64 units to about
 * 32 by 16, with its top 20 above y, and the 12-unit stroke to 3. The static draw paints the
 * three-curve path unscaled.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Note;

/**
 * A turn above the chord: a lying S.
 */
public class Turn extends Symbol {

    public Turn(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        y = Math.min(0, Math.min(note.stickY, note.notes.get(note.notes.size() - 1).y)) + y;
        g.save();
        g.translate(note.xOffset - 4, y - 20);
        g.scale(0.25f, 0.25f);
        draw(g, paint);
        g.restore();
    }

    /** The glyph, about 128 by 64 units from its top-left corner. */
    public static void draw(Canvas g, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        Path path = new Path();
        path.moveTo(24, 48);
        path.cubicTo(0, 48, 0, 8, 28, 16);
        path.cubicTo(48, 24, 80, 56, 100, 48);
        path.cubicTo(128, 40, 120, 8, 100, 12);
        g.drawPath(path, paint);
    }
}
