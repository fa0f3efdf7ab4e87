/*
 * Fills a closed zigzag band, 39 units wide and 16 tall, below a note on a lower staff and above
 * it otherwise. The anchor is clamped as in Marker, including stickY. Both branches build the same
 * path.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Placement;
import com.fensanex.NotationPad.beam.Score;

public class Zigzag extends Symbol {

    public Zigzag(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        paint.setStyle(Style.FILL);
        if (note.staff.placement == Placement.LOWER) {
            // On a lower staff, the anchor is the largest of four staff spaces, one staff space
            // below the first entry, and stickY. The path spans y 12 to 28, so with the -8 offset
            // the band covers 4 to 20 below the anchor.
            y = Math.max(4 * Score.staffSpace, Math.max(note.notes.get(0).y + Score.staffSpace, note.stickY)) + y;
            g.translate(note.xOffset - 12, y - 8);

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
            g.drawPath(zigzag, paint);
        } else {
            y = Math.min(0, Math.min(note.stickY, note.notes.get(note.notes.size() - 1).y)) + y;
            // Here the anchor is the smallest of 0, stickY and the last entry, and the -32 offset
            // puts the band from 20 to 4 units above it.
            g.translate(note.xOffset - 12, y - 32);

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
            g.drawPath(zigzag, paint);
        }
        g.restore();
    }
}
