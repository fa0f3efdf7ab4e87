/*
 * The half rest: it passes -1 flags, so Rest exports it as 2^1 = 2 quarters. The static draw
 * paints the filled block instead of a stem.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The half rest. */
public class HalfRest extends Rest {

	public HalfRest(Score score, Measure measure) {
		super(score, measure, NoteType.RestNoteHalf, -1);
	}

	public static void draw(Canvas c, Paint p) {
		drawGlyph(c, p, -1);
	}
}
