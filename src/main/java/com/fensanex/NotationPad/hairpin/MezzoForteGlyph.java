/*
 * The mf mark: the constructor fixes type MF, so getVolume gives 89. The static draw paints "mf"
 * at the origin, unscaled, through drawLetters.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The dynamic mf. */
public class MezzoForteGlyph extends StrengthMark {

	public MezzoForteGlyph(float x, Score measure) {
		super(NoteType.MF, x, measure);
	}

	public static void draw(Canvas canvas, Paint paint) {
		drawLetters(canvas, paint, "mf");
	}
}
