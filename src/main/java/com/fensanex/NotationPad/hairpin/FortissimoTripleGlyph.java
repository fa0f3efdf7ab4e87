/*
 * The fff mark: the constructor fixes type FFF, so getVolume gives 141. The static draw paints
 * "fff" at the origin, unscaled, through drawLetters.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The dynamic fff. */
public class FortissimoTripleGlyph extends StrengthMark {

	public FortissimoTripleGlyph(float x, Score measure) {
		super(NoteType.FFF, x, measure);
	}

	public static void draw(Canvas canvas, Paint paint) {
		drawLetters(canvas, paint, "fff");
	}
}
