/*
 * The mp mark: the constructor fixes type MP, so getVolume gives 71. The static draw paints "mp"
 * at the origin, unscaled, through drawLetters.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The dynamic mp. */
public class MezzoPianoGlyph extends StrengthMark {

	public MezzoPianoGlyph(float x, Score measure) {
		super(NoteType.MP, x, measure);
	}

	public static void draw(Canvas canvas, Paint paint) {
		drawLetters(canvas, paint, "mp");
	}
}
