/*
 * A Rest of NoteType.RestNote64th, built with the value 4, which draw also passes to drawGlyph.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The 64th rest. */
public class RestNote64th extends Rest {

	public RestNote64th(Score score, Measure measure) {
		super(score, measure, NoteType.RestNote64th, 4);
	}

	/**
	 * Static, so it needs only a Canvas and Paint, not a rest.
	 */
	public static void draw(Canvas c, Paint p) {
		drawGlyph(c, p, 4);
	}
}
