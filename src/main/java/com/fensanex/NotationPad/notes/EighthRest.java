/*
 * The 32nd rest: it passes 3 flags, so Rest exports it as 2^-3 of a quarter, which is 3 divisions
 * at 24 per quarter. The static draw paints the three-ball glyph unscaled.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The 32nd rest. */
public class EighthRest extends Rest {

	public EighthRest(Score score, Measure measure) {
		super(score, measure, NoteType.RestNote32nd, 3);
	}

	public static void draw(Canvas c, Paint p) {
		drawGlyph(c, p, 3);
	}
}
