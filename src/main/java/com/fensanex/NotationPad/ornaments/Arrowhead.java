/*
 * Fills a slanted parallelogram beside a note. It goes below the first note entry when the stem
 * points down and above the last entry otherwise. Save and restore undo the translate, but the
 * paint stays in fill style.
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

public class Arrowhead extends Symbol {

    public Arrowhead(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        if (note.stemDirection == Direction.DOWN) {
            // Whole notes use xOffset + 1 in both branches; other notes move 5 left here, or 11
            // right when the stem is up.
            g.translate(note.notes.get(0) instanceof WholeNote ? note.xOffset + 1 : note.xOffset - 5, note.notes.get(0).y + Score.staffSpace + 20 + y);
        } else {
            g.translate(note.notes.get(0) instanceof WholeNote ? note.xOffset + 1 : note.xOffset + 11, note.notes.get(note.notes.size() - 1).y - 20 + y);
        }
        // The shape rises 14 units over its 20-unit width and is 10 units tall at each end.
        Path arrow = new Path();
        arrow.moveTo(0, 0);
        arrow.lineTo(20, -14);
        arrow.lineTo(20, -4);
        arrow.lineTo(0, 10);
        arrow.close();

        paint.setStyle(Style.FILL);

        g.drawPath(arrow, paint);
        g.restore();
    }
}
