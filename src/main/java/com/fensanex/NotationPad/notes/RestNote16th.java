/*
 * A Rest of NoteType.RestNote16th, built with the value 2, which draw also passes to drawGlyph.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/** The 16th rest. */
public class RestNote16th extends Rest {

	public RestNote16th(Score score, Measure measure) {
		super(score, measure, NoteType.RestNote16th, 2);
	}

	/**
	 * Static, so it needs only a Canvas and Paint, not a rest.
	 */
	public static void draw(Canvas c, Paint p) {
		drawGlyph(c, p, 2);
	}
}
