/*
 * The p mark: the constructor fixes type P, so getVolume gives 54. The static draw paints "p" at
 * the origin, unscaled, through drawLetters.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The dynamic p. */
public class PianoGlyph extends StrengthMark {

	public PianoGlyph(float x, Score measure) {
		super(NoteType.P, x, measure);
	}

	public static void draw(Canvas canvas, Paint paint) {
		drawLetters(canvas, paint, "p");
	}
}
