/*
 * The f mark: the constructor fixes type F, so getVolume gives 107. The static draw paints "f" at
 * drawLetters' unscaled 120-unit size, with no placement in a bar.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The dynamic f. */
public class ForteGlyph extends StrengthMark {

	public ForteGlyph(float x, Score measure) {
		super(NoteType.F, x, measure);
	}

	public static void draw(Canvas canvas, Paint paint) {
		drawLetters(canvas, paint, "f");
	}
}
