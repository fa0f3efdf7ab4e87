/*
 * Fills a dot of radius 4 above a note when the stem points down and below it otherwise, using the
 * same anchor clamps as Chevron and HorizontalLine.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;

public class Dot extends Symbol {

    public Dot(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        if (note.stemDirection == Direction.DOWN) {
            y = Math.min(0, note.notes.get(note.notes.size() - 1).y) + y;
            g.translate(note.xOffset + 8, y - 20);
        } else {
            y = Math.max(4 * Score.staffSpace, note.notes.get(0).y + Score.staffSpace) + y;
            g.translate(note.xOffset + 8, y + 6);
        }
        paint.setStyle(Style.FILL);
        // Centring the circle at (4, 4) makes the translate point the top-left corner of the dot's
        // 8 by 8 box.
        g.drawCircle(4, 4, 4, paint);
        g.restore();
    }
}
