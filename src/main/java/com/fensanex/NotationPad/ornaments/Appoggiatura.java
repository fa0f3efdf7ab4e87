/*
 * Models a grace note attached to another note and serves it as JSON, as a MusicXML grace element
 * and as drawing. The attached note is held in a field instead of a measure, and copies for
 * another note are clones with only that field swapped. Drawing first renders a half-size eighth
 * note head, stem and optional flag from a start x, then picks two end points between the grace
 * note and the first or last entry of the attached note's notes list, and draws a tie-shaped
 * crescent between them, rotated to their angle.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;
import com.fensanex.NotationPad.notes.Note;

public class Appoggiatura extends Note implements Cloneable {
	/**
	 * The note this grace note belongs to, whose appoggiaturaInFront flag, stem direction and
	 * notes list drawGraceNote reads.
	 */
	com.fensanex.NotationPad.beam.Note note;
	
	@Override
	public Note copyForMeasure(com.fensanex.NotationPad.beam.Note n) {
		return cloneFor(n);
	}
	
	public Appoggiatura(com.fensanex.NotationPad.beam.Note n) {
		super();
		note = n;
		// Measure is cleared because the grace note is placed through its owning note.
		measure = null;
	}
	
	public Appoggiatura cloneFor(com.fensanex.NotationPad.beam.Note n) {
		try {
			// Object.clone makes a shallow copy, so reference fields other than note stay shared
			// with the source.
			Appoggiatura nt = (Appoggiatura) this.clone();
			nt.note = n;
			return nt;
		} catch (CloneNotSupportedException e) {
			// A refused clone yields null.
			return null;
		}
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {		
		 return super.clone();
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			// Replaces whatever type the base class wrote with the grace-note code.
			json.put("type", NoteType.Appoggiando.getCode());
		} catch (JSONException e) {
		}
		return json;
	}
	
	@Override
	public Element toMusicXml(int divisions, int voice, int staff, boolean inChord) {
		Element noteXML = new Element("note");
		
		// The empty grace element marks a grace note, and as MusicXML grace notes carry no
		// duration, none is written.
		noteXML.addContent(new Element("grace"));
		
		Element pitchXML = new Element("pitch");
		
		Element stepXML = new Element("step").setText(this.getStepName());
		pitchXML.addContent(stepXML);
		
		// Alter is written only for a non-null, non-zero accidental, so plain notes omit it.
		if (accidental != null && accidental != 0) {
			Element alterXML = new Element("alter").setText(String.valueOf(accidental));
			pitchXML.addContent(alterXML);
		}
		
		Element octaveXML = new Element("octave").setText(String.valueOf(octave));
		pitchXML.addContent(octaveXML);
		
		noteXML.addContent(pitchXML);
		
		Element voiceXML = new Element("voice").setText(String.valueOf(voice+1));
		noteXML.addContent(voiceXML);
		
		// Type is fixed at eighth for every grace note.
		noteXML.addContent(new Element("type").setText("eighth"));
		
		Element staffXML = new Element("staff").setText(String.valueOf(staff+1));
		noteXML.addContent(staffXML);
		
		return noteXML;
	}
	
	public void drawGraceNote(Canvas c, float startX, Direction stemDirection, boolean facesLeft, float baseY, Paint p) {		
		c.save();
		// The origin moves to the head position, a quarter staff space plus one pixel below the
		// pitch's y, and the 0.5 scale halves every glyph coordinate that follows.
		c.translate(startX, getY()+baseY+Score.staffSpace/4f+1);
		c.scale(0.5f, 0.5f);
		
		/**
		* Head
		*/
		c.save();
		// The 20 by 16 oval is tilted 45 degrees to form the slanted head.
		c.rotate(-45);
		RectF noteOval = new RectF(0, 0, 20, 16);
		c.drawOval(noteOval, p);
		c.restore();
		
		/**
		* Stem
		*/
		p.setStrokeWidth(2.2f);
		// An up stem rises from x 21 on the head's right side, and a down stem hangs from x 4.5 on
		// its left.
		if (stemDirection == Direction.UP) c.drawLine(21, -61, 21, -4, p);
		else c.drawLine(4.5f, 58, 4.5f, 4, p);
		
		/**
		* Flag
		*/
		if (!facesLeft) {
			// The flag is skipped when facesLeft is set; otherwise it is a filled curve from the
			// stem tip plus a straight stroke crossing the stem.
			Path flagTailArea = new Path();
			p.setStrokeWidth(1f);
			if (stemDirection == Direction.UP) {
				flagTailArea.moveTo(21, -61);
				flagTailArea.quadTo(40, -36, 30, -21);
				flagTailArea.quadTo(35, -39, 21, -51);
				flagTailArea.close();
				c.drawPath(flagTailArea, p);
				c.drawLine(8, -24, 40, -46, p);
			} else {
				flagTailArea.moveTo(4.5f, 58);
				flagTailArea.quadTo(23.5f, 33, 13.6f, 18);
				flagTailArea.quadTo(18.5f, 36, 4.5f, 48);
				flagTailArea.close();
				c.drawPath(flagTailArea, p);
				c.drawLine(-3, 22, 23, 48, p);
			}
		}
		
		
		// Restoring returns to unscaled canvas coordinates for the tie.
		c.restore();
		/**
		 * Tie to real note
		 */
		PointF startEnd = new PointF(0,0);
		PointF endEnd = new PointF(0,0);
		
		// In front, the tie starts at the grace note and ends at the main note; otherwise the
		// roles swap, so in both cases the start lies left of the end.
		if (note.appoggiaturaInFront) {
			if (stemDirection == Direction.UP) {
				if (note.stemDirection == Direction.UP){
					// With both stems up, the first entry is used: if the grace note lies below a
					// point one staff space above it, the tie ends a staff space plus 5 below that
					// note, otherwise 5 above it.
					if (getY() > note.notes.get(0).getY()-Score.staffSpace) {
						startEnd.x = startX + 10;
						endEnd.x = startEnd.x + Score.staffSpace;
						startEnd.y = getY()+baseY+12;
						endEnd.y = note.notes.get(0).getY()+baseY+Score.staffSpace+5;
					} else {
						startEnd.x = startX + 10;
						endEnd.x = startEnd.x + 5;
						startEnd.y = getY()+baseY+12;
						endEnd.y = note.notes.get(0).getY()+baseY-5;
					}
				} else if (getY() > note.notes.get(note.notes.size()-1).getY()-Score.staffSpace*1.5f) {
					startEnd.x = startX + 10;
					endEnd.x = startEnd.x + 5;
					startEnd.y = getY()+baseY+12;
					endEnd.y = note.notes.get(note.notes.size()-1).getY()+baseY+Score.staffSpace+5;
				} else {
					startEnd.x = startX + 10;
					endEnd.x = startEnd.x + 5;
					startEnd.y = getY()+baseY+12;
					endEnd.y = note.notes.get(note.notes.size()-1).getY()+baseY+Score.staffSpace-5;
				}
			} else {
				// For a grace stem that is not up, end points are set only when the main stem is
				// not up either.
				if (note.stemDirection != Direction.UP){
					if (getY() > note.notes.get(note.notes.size()-1).getY()+Score.staffSpace*1.5f) {
						startEnd.x = startX + 10;
						endEnd.x = startEnd.x + 5;
						startEnd.y = getY()+baseY-5;
						endEnd.y = note.notes.get(note.notes.size()-1).getY()+baseY+Score.staffSpace+5;
					} else {
						startEnd.x = startX + 10;
						endEnd.x = startEnd.x + Score.staffSpace;
						startEnd.y = getY()+baseY-5;
						endEnd.y = note.notes.get(note.notes.size()-1).getY()+baseY-5;
					}
				}
			}
		} else {
			if (stemDirection == Direction.UP) {
				if (note.stemDirection == Direction.UP) {
					if (getY() > note.notes.get(0).getY()-Score.staffSpace*1.5f) {
						endEnd.x = startX + 5;
						startEnd.x = endEnd.x - Score.staffSpace;
						endEnd.y = getY()+baseY+12;
						startEnd.y = note.notes.get(0).getY()+baseY+Score.staffSpace+5;
					} else {
						endEnd.x = startX + 5;
						startEnd.x = endEnd.x - 10;
						endEnd.y = getY()+baseY+12;
						startEnd.y = note.notes.get(0).getY()+baseY-5;
					}
				} else if (getY() > note.notes.get(note.notes.size()-1).getY()-Score.staffSpace*1.5f) {
					endEnd.x = startX + 5;
					startEnd.x = endEnd.x - 10;
					endEnd.y = getY()+baseY+12;
					startEnd.y = note.notes.get(note.notes.size()-1).getY()+baseY+Score.staffSpace+5;
				} else {
					endEnd.x = startX + 5;
					startEnd.x = endEnd.x - Score.staffSpace;
					endEnd.y = getY()+baseY+12;
					startEnd.y = note.notes.get(note.notes.size()-1).getY()+baseY-5;
				}
			} else {
				if (note.stemDirection != Direction.UP) {
					// This case uses a two staff space margin instead of 1.5.
					if (getY() > note.notes.get(note.notes.size()-1).getY()+Score.staffSpace*2) {
						endEnd.x = startX + 5;
						startEnd.x = endEnd.x - 10;
						endEnd.y = getY()+baseY-5;
						startEnd.y = note.notes.get(note.notes.size()-1).getY()+baseY+Score.staffSpace+5;
					} else {
						endEnd.x = startX + 5;
						startEnd.x = endEnd.x - Score.staffSpace;
						endEnd.y = getY()+baseY-5;
						startEnd.y = note.notes.get(note.notes.size()-1).getY()+baseY-5;
					}
				}
			}
		}
		PointF actualStart = new PointF(startEnd.x, startEnd.y);
		
		// The end points are reduced to a length and an angle so the curve can be built along the
		// x axis and rotated into place.
		float distance = (float) Math.sqrt((startEnd.x-endEnd.x)*(startEnd.x-endEnd.x) + (startEnd.y-endEnd.y)*(startEnd.y-endEnd.y));
		// atan of dy over dx is enough because each branch that sets the points puts the start
		// left of the end, keeping the angle within plus or minus 90 degrees.
		double angle = Math.atan((endEnd.y-startEnd.y)/(endEnd.x-startEnd.x));
		
		PointF inMidStart = new PointF(0, 0);
		PointF inMidEnd = new PointF(distance, 0);
		PointF inBendPos1;
		PointF inBendPos2;
		PointF outBendPos1;
		PointF outBendPos2;
		
		// Control points at a third and two thirds of the length bow the curve 8 units to one
		// side, upward for a down stem and downward otherwise, since canvas y grows downward.
		if (stemDirection == Direction.DOWN) {
			inBendPos1 = new PointF(inMidStart.x + distance/3, -8);
			inBendPos2 = new PointF(inMidStart.x + distance/3*2, -8);
			// The return curve bows 3 units less, so the closed path is a thin crescent rather
			// than a single line.
			outBendPos1 = new PointF(inBendPos2.x, inBendPos2.y+3);
			outBendPos2 = new PointF(inBendPos1.x, inBendPos1.y+3);
		} else {
			inBendPos1 = new PointF(inMidStart.x + distance/3, 8);
			inBendPos2 = new PointF(inMidStart.x + distance/3*2, 8);
			outBendPos1 = new PointF(inBendPos2.x, inBendPos2.y-3);
			outBendPos2 = new PointF(inBendPos1.x, inBendPos1.y-3);
		}
		
		c.save();
		c.translate(actualStart.x, actualStart.y);
		// Canvas.rotate takes degrees, so the radian angle is converted.
		c.rotate((float)(180*angle / Math.PI));
		Path curveTurn = new Path();
		curveTurn.moveTo(inMidStart.x, inMidStart.y);
		curveTurn.cubicTo(inBendPos1.x, inBendPos1.y, inBendPos2.x, inBendPos2.y, inMidEnd.x, inMidEnd.y);
		curveTurn.cubicTo(outBendPos1.x, outBendPos1.y, outBendPos2.x, outBendPos2.y, inMidStart.x, inMidStart.y);
		c.drawPath(curveTurn, p);
		c.restore();
	}
}
