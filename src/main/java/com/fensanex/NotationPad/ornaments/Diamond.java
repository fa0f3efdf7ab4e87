/*
 * Fills a narrow wedge beside a note. When the stem points down, the wedge sits above the note and
 * points down; otherwise it sits below and points up. It uses the same anchor clamps as Chevron,
 * Dot and HorizontalLine.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;

public class Diamond extends Symbol {

    public Diamond(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        paint.setStyle(Style.FILL);
        if (note.stemDirection == Direction.DOWN) {
            y = Math.min(0, note.notes.get(note.notes.size() - 1).y) + y;
            g.translate(note.xOffset + 12, y - 20);

            // The tip is at (0, 15) and the shoulders are 10 units apart just above the origin, so
            // the point faces the note.
            Path diamond = new Path();
            diamond.moveTo(0, 0);
            diamond.lineTo(5, -1);
            diamond.lineTo(0, 15);
            diamond.lineTo(-5, -1);
            diamond.close();
            g.drawPath(diamond, paint);
        } else {
            y = Math.max(4 * Score.staffSpace, note.notes.get(0).y + Score.staffSpace) + y;
            g.translate(note.xOffset + 13, y + 5);

            // This is the mirror image: the tip is at the origin and the shoulders are at 16, with
            // the origin 5 units below the clamped anchor.
            Path diamond = new Path();
            diamond.moveTo(0, 15);
            diamond.lineTo(5, 16);
            diamond.lineTo(0, 0);
            diamond.lineTo(-5, 16);
            diamond.close();
            g.drawPath(diamond, paint);
        }
        g.restore();
    }
}
