/*
 * The ff mark: the constructor fixes type FF, so getVolume gives 124. The static draw paints "ff"
 * at the origin, unscaled, through drawLetters.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The dynamic ff. */
public class FortissimoGlyph extends StrengthMark {

	public FortissimoGlyph(float x, Score measure) {
		super(NoteType.FF, x, measure);
	}

	public static void draw(Canvas canvas, Paint paint) {
		drawLetters(canvas, paint, "ff");
	}
}
