/*
 * Draws above the chord. The passed y is lifted by the stem tip's or the last head's offset when
 * either is negative. An upper half-ellipse 26 wide and 24 high then ends 2 above that y, with a
 * dot at its centre.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.fensanex.NotationPad.beam.Note;

/**
 * A fermata above the chord: an arc over a dot.
 */
public class Fermata extends Symbol {

    public Fermata(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        y = Math.min(0, Math.min(note.stickY, note.notes.get(note.notes.size() - 1).y)) + y;
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2.5f);
        g.drawArc(new RectF(note.xOffset - 2, y - 26, note.xOffset + 24, y - 2), 180, 180, false, paint);
        paint.setStyle(Style.FILL);
        g.drawCircle(note.xOffset + 11, y - 10, 2.5f, paint);
    }
}
