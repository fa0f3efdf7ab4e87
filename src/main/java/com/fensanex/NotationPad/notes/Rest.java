/*
 * Gives every rest length one implementation, driven by the flag count a subclass passes: -1 is a
 * half, 0 a quarter, and 1 to 5 are flagged rests. That count sets the MusicXML duration as
 * 2^-flags quarters, the vertical placement in draw, and the shape drawGlyph paints. Dots and
 * tuplet membership come from Note's fields and are written alike to JSON and MusicXML.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Placement;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

/**
 * A rest shorter than a whole one, like RestNote but of its own length: a half (flags -1), a
 * quarter (flags 0) or one with 1 to 5 flags. It is never beamable and its bounds are one staff
 * space wide.
 */
public abstract class Rest extends Note {

	private final NoteType type;
	private final int flags;

	Rest(Score score, Measure measure, NoteType type, int flags) {
		super(score, measure);
		this.type = type;
		this.flags = flags;
		isRest = true;
		// Stem direction follows the voice's placement: UPPER gives UP, DEFAULT gives DEFAULT, and
		// any other placement gives DOWN.
		applyStemDirection(measure.placement==Placement.DEFAULT?Direction.DEFAULT:(measure.placement==Placement.UPPER?Direction.UP:Direction.DOWN));
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("isRest", true).put("type", type.getCode());
			if (dotCount > 0) json.put("dot", dotCount);
			if (tuplet != null) {
				// The tuplet position is stored as 1 for its first chord, 3 for its last and 2 for
				// any chord between.
				if (tuplet.notes.get(0)==this) json.put("tuplet",1);
				else if (tuplet.notes.get(tuplet.notes.size()-1)==this) json.put("tuplet",3);
				else json.put("tuplet",2);
			}
			if (lyrics != null) json.put("lyrics", lyrics.toJson());
			if (chordSymbol != null) json.put("chordSymbol", chordSymbol.toJson());
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Builds the MusicXML note element for this rest, in the order RestNote writes it.
	 */
	@Override
	public ArrayList<Element> toMusicXml(int divisions, int voice, int staff) {
		ArrayList<Element> toReturn = new ArrayList<Element>();
		Element noteXML = new Element("note").addContent(new Element("rest"));
		float durationFactor = 1;
		if (dotCount == 1) durationFactor = 1.5f;
		else if (dotCount == 2) durationFactor = 1.75f;
		// Every tuplet is taken as a triplet, three in the time of two, as the time-modification
		// below also says.
		if (tuplet != null) durationFactor *= 2f/3f;
		// A half is 2 quarters, a quarter 1, each flag halves it.
		float quarters = (float) Math.pow(2, -flags) * durationFactor;
		// The cast truncates. With divisions 24, a dotted eighth gives 24*0.5*1.5 = 18 and a
		// triplet eighth gives 24*0.5*2/3 = 8; with divisions 1, an eighth gives 0.
		noteXML.addContent(new Element("duration").setText(String.valueOf((int)(divisions*quarters))));
		noteXML.addContent(new Element("voice").setText(String.valueOf(voice+1)));
		// The children follow the sequence MusicXML requires inside a note: duration, voice, dot,
		// time-modification, staff, notations, lyric.
		for (int i = 0; i < dotCount; i++) noteXML.addContent(new Element("dot"));
		if (tuplet != null) {
			noteXML.addContent(new Element("time-modification").addContent(new Element("actual-notes").setText("3")).addContent(new Element("normal-notes").setText("2")));
		}
		noteXML.addContent(new Element("staff").setText(String.valueOf(staff+1)));
		// A middle chord of a tuplet still gets a notations element, left empty.
		if (tuplet != null) {
			Element notationsXML = new Element("notations");
			if (tuplet.notes.get(0) == this) notationsXML.addContent(new Element("tuplet").setAttribute("type", "start"));
			else if (tuplet.notes.get(tuplet.notes.size()-1) == this) notationsXML.addContent(new Element("tuplet").setAttribute("type", "stop"));
			noteXML.addContent(notationsXML);
		}
		if (lyrics != null) {
			noteXML.addContent(new Element("lyric").addContent(new Element("text").setText(lyrics.text)));
		}
		toReturn.add(noteXML);
		return toReturn;
	}

	@Override
	public void draw(Canvas c, float highestNoteY, Paint p) {
		c.save();
		// A half rest sits on the middle line, a quarter is centred on it, the others hang from
		// the second line.
		float top = flags < 0 ? 2 * Score.staffSpace - 9 : (flags == 0 ? 0.6f * Score.staffSpace : Score.staffSpace);
		// The half rest's 28-unit block scales to about 9, so starting it 9 above two staff spaces
		// puts its bottom on the middle line.
		c.translate(xOffset, top + highestNoteY + offsetY);
		// At 0.32 the 80-unit glyph is about 26 wide, and the quarter's 150 units become about 48
		// high.
		c.scale(0.32f, 0.32f);
		drawGlyph(c, p, flags);
		c.restore();
		// Dots, grace note, lyric and chord symbol are drawn after restore, so they are unscaled
		// and in the bar's own coordinates.
		drawDots(c, highestNoteY, p);
		drawAppoggiatura(c, highestNoteY, p);
		if (lyrics != null) {
			lyrics.draw(c, 13+xOffset, highestNoteY, p);
		}
		if (chordSymbol != null) {
			chordSymbol.draw(c, 13+xOffset, highestNoteY, p);
		}
	}

	private void drawDots(Canvas c, float highestNoteY, Paint p) {
		p.setStyle(Paint.Style.FILL);
		for (int i = 0; i < dotCount; i++) {
			// Dots sit 1.5 staff spaces below highestNoteY, 14 apart, the first at x 28.
			c.drawCircle(28 + 14 * i + xOffset, offsetY + highestNoteY + Score.staffSpace * 1.5f, 3.5f, p);
		}
	}

	@Override
	public boolean isBeamable() {
		return false;
	}

	@Override
	public RectF getBounds() {
		// A box one staff space wide and two high, starting one space below the staff's top,
		// whatever the rest's length.
		float startY = measure.origin.y + staff.staff.y + Score.staffSpace + offsetY;
		return new RectF(measure.origin.x + xOffset, startY,
				measure.origin.x + xOffset + Score.staffSpace, startY + 2 * Score.staffSpace);
	}

	/**
	 * The rest's glyph from its top-left corner, 80 units wide: a half rest's block on its line
	 * (28 high), a quarter's zigzag (150 high), or a slanted stem with one ball per flag (100 high,
	 * and 50 more for each flag past the first).
	 */
	static void drawGlyph(Canvas c, Paint p, int flags) {
		if (flags < 0) {
			p.setStyle(Paint.Style.FILL);
			c.drawRect(7.5f, 0, 72.5f, 24, p);
			c.drawRect(0, 24, 79, 28, p);
			return;
		}
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(12);
		Path path = new Path();
		if (flags == 0) {
			path.moveTo(28, 0);
			path.lineTo(60, 40);
			path.lineTo(30, 80);
			path.lineTo(60, 115);
			path.quadTo(20, 100, 40, 150);
			c.drawPath(path, p);
			return;
		}
		// Each flag past the first adds 50 units, so two flags give a stem 150 high.
		float height = 100 + 50 * (flags - 1);
		c.drawLine(70, 0, 40, height, p);
		for (int i = 0; i < flags; i++) {
			float y = 50 * i;
			// Each flag runs from its ball to the stem at y+4. For the second of two flags that
			// point's x is 70 - 30*54/150 = 59.2.
			c.drawLine(22, y + 14, 70 - 30 * (y + 4) / height, y + 4, p);
			// The style switches to fill for the ball and back again, so later lines are still
			// stroked.
			p.setStyle(Paint.Style.FILL);
			c.drawCircle(22, y + 14, 13, p);
			p.setStyle(Paint.Style.STROKE);
		}
	}
}
