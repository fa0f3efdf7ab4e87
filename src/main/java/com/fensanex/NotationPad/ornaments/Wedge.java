/*
 * Draws a wedge mark for a note: a filled triangle pointing down from one staff space below the
 * first entry's y, then part of the clef glyph, rotated 180 degrees and clipped to a height of the
 * first entry's y minus the last entry's, plus one staff space.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;

public class Wedge extends Symbol {
	public Wedge(Note n) {
		super(n);
	}

	@Override
	public void draw(Canvas c, float highestY, Paint p) {
		c.save();
		
		float offset = 0;
		// With adjacent notes and a down stem, the whole mark shifts left by one staff space.
		if (note.hasAdjacentNotes() && note.stemDirection == com.fensanex.NotationPad.beam.Direction.DOWN) offset = Score.staffSpace;
		
		c.translate(note.xOffset - 4 - offset, highestY);

		float startY = note.notes.get(0).y+Score.staffSpace;
		
		Path triangle = new Path();
		triangle.moveTo(-3, startY+15);
		triangle.lineTo(-7.5f, startY);
		triangle.lineTo(1.5f,startY);
		triangle.close();
		
		p.setStyle(Paint.Style.FILL);
		c.drawPath(triangle, p);
		
		c.translate(2, startY);
		c.rotate(180);
		
		float startY2 = note.notes.get(0).y + 9;
		float endY2 = note.notes.get(note.notes.size()-1).y + 9;
		
		c.clipRect(-2, 0, 28, startY2+Score.staffSpace-endY2);
		
		c.scale(0.48f, 0.48f);
		Clef.drawClef(c, p);
		
		c.restore();
	}
}
