/*
 * The ppp mark: the constructor fixes type PPP, so getVolume gives 18. The static draw paints
 * "ppp" at the origin, unscaled, through drawLetters.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The dynamic ppp. */
public class PianissimoTripleGlyph extends StrengthMark {

	public PianissimoTripleGlyph(float x, Score measure) {
		super(NoteType.PPP, x, measure);
	}

	public static void draw(Canvas canvas, Paint paint) {
		drawLetters(canvas, paint, "ppp");
	}
}
