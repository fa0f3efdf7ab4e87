/*
 * The eighth rest: it passes 1 flag, so Rest exports it as half a quarter, 12 divisions at 24 per
 * quarter. The static draw paints its one-ball glyph unscaled.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The eighth rest. */
public class EighthRestGlyph extends Rest {

	public EighthRestGlyph(Score score, Measure measure) {
		super(score, measure, NoteType.RestNoteEighth, 1);
	}

	public static void draw(Canvas c, Paint p) {
		drawGlyph(c, p, 1);
	}
}
