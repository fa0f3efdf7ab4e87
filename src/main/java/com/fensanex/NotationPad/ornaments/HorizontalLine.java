package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;

public class HorizontalLine extends Symbol {

    public HorizontalLine(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        if (note.stemDirection == Direction.DOWN) {
            y = Math.min(0, note.notes.get(note.notes.size() - 1).y) + y;
            // The line sits 6 units above the clamped anchor; with y = 100 and a last entry at 12,
            // it is drawn at 94.
            g.translate(note.xOffset + 4, y - 6);
        } else {
            y = Math.max(4 * Score.staffSpace, note.notes.get(0).y + Score.staffSpace) + y;
            g.translate(note.xOffset + 4, y + 6);
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2);
        g.drawLine(0, 0, 16, 0, paint);
        g.restore();
    }
}
