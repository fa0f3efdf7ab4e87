/*
 * Picks the side from the staff's placement rather than the stem: below the note on a lower staff,
 * above it otherwise, with stickY included in the clamp. Both branches draw the same thing: a
 * shape from Turn.draw at quarter scale, plus a vertical stroke at x = 16 running from -5 to 19.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Placement;
import com.fensanex.NotationPad.beam.Score;

public class Marker extends Symbol {

    public Marker(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        if (note.staff.placement == Placement.LOWER) {
            y = Math.max(4 * Score.staffSpace, Math.max(note.notes.get(0).y + Score.staffSpace, note.stickY)) + y;
            g.translate(note.xOffset - 4, y + 6);
            // The inner save limits the 0.25 scale to Turn.draw, so the vertical line after it is
            // drawn at full size.
            g.save();
            g.scale(0.25f, 0.25f);
            paint.setStyle(Style.FILL);
            Turn.draw(g, paint);
            g.restore();

            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            g.drawLine(16, -5, 16, 19, paint);
        } else {
            y = Math.min(0, Math.min(note.stickY, note.notes.get(note.notes.size() - 1).y)) + y;
            g.translate(note.xOffset - 4, y - 20);
            g.save();
            g.scale(0.25f, 0.25f);
            paint.setStyle(Style.FILL);
            Turn.draw(g, paint);
            g.restore();

            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            g.drawLine(16, -5, 16, 19, paint);
        }
        g.restore();
    }
}
