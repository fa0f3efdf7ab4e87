/*
 * Fills the same zigzag band as Zigzag and strokes a vertical bar through it, below a note on a
 * lower staff and above it otherwise. The paint is left in stroke style with width 2.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Placement;
import com.fensanex.NotationPad.beam.Score;

public class ZigzagBar extends Symbol {

    public ZigzagBar(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        if (note.staff.placement == Placement.LOWER) {
            y = Math.max(4 * Score.staffSpace, Math.max(note.notes.get(0).y + Score.staffSpace, note.stickY)) + y;
            // With the -4 offset, the band covers 8 to 24 below the anchor and the bar 1 to 31, so
            // the band sits 4 units lower than Zigzag places it.
            g.translate(note.xOffset - 12, y - 4);

            Path zigzag = new Path();
            zigzag.moveTo(5, 26);
            zigzag.lineTo(11, 20);
            zigzag.lineTo(19, 28);
            zigzag.lineTo(26, 21);
            zigzag.lineTo(33, 28);
            zigzag.lineTo(44, 17);
            zigzag.lineTo(44, 14);
            zigzag.lineTo(38, 20);
            zigzag.lineTo(30, 12);
            zigzag.lineTo(23, 19);
            zigzag.lineTo(16, 12);
            zigzag.lineTo(5, 23);
            zigzag.close();
            paint.setStyle(Style.FILL);
            g.drawPath(zigzag, paint);

            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            // The bar's x of 24 lands at xOffset + 12 after the xOffset - 12 shift, inside the
            // band's range of 5 to 44.
            g.drawLine(24, 5, 24, 35, paint);
        } else {
            y = Math.min(0, Math.min(note.stickY, note.notes.get(note.notes.size() - 1).y)) + y;
            // The -36 offset puts the band from 24 to 8 units above the anchor and the bar from 31
            // to 1 above it.
            g.translate(note.xOffset - 12, y - 36);

            Path zigzag = new Path();
            zigzag.moveTo(5, 26);
            zigzag.lineTo(11, 20);
            zigzag.lineTo(19, 28);
            zigzag.lineTo(26, 21);
            zigzag.lineTo(33, 28);
            zigzag.lineTo(44, 17);
            zigzag.lineTo(44, 14);
            zigzag.lineTo(38, 20);
            zigzag.lineTo(30, 12);
            zigzag.lineTo(23, 19);
            zigzag.lineTo(16, 12);
            zigzag.lineTo(5, 23);
            zigzag.close();
            paint.setStyle(Style.FILL);
            g.drawPath(zigzag, paint);

            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            g.drawLine(24, 5, 24, 35, paint);
        }
        g.restore();
    }
}
