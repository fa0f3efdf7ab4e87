/*
 * Holds one note head's diatonic pitch, octave, drawing offsets and optional accidental, and links
 * it to the chord object in measure, whose x position, dot count and sibling list the drawing and
 * export code read. fromJson picks a subclass from a type code, and toJson writes back every field
 * except that code, which subclasses add. toMusicXml builds only the note and pitch elements that
 * subclasses extend, and draw paints dots and the accidental after a subclass has drawn its head.
 * All vertical positions derive from y, which placeOn computes or fromJson loads. drawDots and
 * toMusicXml dereference measure unconditionally, so it must be set first.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.fensanex.NotationPad.mark.AccidentalSymbol;
import com.fensanex.NotationPad.mark.AccentTrackConfig;
import com.fensanex.NotationPad.mark.Mark;
import com.fensanex.NotationPad.mark.Blank;
import com.fensanex.NotationPad.ornaments.Appoggiatura;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Cloneable
{
	/**
	 * Diatonic step 0..6 from C to B, read by getMidiNumber, getStepName and placeOn; values
	 * outside that range add no semitones in getMidiNumber.
	 */
	public int                    pitch                        = 0;
	public int                    octave                       = 0;
	/**
	 * Horizontal shift of the head; ledger lines move with it, and drawDots shifts the chord's
	 * dots by the first positive value among its notes.
	 */
	public float                  offsetX                      = 0;
	/**
	 * Vertical position measured from the staff's top line and growing downward, with staff lines
	 * at multiples of Score.staffSpace from 0 to 4; an exact multiple means the head sits on a
	 * line.
	 */
	public float                  y                            = 0;
	/**
	 * Semitone offset, or null for none; the export names 1, -1, 0, 2 and -2 as sharp, flat,
	 * natural, double-sharp and flat-flat, and getMidiNumber adds it to the pitch.
	 */
	public Integer                accidental;
	/**
	 * Horizontal offset of the accidental glyph from measure.xOffset.
	 */
	public float                  accidentalX                  = 0;
	/**
	 * Controls only drawing and export of the glyph; the semitone value still counts in
	 * getMidiNumber when this is false.
	 */
	public boolean                showAccidental               = false;
	public com.fensanex.NotationPad.beam.Note                  measure;

	public Note()
	{
	}

	public Note(com.fensanex.NotationPad.beam.Note measure)
	{
		this.measure = measure;
	}

	/**
	 * Returns the MIDI note number, clamped to 0..255. pitch is 0 for C, 1 for
	 * D, 2 for E, ..., 6 for B.
	 */
	public int getMidiNumber()
	{
		// Octave 4 starts at 12 + 48 = 60, so octave 4 with pitch 4 and accidental 1 gives 60 + 7
		// + 1 = 68.
		int num = 12 + octave * 12;
		switch (pitch)
		{
			case 0:
			{
				num += 0;
				break;
			}
			case 1:
			{
				num += 2;
				break;
			}
			case 2:
			{
				num += 4;
				break;
			}
			case 3:
			{
				num += 5;
				break;
			}
			case 4:
			{
				num += 7;
				break;
			}
			case 5:
			{
				num += 9;
				break;
			}
			case 6:
			{
				num += 11;
				break;
			}
		}
		if (accidental != null)
			num += accidental.intValue();
		return Math.min(Math.max(num, 0), 255);
	}

	/**
	 * Returns null for an unrecognised type code or when a required key is missing or mistyped, so
	 * callers must check the result.
	 */
	public static Note fromJson(com.fensanex.NotationPad.beam.Note measure, JSONObject note)
	{
		try
		{
			int type = note.getInt("type");
			Note result = null;
			if (type == NoteType.NoteWhole.getCode())
				result = new WholeNote(measure);
			else if (type == NoteType.NoteHalf.getCode())
				result = new HalfNote(measure);
			else if (type == NoteType.NoteQuarter.getCode())
				result = new QuarterNote(measure);
			else if (type == NoteType.NoteEighth.getCode())
				result = new EighthNote(measure);
			else if (type == NoteType.Note16th.getCode())
				result = new NoteSixteenth(measure);
			else if (type == NoteType.Note32nd.getCode())
				result = new NoteThirtySecond(measure);
			else if (type == NoteType.Note64th.getCode())
				result = new SixtyFourthNote(measure);
			else if (type == NoteType.Note128th.getCode())
				result = new Note128th(measure);
			else if (type == NoteType.Appoggiando.getCode())
				result = new Appoggiatura(measure);
			else
				return result;

			result.measure = measure;
			result.pitch = note.getInt("pitch");
			result.octave = note.getInt("octave");
			result.offsetX = (float) note.getDouble("offsetX");
			result.y = (float) note.getDouble("y");
			
			// The three accidental keys travel together: when "ab" is present, a missing "abX" or
			// "isShowAB" throws and the whole note comes back as null.
			if (note.has("ab"))
			{
      			result.accidental = note.getInt("ab");
      			result.accidentalX = (float) note.getDouble("abX");
      			result.showAccidental = note.getBoolean("isShowAB");
      		}

			return result;
		}
		catch (JSONException e)
		{
			// Malformed note data yields null.
		}
		return null;
	}

	/**
	 * Copies every field as it stands through Object.clone and then replaces only the owning chord
	 * link.
	 */
	public Note copyForMeasure(com.fensanex.NotationPad.beam.Note measure)
	{
		try
		{
			Note result = (Note) clone();
			result.measure = measure;
			return result;
		}
		catch (CloneNotSupportedException e)
		{
		}
		return null;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Writes the same keys fromJson reads except "type", which subclasses add; a JSONException
	 * leaves the partly filled object to be returned.
	 */
	public JSONObject toJson()
	{
		JSONObject note = new JSONObject();
		try
		{
			note.put("pitch", pitch).put("octave", octave).put("offsetX", offsetX).put("y", y);
			if (accidental != null)
			{
				note.put("ab", accidental).put("abX", accidentalX).put("isShowAB", showAccidental);
			}
		}
		catch (JSONException e)
		{
		}
		return note;
	}

	/**
	 * divisions, voice and staff are not used here and serve overrides; a chord element marks
	 * every note except the first of the simultaneous ones, and alter is left out for a null or
	 * zero accidental.
	 */
	public Element toMusicXml(int divisions, int voice, int staff, boolean firstOfSimultaneousNotes)
	{
		Element note = new Element("note").setAttribute("default-x", String.valueOf(measure.xOffset));
		if (!firstOfSimultaneousNotes)
			note.addContent(new Element("chord"));

		Element pitch = new Element("pitch");
		pitch.addContent(new Element("step").setText(getStepName()));
		if (accidental != null && accidental.intValue() != 0)
			pitch.addContent(new Element("alter").setText(String.valueOf(accidental)));
		pitch.addContent(new Element("octave").setText(String.valueOf(this.octave)));

		note.addContent(pitch);

		return note;
	}

	/**
	 * Subclasses draw their head first and then call this, so dots and accidental are painted
	 * after it.
	 */
	public void draw(Canvas canvas, float positionY, Paint paint)
	{
		drawDots(canvas, positionY, paint);
		drawAccidental(canvas, positionY, paint);
	}

	/**
	 * Draws the chord's augmentation dots beside this note, moved down by a
	 * staff space where a neighbouring note would cover them.
	 */
	public void drawDots(Canvas canvas, float positionY, Paint paint)
	{
		if (measure.dotCount <= 0)
			return;

		float adjustedDotTopToStaff;
		// A y that is an exact multiple of staffSpace puts the head on a line, so the 7-unit dot
		// is centred half a space lower, in the space; otherwise the head is in a space and the
		// dot is centred on y itself.
		if (y % Score.staffSpace == 0)
		{
			adjustedDotTopToStaff = y + (Score.staffSpace - 7.0F) / 2.0F;

			// Pushes the dot one more space down when this note is neither last nor next-to-last
			// in measure.notes and the note two places on has y no less than y minus one staff
			// space; the first two checks keep indexOf(this) + 2 inside the list.
			if (measure.notes.get(measure.notes.size() - 1) != this
					&& measure.notes.get(measure.notes.indexOf(this) + 1) != measure.notes.get(measure.notes.size() - 1)
					&& y - measure.notes.get(measure.notes.indexOf(this) + 2).y <= Score.staffSpace)
				adjustedDotTopToStaff += Score.staffSpace;
		}
		else
		{
			adjustedDotTopToStaff = y - 3.5F;
			// Same extra space when this is not the last note and the following note's y exceeds y
			// minus one staff space.
			if (measure.notes.get(measure.notes.size() - 1) != this
					&& y - measure.notes.get(measure.notes.indexOf(this) + 1).y < Score.staffSpace)
				adjustedDotTopToStaff += Score.staffSpace;
		}

		// The dots follow the first note that is shifted sideways.
		float offset = 0;
		for (Note note : measure.notes)
		{
			if (note.offsetX > 0)
			{
				offset = note.offsetX;
				break;
			}
		}

		if (measure.dotCount > 0)
		{
			paint.setStyle(Style.FILL);
			// Dot centres sit 31.5 and 45.5 units right of the chord's x plus the shift; with
			// xOffset 100 and no shift they fall at 131.5 and 145.5.
			canvas.drawCircle(measure.xOffset + offset + 28 + 3.5F,
					positionY + adjustedDotTopToStaff + 3.5F, 3.5F, paint);
		}
		if (measure.dotCount > 1)
		{
			canvas.drawCircle(offset + measure.xOffset + 42 + 3.5F,
					adjustedDotTopToStaff + positionY + 3.5F, 3.5F, paint);
		}
	}

	/**
	 * Picks a glyph from the accidental value and draws it relative to measure.xOffset +
	 * accidentalX and y; the paint keeps whatever style and stroke width the last glyph set.
	 */
	public void drawAccidental(Canvas canvas, float positionY, Paint paint)
	{
		if (accidental == null || !showAccidental)
			return;

		// Paired with the restore at the end so the translations below do not move later drawing
		// on this canvas.
		canvas.save();

		if (accidental == 1)
		{
			canvas.translate(measure.xOffset + accidentalX - 20, y + positionY - 17);

			// The nested save lets the two chevrons use their own offset, then returns to the
			// glyph origin for the two upright strokes.
			canvas.save();
			canvas.translate(18, 18);
			Path chevron = new Path();
			chevron.moveTo(0, 0);
			chevron.lineTo(16, -6);
			chevron.lineTo(16, 0);
			chevron.lineTo(0, 6);
			chevron.close();

			paint.setStyle(Style.FILL);
			canvas.drawPath(chevron, paint);

			canvas.translate(0, 16);
			canvas.drawPath(chevron, paint);

			canvas.restore();

			// Strokes start at x 22 and 30, the second 2 units higher, each 42 long.
			canvas.translate(22, 6);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawLine(0, 0, 0, 42, paint);
			canvas.translate(8, -2);
			canvas.drawLine(0, 0, 0, 42, paint);
		}
		else if (accidental == -1)
		{
			// Flat: a 39-long stem with the filled bowl starting 21 below its top.
			canvas.translate(measure.xOffset + accidentalX + 2, y + positionY - 20);

			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawLine(0, 0, 0, 39, paint);

			canvas.translate(0, 21);
			Path flat = new Path();
			flat.moveTo(-1, 0);
			flat.cubicTo(19, -11, 16, 10, -1, 19);
			flat.lineTo(-1, 17);
			flat.cubicTo(13.6F, 8, 8, -6, -1, 3);
			flat.close();
			paint.setStyle(Style.FILL);
			canvas.drawPath(flat, paint);
		}
		else if (accidental == 0)
		{
			// Natural: two 34-long strokes 10 apart, the right one 17 lower, crossed by two
			// slanted bars 17 apart.
			canvas.translate(measure.xOffset + accidentalX - 20, y + positionY - 27);

			canvas.save();
			canvas.translate(21, 10);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawLine(0, 0, 0, 34, paint);
			canvas.translate(10, 17);
			canvas.drawLine(0, 0, 0, 34, paint);
			canvas.restore();

			canvas.translate(21, 26);
			Path flat = new Path();
			flat.moveTo(-1, 0);
			flat.lineTo(11, -3);
			flat.lineTo(11, 3);
			flat.lineTo(-1, 6);
			flat.lineTo(-1, 0);

			paint.setStyle(Style.FILL);
			canvas.drawPath(flat, paint);
			canvas.translate(0, 17);
			canvas.drawPath(flat, paint);
		}
		else if (accidental == 2)
		{
			// Double sharp at 0.6 scale: one petal is drawn, then cumulative rotations of 90, 180
			// and 270 degrees leave it at 90, 270 and 540, that is 180, so all four quarter turns
			// are covered.
			canvas.translate(measure.xOffset + accidentalX + 5, y + positionY + 8.5f);
			canvas.scale(0.6f, 0.6f);

			Path x = new Path();
			x.moveTo(0, 0);
			x.lineTo(-4, 0);
			x.quadTo(-7, -5, -15, -5);
			x.lineTo(-15.5f, -15.5f);
			x.lineTo(-5, -15);
			x.quadTo(-5, -7, 0, -4);
			x.lineTo(0, 0);

			paint.setStyle(Style.FILL);
			canvas.drawPath(x, paint);

			for (int i = 1; i <= 3; ++i)
			{
				canvas.rotate(i * 90);
				canvas.drawPath(x, paint);
			}
		}
		else
		{
			// Any other value, -2 included, draws two flats 15 apart; the inner save and restore
			// return to the first stem's top before that shift.
			canvas.translate(measure.xOffset + accidentalX - 6, y + positionY - 20);

			canvas.save();
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawLine(0, 0, 0, 39, paint);

			canvas.translate(0, 21);
			Path flat = new Path();
			flat.moveTo(-1, 0);
			flat.cubicTo(19, -11, 16, 10, -1, 19);
			flat.lineTo(-1, 17);
			flat.cubicTo(13.6F, 8, 8, -6, -1, 3);
			flat.close();

			paint.setStyle(Style.FILL);
			canvas.drawPath(flat, paint);
			canvas.restore();

			canvas.translate(15, 0);

			paint.setStyle(Style.STROKE);
			canvas.drawLine(0, 0, 0, 39, paint);

			canvas.translate(0, 21);
			paint.setStyle(Style.FILL);

			canvas.drawPath(flat, paint);
		}

		canvas.restore();
	}

	/**
	 * Draws a line at each staff-space multiple between the staff and y, from x -7 to 32 past
	 * offsetX: for y = -2.5 spaces lines fall at -1 and -2 spaces, for y = 6 spaces at 5 and 6; a
	 * y from -1 to 4 spaces inclusive draws none.
	 */
	public void drawLedgerLines(Canvas canvas, float positionY, Paint paint)
	{
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);
		if (y < -Score.staffSpace)
		{
			canvas.save();
			canvas.translate(0, positionY);

			Path path = new Path();

			for (float i = -Score.staffSpace; i > y; i -= Score.staffSpace)
			{
				path.moveTo(-7 + offsetX, i);
				path.lineTo(32 + offsetX, i);
			}
			canvas.drawPath(path, paint);
			canvas.restore();
		}
		else if (y > Score.staffSpace * 4)
		{
			canvas.save();
			canvas.translate(0, positionY);

			Path path = new Path();

			for (float i = Score.staffSpace * 5; i < y + Score.staffSpace; i += Score.staffSpace)
			{
				path.moveTo(-7 + offsetX, i);
				path.lineTo(32 + offsetX, i);
			}
			canvas.drawPath(path, paint);
			canvas.restore();
		}
	}

	public float getY()
	{
		return y;
	}

	/**
	 * Base notes report no stem offset; Note128th overrides it.
	 */
	public float getStemOffset()
	{
		return 0;
	}

	/**
	 * Returns the number of flags.
	 */
	public int getFlagCount()
	{
		return 0;
	}

	/**
	 * Returns the duration in beats of the score's beat type.
	 */
	public static double getDuration(NoteType type, Score score)
	{
		double multiplier = 1;
		if (score.beatType == 4)
			multiplier = 1;
		else if (score.beatType == 8)
			multiplier = 2;
		else if (score.beatType == 2)
			multiplier = 0.5;

		// Types without a case below, such as Appoggiando, keep this one-quarter value.
		double d = multiplier;
		
		switch (type)
		{
    			case NoteWhole:
    			case RestNoteWhole:
    			{
    				d = multiplier * 4;
    				break;
    			}
    			case NoteHalf:
    			case RestNoteHalf:
    			{
    				d = multiplier * 2;
    				break;
    			}
    			case NoteQuarter:
    			case RestNoteQuarter:
    			{
    				d = multiplier * 1;
    				break;
    			}
    			case NoteEighth:
    			case RestNoteEighth:
    			{
    				d = multiplier * 0.5;
    				break;
    			}
    			case Note16th:
    			case RestNote16th:
    			{
    				d = multiplier * 0.25;
    				break;
    			}
    			case Note32nd:
    			case RestNote32nd:
    			{
    				d = multiplier * 0.125;
    				break;
    			}
    			case Note64th:
    			case RestNote64th:
    			{
    				d = multiplier * 0.0625;
    				break;
    			}
    			case Note128th:
    			case RestNote128th:
    			{
    				d = multiplier * 0.031250;
    				break;
    			}
		}
		return d;
	}

	/**
	 * Same 0..6 order as getMidiNumber, giving the step letter toMusicXml writes.
	 */
	public String getStepName()
	{
		
		switch (pitch)
		{
			case 0:
			{
				return "C";
			}
			case 1:
			{
				return "D";
			}
			case 2:
			{
				return "E";
			}
			case 3:
			{
				return "F";
			}
			case 4:
			{
				return "G";
			}
			case 5:
			{
				return "A";
			}
			case 6:
			{
				return "B";
			}
			default:
			{
				return "";
			}
		}
	}

	/**
	 * Each diatonic step is half a staff space and each octave 3.5 spaces, a smaller y being
	 * higher; with Blank, octave 4 pitch 0 lands at 4.5 spaces and pitch 4 at 2.5. A mark of any
	 * other type leaves y unchanged.
	 */
	public void placeOn(Mark clef)
	{
		if (clef instanceof Blank)
		{
			y = (4.5f - (octave - 4) * 3.5f - pitch * 0.5f) * Score.staffSpace;
		}
		else if (clef instanceof AccentTrackConfig)
		{
			y = (-1.5f - (octave - 4) * 3.5f - pitch * 0.5f) * Score.staffSpace;
		}
		else if (clef instanceof AccidentalSymbol)
		{
			y = (1.5f - (octave - 4) * 3.5f - pitch * 0.5f) * Score.staffSpace;
		}
	}
}
