/*
 * The pp mark: the constructor fixes type PP, so getVolume gives 36. The static draw paints "pp"
 * at the origin, unscaled, through drawLetters.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The dynamic pp. */
public class PianissimoGlyph extends StrengthMark {

	public PianissimoGlyph(float x, Score measure) {
		super(NoteType.PP, x, measure);
	}

	public static void draw(Canvas canvas, Paint paint) {
		drawLetters(canvas, paint, "pp");
	}
}
