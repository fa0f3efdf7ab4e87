/*
 * The 128th rest: it passes 5 flags, so Rest exports it as 1/32 of a quarter. Its glyph's stem is
 * 100 + 50*4 = 300 units tall.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The 128th rest. */
public class OneTwentyEighthRestGlyph extends Rest {

	public OneTwentyEighthRestGlyph(Score score, Measure measure) {
		super(score, measure, NoteType.RestNote128th, 5);
	}

	public static void draw(Canvas c, Paint p) {
		drawGlyph(c, p, 5);
	}
}
