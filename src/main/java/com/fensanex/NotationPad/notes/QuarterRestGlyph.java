/*
 * The quarter rest: it passes 0 flags, so Rest exports it as exactly one quarter. The static draw
 * paints the zigzag path, 150 units high.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The quarter rest. */
public class QuarterRestGlyph extends Rest {

	public QuarterRestGlyph(Score score, Measure measure) {
		super(score, measure, NoteType.RestNoteQuarter, 0);
	}

	public static void draw(Canvas c, Paint p) {
		drawGlyph(c, p, 0);
	}
}
