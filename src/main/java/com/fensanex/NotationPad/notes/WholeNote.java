package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.a.a_2;
import org.a.k;
import org.json.JSONException;
import org.json.JSONObject;

import com.fensanex.NotationPad.tie.Tie;
import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.data.NoteType;
import com.fensanex.NotationPad.ornaments.Arrowhead;
import com.fensanex.NotationPad.ornaments.Chevron;
import com.fensanex.NotationPad.ornaments.Clef;
import com.fensanex.NotationPad.ornaments.DoubleArrowhead;
import com.fensanex.NotationPad.ornaments.Diamond;
import com.fensanex.NotationPad.ornaments.Dot;
import com.fensanex.NotationPad.ornaments.Fermata;
import com.fensanex.NotationPad.ornaments.HorizontalLine;
import com.fensanex.NotationPad.ornaments.Marker;
import com.fensanex.NotationPad.ornaments.Turn;
import com.fensanex.NotationPad.ornaments.TrillMark;
import com.fensanex.NotationPad.ornaments.Wedge;
import com.fensanex.NotationPad.ornaments.Zigzag;
import com.fensanex.NotationPad.ornaments.ZigzagBar;

public class WholeNote extends Note {
	public WholeNote() {
		super();
	}

	public WholeNote(com.fensanex.NotationPad.beam.Note chord) {
		super(chord);
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = super.toJson();
		try {
			obj.put("type", NoteType.NoteWhole.getCode());
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * Child order follows the MusicXML note sequence (duration, tie, voice, type, dot, accidental,
	 * time-modification, stem, staff, notations, lyric), so new elements must keep their slot.
	 */
	@Override
	public k toMusicXml(int divisions, int voice, int staff, boolean isPrimary) {
		k xMeasure = super.toMusicXml(divisions, voice, staff, isPrimary);

		// Length in whole notes. The cast truncates, so with divisions 2 and one dot the duration
		// is 2*4*1.5 = 12.
		float length = 1f;
		if (measure.dotCount == 1)
			length = 1.5f;
		else if (measure.dotCount == 2)
			length = 1.75f;
		// Every tuplet is treated as a triplet (3 in the time of 2). This matches the fixed
		// time-modification written below.
		if (measure.tuplet != null)
			length *= 0.6666667f;

		k xDuration = new k("duration");
		xMeasure.a(xDuration.b("" + (int) (divisions * 4 * length)));

		// Tie related code
		if (measure.ties != null) {
			// Index 0 is a tie arriving at this note and index 1 one leaving it, so stop is
			// written before start.
			if (measure.ties[0] != null)
				xMeasure.a(new k("tie").a("type", "stop"));
			if (measure.ties[1] != null)
				xMeasure.a(new k("tie").a("type", "start"));
		}

		k xVoice = new k("voice");
		xMeasure.a(xVoice.b("" + (voice + 1)));

		k xType = new k("type");
		xMeasure.a(xType.b("whole"));

		if (measure.dotCount == 1) {
			k xDot = new k("dot");
			xMeasure.a(xDot);
		} else if (measure.dotCount == 2) {
			k xDot = new k("dot");
			xMeasure.a(xDot);
			xDot = new k("dot");
			xMeasure.a(xDot);
		}

		if (showAccidental && accidental != null) {
			String accidentalString = null;
			// Values outside -2..2 get no accidental element.
			if (accidental.intValue() == 0)
				accidentalString = "natural";
			else if (accidental.intValue() == 1)
				accidentalString = "sharp";
			else if (accidental.intValue() == -1)
				accidentalString = "flat";
			else if (accidental.intValue() == 2)
				accidentalString = "double-sharp";
			else if (accidental.intValue() == -2)
				accidentalString = "flat-flat";
			if (accidentalString != null) {
				k xAccidental = new k("accidental");
				xAccidental.b(accidentalString);
				xMeasure.a(xAccidental);
			}
		}

		// the following will only be present for the primary chord
		if (isPrimary) {
			if (measure.tuplet != null) {
				k xTimeModification = new k("time-modification");

				k xActualNotes = new k("actual-notes");
				xActualNotes.b("3");
				xTimeModification.a(xActualNotes);

				k xNormalNotes = new k("normal-notes");
				xNormalNotes.b("2");
				xTimeModification.a(xNormalNotes);

				xMeasure.a(xTimeModification);
			}

			// Anything other than UP is exported as a down stem.
			String stemDirection = (measure.stemDirection == Direction.UP) ? "up" : "down";

			k xStem = new k("stem");
			xMeasure.a(xStem.b(stemDirection).a("default-y", String.valueOf(measure.stickY)));

		}

		k xStaff = new k("staff");
		xMeasure.a(xStaff.b("" + (staff + 1)));

		// only the ornament checks depend on the primary flag
		if (measure.ties != null || measure.slurs != null || measure.tuplet != null
				|| (measure.ornament != null && isPrimary)) {
			k xNotations = new k("notations");
			xMeasure.a(xNotations);

			if (measure.ties != null) {
				if (measure.ties[0] != null)
					xNotations.a(new k("tied").a("type", "stop"));
				if (measure.ties[1] != null)
					xNotations.a(new k("tied").a("type", "start"));
			}

			if (measure.slurs != null) {
				for (Tie slur : measure.slurs) {
					// The end test comes first, so a slur starting and ending on this chord only
					// writes a stop.
					if (slur.endChord == measure) {
						List<a_2> attrList = new ArrayList<a_2>();
						attrList.add(new a_2("number", String.valueOf(slur.order)));
						attrList.add(new a_2("type", "stop"));
						xNotations.a(new k("slur").a(attrList));
					} else if (slur.startChord == measure) {
						List<a_2> attrList = new ArrayList<a_2>();
						attrList.add(new a_2("number", String.valueOf(Tie.counter)));
						attrList.add(new a_2("type", "start"));
						xNotations.a(new k("slur").a(attrList));
						slur.order = Tie.counter;
						Tie.counter++;
					}
				}
			}

			if (measure.tuplet != null) {
				// Only the first and last tuplet notes get a bracket marker; middle notes get
				// none.
				if (measure.tuplet.notes.get(0) == measure)
					xNotations.a(new k("tuplet").a("type", "start"));
				else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure)
					xNotations.a(new k("tuplet").a("type", "stop"));
			}

			if (measure.ornament != null && isPrimary) {
				k xOrnament = null;
				if (measure.ornament instanceof Chevron)
					xOrnament = new k("articulations").a(new k("accent"));
				else if (measure.ornament instanceof Dot)
					xOrnament = new k("articulations").a(new k("staccato"));
				else if (measure.ornament instanceof Diamond)
					xOrnament = new k("articulations").a(new k("staccatissimo"));
				else if (measure.ornament instanceof Arrowhead)
					xOrnament = new k("ornaments").a(new k("tremolo").b("1").a("type", "single"));
				else if (measure.ornament instanceof DoubleArrowhead)
					xOrnament = new k("ornaments").a(new k("tremolo").b("2").a("type", "single"));
				else if (measure.ornament instanceof Fermata)
					xOrnament = new k("fermata");
				else if (measure.ornament instanceof TrillMark)
					xOrnament = new k("ornaments").a(new k("trill-mark"));
				else if (measure.ornament instanceof Zigzag)
					xOrnament = new k("ornaments").a(new k("mordent"));
				else if (measure.ornament instanceof ZigzagBar)
					xOrnament = new k("ornaments").a(new k("inverted-mordent"));
				else if (measure.ornament instanceof Turn)
					xOrnament = new k("ornaments").a(new k("turn"));
				else if (measure.ornament instanceof Marker)
					xOrnament = new k("ornaments").a(new k("inverted-turn"));
				else if (measure.ornament instanceof HorizontalLine)
					xOrnament = new k("articulations").a(new k("tenuto"));
				else if (measure.ornament instanceof Clef)
					xOrnament = new k("arpeggiate").a("direction", "up");
				else if (measure.ornament instanceof Wedge)
					xOrnament = new k("arpeggiate").a("direction", "down");

				// Ornament types not listed above add nothing.
				if (xOrnament != null)
					xNotations.a(xOrnament);
			}
		}

		// lyrics are written for the primary chord only
		if (measure.lyrics != null && isPrimary)
			xMeasure.a(new k("lyric").a(new k("text").b(measure.lyrics.text)));

		return xMeasure;
	}

	@Override
	public void draw(Canvas c, float ybottom, Paint p) {

		p.setStyle(Paint.Style.FILL);

		c.save();
		c.translate(measure.xOffset, getY() + ybottom);

		// notehead
		c.save();
		c.translate(offsetX, 0);
		Path notez = new Path();
		// This inner oval is rotated 60 degrees about the origin. The outer oval is added after
		// the transform, so it stays unrotated.
		notez.addOval(new RectF(6.2f, -9.2f, 19.2f, -0.19999981f), Path.Direction.CW);

		Matrix m = new Matrix();
		m.postRotate(60f);
		notez.transform(m);

		notez.addOval(new RectF(0f, 0f, 21f, 17f), Path.Direction.CW);
		// Even-odd filling leaves the overlap of the two ovals empty, which draws the hollow
		// whole-note head.
		notez.setFillType(Path.FillType.EVEN_ODD);
		c.drawPath(notez, p);
		// Restoring here drops offsetX, so ledger lines are drawn at the measure offset, not the
		// head offset.
		c.restore();

		// ledger lines
		drawLedgerLines(c, -y, p);

		c.restore();

		super.draw(c, ybottom, p);
	}
}
