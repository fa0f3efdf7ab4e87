/*
 * Represents a rest inside a measure and turns it into three outputs: a JSON record, a MusicXML
 * note element, and drawing on an Android canvas. The constructor marks the note as a rest and
 * sets a stem direction from the measure's placement. Export and drawing read the same inherited
 * fields: dotCount, tuplet membership, lyrics and chord symbol. Drawing renders one whole-rest
 * shape through the static drawWholeRest, scaled down, then adds dots, any grace note, lyrics and
 * chord symbol at offsets from xOffset.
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

public class RestNote extends Note {
	public RestNote(Score score, Measure measure) {
		super(score, measure);
		isRest = true;
		// DEFAULT placement gives DEFAULT direction, UPPER gives UP, and every other placement
		// falls through to DOWN.
		applyStemDirection(measure.placement==Placement.DEFAULT?Direction.DEFAULT:(measure.placement==Placement.UPPER?Direction.UP:Direction.DOWN));
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The type code is the whole-rest code for every rest, whatever its dots or tuplet.
			json.put("isRest", true).put("type", NoteType.RestNoteWhole.getCode());
			if (dotCount > 0) json.put("dot", dotCount);
			if (tuplet != null) {
				// Position in the tuplet is coded 1 for the first note, 3 for the last and 2
				// otherwise, so a one-note tuplet counts as first.
				if (tuplet.notes.get(0)==this) json.put("tuplet",1);
				else if (tuplet.notes.get(tuplet.notes.size()-1)==this) json.put("tuplet",3);
				else json.put("tuplet",2);
			}
			if (lyrics != null) json.put("lyrics", lyrics.toJson());
			if (chordSymbol != null) json.put("chordSymbol", chordSymbol.toJson());
		} catch (JSONException e) {
		}
		// If any put throws, the exception is dropped and the keys added so far are returned.
		return json;
	}

	/**
	 * Builds the MusicXML note element for this rest.
	 */
	@Override
	public ArrayList<Element> toMusicXml(int divisions, int voice, int staff) {
		ArrayList<Element> toReturn = new ArrayList<Element>();
		
		Element noteXML = new Element("note");
		
		Element restXML = new Element("rest");
		noteXML.addContent(restXML);
		
		float durationFactor = 1;
		if (dotCount == 1) durationFactor = 1.5f;
		else if (dotCount == 2) durationFactor = 1.75f;
		// A tuplet is treated as three in the time of two, matching the time-modification written
		// below.
		if (tuplet != null) durationFactor *= 2f/3f;
		
		float whole = 4*durationFactor;
		
		// Example with divisions 4: one dot gives 4*1.5*4 = 24, and an undotted triplet gives
		// 4*(2/3)*4 = 10.67, which the int cast truncates to 10.
		Element durationXML = new Element("duration").setText(String.valueOf((int)(divisions*whole)));
		noteXML.addContent(durationXML);
		
		// Voice and staff arrive zero-based and are written one-based.
		Element voiceXML = new Element("voice").setText(String.valueOf(voice+1));
		noteXML.addContent(voiceXML);
		
		if (dotCount == 1) noteXML.addContent(new Element("dot"));
		else if (dotCount == 2) {
			noteXML.addContent(new Element("dot"));
			noteXML.addContent(new Element("dot"));
		}
		
		if (tuplet != null) {
			Element timeModXML = new Element("time-modification");
			Element actualXML = new Element("actual-notes").setText("3");
			timeModXML.addContent(actualXML);
			Element normalXML = new Element("normal-notes").setText("2");
			timeModXML.addContent(normalXML);
			noteXML.addContent(timeModXML);
		}
		
		Element staffXML = new Element("staff").setText(String.valueOf(staff+1));
		noteXML.addContent(staffXML);
		
		// A middle tuplet note still gets an empty notations element, because only the first and
		// last add a start or stop tuplet.
		if (tuplet != null) {
			Element notationsXML = new Element("notations");
			if (tuplet.notes.get(0) == this) notationsXML.addContent(new Element("tuplet").setAttribute("type", "start"));
			else if (tuplet.notes.get(tuplet.notes.size()-1) == this) notationsXML.addContent(new Element("tuplet").setAttribute("type", "stop"));
			noteXML.addContent(notationsXML);
		}
		
		if (lyrics != null) {
			Element lyricXML = new Element("lyric");
			lyricXML.addContent(new Element("text").setText(lyrics.text));
			noteXML.addContent(lyricXML);
		}
		
		toReturn.add(noteXML);
		
		return toReturn;
	}
	
	@Override
	public void draw(Canvas c, float highestNoteY, Paint p) {
		p.setStyle(Paint.Style.FILL);
		c.save();
		// The rest glyph sits one staff space below highestNoteY, shifted by the note's offsetY.
		c.translate(xOffset, Score.staffSpace+highestNoteY+offsetY);
		// The path is built in units 79 by 28, so at 0.32 it covers about 25 by 9 pixels.
		c.scale(0.32f, 0.32f);
		RestNote.drawWholeRest(c, p);
		// Restoring before dots and lyrics keeps them in unscaled coordinates.
		c.restore();
		drawDots(c, highestNoteY, p);
		drawAppoggiatura(c, highestNoteY, p);
		if (lyrics != null) {
			lyrics.draw(c, 13+xOffset, highestNoteY, p);
		}
		if (chordSymbol != null) {
			chordSymbol.draw(c, 13+xOffset, highestNoteY, p);
		}
	}
	
	public void drawDots(Canvas c, float highestNoteY, Paint p) {
		if (dotCount > 0) {
			p.setStyle(Paint.Style.FILL);
			// Dots sit 1.5 staff spaces below highestNoteY plus offsetY, right of the glyph, with
			// centres 14 pixels apart.
			c.drawCircle(35+xOffset+3.5f, offsetY+highestNoteY+Score.staffSpace*1.5f, 3.5f, p);
		}
		if (dotCount > 1) {
			c.drawCircle(49+xOffset+3.5f, offsetY+highestNoteY+Score.staffSpace*1.5f, 3.5f, p);
		}
	}
	
	@Override
	public boolean isBeamable() {
		// Rests never join a beam group.
		return false;
	}
	
	@Override
	public RectF getBounds() {
		// The box is one staff space square, placed like the glyph in draw but in absolute measure
		// coordinates.
		float startY = measure.origin.y + staff.staff.y + Score.staffSpace+offsetY;
		return new RectF(measure.origin.x + xOffset, startY, 
				measure.origin.x + xOffset + Score.staffSpace, startY + Score.staffSpace);
	}
	
	public static void drawWholeRest(Canvas c, Paint p) {
		p.setStyle(Paint.Style.FILL);
		
		// A new Path starts at the origin, so the outline is a 79-wide bar 4 deep on top with a
		// narrower block from x 7.5 to 72.5 hanging down to 28.
		Path filledArea = new Path();
		filledArea.lineTo(79, 0);
		filledArea.lineTo(79, 4);
		filledArea.lineTo(72.5f, 4);
		filledArea.lineTo(72.5f, 28);
		filledArea.lineTo(7.5f, 28);
		filledArea.lineTo(7.5f, 4);
		filledArea.lineTo(0,4);
		filledArea.close();
		
		c.drawPath(filledArea, p);
	}
}
