/*
 * Strokes an open chevron beside a note, above it when the stem points down and below it
 * otherwise, with the canvas transform restored afterwards.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;

public class Chevron extends Symbol {

    public Chevron(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        if (note.stemDirection == Direction.DOWN) {
            // The anchor can be no lower than 0. With y = 100, a last entry at 12 gives 100 and
            // one at -30 gives 70; the chevron then starts 20 above that.
            y = Math.min(0, note.notes.get(note.notes.size() - 1).y) + y;
            g.translate(note.xOffset + 3, y - 20);
        } else {
            y = Math.max(4 * Score.staffSpace, note.notes.get(0).y + Score.staffSpace) + y;
            g.translate(note.xOffset + 3, y + 6);
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1.5f);
        Path chevron = new Path();
        chevron.moveTo(0, 0);
        chevron.lineTo(18, 7);
        chevron.lineTo(0, 14);
        g.drawPath(chevron, paint);
        g.restore();
    }
}
