/*
 * Defines the whole-note kind of Note: it adds its type code to the JSON form, appends the
 * whole-note children to the MusicXML note element built by the superclass, and paints an open
 * oval notehead. toMusicXml reads the inherited measure state (dots, tuplet, ties, slurs,
 * ornament, lyrics, stem) and appends elements in a fixed sequence. The isPrimary flag gates the
 * time modification, stem, ornament and lyric. Slur numbers come from the static Tie.counter
 * shared across notes, so a slur's start must be exported before its stop. draw paints the head
 * and ledger lines in a translated frame, then restores it before the superclass draws.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;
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
		// The superclass object is extended in place; if put throws JSONException the "type" key
		// is left out and the object is still returned.
		JSONObject obj = super.toJson();
		try {
			obj.put("type", NoteType.NoteWhole.getCode());
		} catch (JSONException e) {
		}
		return obj;
	}

	@Override
	public Element toMusicXml(int divisions, int voice, int staff, boolean isPrimary) {
		Element xMeasure = super.toMusicXml(divisions, voice, staff, isPrimary);

		// Length is counted in whole notes: one dot adds a half, two dots add a half plus a
		// quarter. A tuplet scales it by two thirds, matching the 3-in-2 time modification written
		// further down.
		float length = 1f;
		if (measure.dotCount == 1)
			length = 1.5f;
		else if (measure.dotCount == 2)
			length = 1.75f;
		if (measure.tuplet != null)
			length *= 0.6666667f;

		Element xDuration = new Element("duration");
		// A whole note lasts four times divisions. With divisions 4 and one dot this gives 4*4*1.5
		// = 24; adding a tuplet gives 1.5*0.6666667 ≈ 1.0, so 16. The int cast truncates any
		// fraction.
		xMeasure.addContent(xDuration.setText("" + (int) (divisions * 4 * length)));

		// Tie related code
		if (measure.ties != null) {
			// ties[0] produces a stop and ties[1] a start, and both may be set on one note; the
			// same pair is repeated as tied elements inside notations.
			if (measure.ties[0] != null)
				xMeasure.addContent(new Element("tie").setAttribute("type", "stop"));
			if (measure.ties[1] != null)
				xMeasure.addContent(new Element("tie").setAttribute("type", "start"));
		}

		Element xVoice = new Element("voice");
		xMeasure.addContent(xVoice.setText("" + (voice + 1)));

		Element xType = new Element("type");
		xMeasure.addContent(xType.setText("whole"));

		if (measure.dotCount == 1) {
			Element xDot = new Element("dot");
			xMeasure.addContent(xDot);
		} else if (measure.dotCount == 2) {
			Element xDot = new Element("dot");
			xMeasure.addContent(xDot);
			xDot = new Element("dot");
			xMeasure.addContent(xDot);
		}

		// Only codes 0, 1, -1, 2 and -2 map to a name; any other value writes no accidental
		// element.
		if (showAccidental && accidental != null) {
			String accidentalString = null;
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
				Element xAccidental = new Element("accidental");
				xAccidental.setText(accidentalString);
				xMeasure.addContent(xAccidental);
			}
		}

		// the following will only be present for the primary chord
		if (isPrimary) {
			if (measure.tuplet != null) {
				Element xTimeModification = new Element("time-modification");

				Element xActualNotes = new Element("actual-notes");
				xActualNotes.setText("3");
				xTimeModification.addContent(xActualNotes);

				Element xNormalNotes = new Element("normal-notes");
				xNormalNotes.setText("2");
				xTimeModification.addContent(xNormalNotes);

				xMeasure.addContent(xTimeModification);
			}

			// Any direction other than UP, including null, is exported as "down", and stickY is
			// written as the default-y attribute.
			String stemDirection = (measure.stemDirection == Direction.UP) ? "up" : "down";

			Element xStem = new Element("stem");
			xMeasure.addContent(xStem.setText(stemDirection).setAttribute("default-y", String.valueOf(measure.stickY)));

		}

		Element xStaff = new Element("staff");
		xMeasure.addContent(xStaff.setText("" + (staff + 1)));

		// only the ornament checks depend on the primary flag
		if (measure.ties != null || measure.slurs != null || measure.tuplet != null
				|| (measure.ornament != null && isPrimary)) {
			Element xNotations = new Element("notations");
			xMeasure.addContent(xNotations);

			if (measure.ties != null) {
				if (measure.ties[0] != null)
					xNotations.addContent(new Element("tied").setAttribute("type", "stop"));
				if (measure.ties[1] != null)
					xNotations.addContent(new Element("tied").setAttribute("type", "start"));
			}

			if (measure.slurs != null) {
				for (Tie slur : measure.slurs) {
					// The end test runs first, so a slur that starts and ends on this note writes
					// only a stop. A start takes the next number from the shared static counter
					// and stores it in order, so the matching stop later writes the same number.
					if (slur.endChord == measure) {
						List<Attribute> attrList = new ArrayList<Attribute>();
						attrList.add(new Attribute("number", String.valueOf(slur.order)));
						attrList.add(new Attribute("type", "stop"));
						xNotations.addContent(new Element("slur").setAttributes(attrList));
					} else if (slur.startChord == measure) {
						List<Attribute> attrList = new ArrayList<Attribute>();
						attrList.add(new Attribute("number", String.valueOf(Tie.counter)));
						attrList.add(new Attribute("type", "start"));
						xNotations.addContent(new Element("slur").setAttributes(attrList));
						slur.order = Tie.counter;
						Tie.counter++;
					}
				}
			}

			if (measure.tuplet != null) {
				// Only the first and last notes of the tuplet write start and stop; inner notes
				// write neither.
				if (measure.tuplet.notes.get(0) == measure)
					xNotations.addContent(new Element("tuplet").setAttribute("type", "start"));
				else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure)
					xNotations.addContent(new Element("tuplet").setAttribute("type", "stop"));
			}

			if (measure.ornament != null && isPrimary) {
				// Ornament classes are tested in order; a class not listed leaves xOrnament null
				// and adds nothing.
				Element xOrnament = null;
				if (measure.ornament instanceof Chevron)
					xOrnament = new Element("articulations").addContent(new Element("accent"));
				else if (measure.ornament instanceof Dot)
					xOrnament = new Element("articulations").addContent(new Element("staccato"));
				else if (measure.ornament instanceof Diamond)
					xOrnament = new Element("articulations").addContent(new Element("staccatissimo"));
				else if (measure.ornament instanceof Arrowhead)
					xOrnament = new Element("ornaments").addContent(new Element("tremolo").setText("1").setAttribute("type", "single"));
				else if (measure.ornament instanceof DoubleArrowhead)
					xOrnament = new Element("ornaments").addContent(new Element("tremolo").setText("2").setAttribute("type", "single"));
				else if (measure.ornament instanceof Fermata)
					xOrnament = new Element("fermata");
				else if (measure.ornament instanceof TrillMark)
					xOrnament = new Element("ornaments").addContent(new Element("trill-mark"));
				else if (measure.ornament instanceof Zigzag)
					xOrnament = new Element("ornaments").addContent(new Element("mordent"));
				else if (measure.ornament instanceof ZigzagBar)
					xOrnament = new Element("ornaments").addContent(new Element("inverted-mordent"));
				else if (measure.ornament instanceof Turn)
					xOrnament = new Element("ornaments").addContent(new Element("turn"));
				else if (measure.ornament instanceof Marker)
					xOrnament = new Element("ornaments").addContent(new Element("inverted-turn"));
				else if (measure.ornament instanceof HorizontalLine)
					xOrnament = new Element("articulations").addContent(new Element("tenuto"));
				else if (measure.ornament instanceof Clef)
					xOrnament = new Element("arpeggiate").setAttribute("direction", "up");
				else if (measure.ornament instanceof Wedge)
					xOrnament = new Element("arpeggiate").setAttribute("direction", "down");

				if (xOrnament != null)
					xNotations.addContent(xOrnament);
			}
		}

		// lyrics are written for the primary chord only
		if (measure.lyrics != null && isPrimary)
			xMeasure.addContent(new Element("lyric").addContent(new Element("text").setText(measure.lyrics.text)));

		return xMeasure;
	}

	@Override
	public void draw(Canvas c, float ybottom, Paint p) {

		p.setStyle(Paint.Style.FILL);

		c.save();
		// The origin moves to this note's horizontal offset and to its Y above ybottom. offsetX is
		// applied only inside the inner save, so it shifts the head but not the ledger lines drawn
		// after the inner restore.
		c.translate(measure.xOffset, getY() + ybottom);

		// notehead
		c.save();
		c.translate(offsetX, 0);
		Path notez = new Path();
		// The smaller oval is rotated 60 degrees about the origin, then the larger 21 by 17 oval
		// is added unrotated. With EVEN_ODD fill the region where they overlap stays unpainted,
		// leaving a ring-shaped head.
		notez.addOval(new RectF(6.2f, -9.2f, 19.2f, -0.19999981f), Path.Direction.CW);

		Matrix m = new Matrix();
		m.postRotate(60f);
		notez.transform(m);

		notez.addOval(new RectF(0f, 0f, 21f, 17f), Path.Direction.CW);
		notez.setFillType(Path.FillType.EVEN_ODD);
		c.drawPath(notez, p);
		c.restore();

		// ledger lines
		drawLedgerLines(c, -y, p);

		// Restoring first means the superclass draws in the caller's coordinates, not in this
		// note's translated frame.
		c.restore();

		super.draw(c, ybottom, p);
	}
}
