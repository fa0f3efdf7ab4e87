/*
 * Fills two copies of the parallelogram Arrowhead draws, stacked 15 units apart. They go below the
 * first note entry when the stem points down and above the last entry otherwise.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.notes.WholeNote;

public class DoubleArrowhead extends Symbol {

    public DoubleArrowhead(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        if (note.stemDirection == Direction.DOWN) {
            g.translate(note.notes.get(0) instanceof WholeNote ? note.xOffset + 1 : note.xOffset - 5, note.notes.get(0).y + Score.staffSpace + 16 + y);
        } else {
            // The first copy starts 28 above the last entry; the second lands 15 lower, at 13
            // above it.
            g.translate(note.notes.get(0) instanceof WholeNote ? note.xOffset + 1 : note.xOffset + 11, note.notes.get(note.notes.size() - 1).y - 28 + y);
        }
        Path arrow = new Path();
        arrow.moveTo(0, 0);
        arrow.lineTo(20, -14);
        arrow.lineTo(20, -4);
        arrow.lineTo(0, 10);
        arrow.close();

        paint.setStyle(Style.FILL);

        g.drawPath(arrow, paint);
        // This translate adds to the one above and is undone only by the restore, so the two
        // copies share x and differ by 15 in y.
        g.translate(0, 15);
        g.drawPath(arrow, paint);
        g.restore();
    }
}
