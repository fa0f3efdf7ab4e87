/*
 * Specialises the note for the 128th duration: it tags its JSON with that type code, extends the
 * base MusicXML note with duration, ties, voice, dots, accidental, stem, staff, beam, notations
 * and lyric taken from the owning chord, and draws a tilted oval head with ledger lines before the
 * base class adds dots and accidental. Exported slur numbers come from the static Tie.counter, so
 * the order in which chords are exported decides the numbering. getStemOffset and getFlagCount
 * report five staff spaces and five flags.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import com.fensanex.NotationPad.ornaments.Clef;
import com.fensanex.NotationPad.ornaments.Arrowhead;
import com.fensanex.NotationPad.ornaments.Chevron;
import com.fensanex.NotationPad.ornaments.Diamond;
import com.fensanex.NotationPad.ornaments.Dot;
import com.fensanex.NotationPad.ornaments.DoubleArrowhead;
import com.fensanex.NotationPad.ornaments.Fermata;
import com.fensanex.NotationPad.ornaments.HorizontalLine;
import com.fensanex.NotationPad.ornaments.Marker;
import com.fensanex.NotationPad.ornaments.TrillMark;
import com.fensanex.NotationPad.ornaments.Turn;
import com.fensanex.NotationPad.ornaments.Wedge;
import com.fensanex.NotationPad.ornaments.Zigzag;
import com.fensanex.NotationPad.ornaments.ZigzagBar;
import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.tie.Tie;
import com.fensanex.NotationPad.data.NoteType;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class Note128th extends Note
{
	public Note128th()
	{
	}

	public Note128th(com.fensanex.NotationPad.beam.Note measure)
	{
		super(measure);
	}

	@Override
	public JSONObject toJson()
	{
		// Adds the "type" code that Note.fromJson dispatches on, so a saved note reloads as a
		// Note128th.
		JSONObject note = super.toJson();
		try
		{
			note.put("type", NoteType.Note128th.getCode());
		}
		catch (JSONException e)
		{
		}
		return note;
	}

	@Override
	public Element toMusicXml(int divisions, int voice, int staff,
			boolean firstOfSimultaneousNotes)
	{
		Element note = super.toMusicXml(divisions, voice, staff,
				firstOfSimultaneousNotes);

		// A 128th lasts 1/32 of a quarter, scaled by 1.5 or 1.75 for one or two dots and by 2/3 in
		// a tuplet; the cast truncates, so divisions 96 with one dot gives 96 × 1.5 / 32 = 4.5,
		// written as 4.
		float durationFactor = 1.0F;
		if (measure.dotCount == 1)
			durationFactor = 1.5F;
		else if (measure.dotCount == 2)
			durationFactor = 1.75F;
		if (measure.tuplet != null)
			durationFactor *= 2 / 3F;
		note.addContent(new Element("duration")
				.setText(String.valueOf((int) (divisions * durationFactor / 32F))));

		// ties[0] marks a tie arriving at this chord and ties[1] one leaving it; elements are
		// appended in the order MusicXML's note sequence requires, so moving a block breaks schema
		// validity.
		if (measure.ties != null)
		{
			if (measure.ties[0] != null)
				note.addContent(new Element("tie").setAttribute("type", "stop"));
			if (measure.ties[1] != null)
				note.addContent(new Element("tie").setAttribute("type", "start"));
		}

		// voice and staff arrive zero-based and are written one-based.
		note.addContent(new Element("voice").setText(String.valueOf(voice + 1)));
		note.addContent(new Element("type").setText("128th"));

		if (measure.dotCount == 1)
		{
			note.addContent(new Element("dot"));
		}
		else if (measure.dotCount == 2)
		{
			note.addContent(new Element("dot"));
			note.addContent(new Element("dot"));
		}

		// Only values 0, 1, -1, 2 and -2 are named; any other value, or a hidden accidental,
		// produces no accidental element.
		if (showAccidental && accidental != null)
		{
			String string = null;
			if (accidental == 0)
			{
				string = "natural";
			}
			else if (accidental == 1)
			{
				string = "sharp";
			}
			else if (accidental == -1)
			{
				string = "flat";
			}
			else if (accidental == 2)
			{
				string = "double-sharp";
			}
			else if (accidental == -2)
			{
				string = "flat-flat";
			}
			if (string != null)
				note.addContent(new Element("accidental").setText(string));
		}

		// Tuplet ratio and stem belong to the chord, so only its first note carries them; the
		// fixed 3-in-2 ratio matches the 2/3 duration factor.
		if (firstOfSimultaneousNotes)
		{
			if (measure.tuplet != null)
			{
				Element timeModification = new Element("time-modification");
				timeModification.addContent(new Element("actual-notes").setText("3"));
				timeModification.addContent(new Element("normal-notes").setText("2"));
				note.addContent(timeModification);
			}

			// Any direction other than UP is written as down.
			note.addContent(new Element("stem")
					.setText(measure.stemDirection == Direction.UP ? "up" : "down")
					.setAttribute("default-y", String.valueOf(measure.stickY)));
		}

		note.addContent(new Element("staff").setText(String.valueOf(staff + 1)));

		// Position is judged by identity of this chord within the beam's list: first begins, last
		// ends and anything between continues, all on beam level 1.
		if (measure.beam != null)
		{
			if (measure.beam.notes.get(0) == measure)
			{
				note.addContent(new Element("beam").setText("begin").setAttribute("number", "1"));
			}
			else if (measure.beam.notes.get(measure.beam.notes.size() - 1) == measure)
			{
				note.addContent(new Element("beam").setText("end").setAttribute("number", "1"));
			}
			else
			{
				note.addContent(new Element("beam").setText("continue").setAttribute("number", "1"));
			}
		}

		// The ornament is written only for a chord's first note, even when ties, slurs or a tuplet
		// open this block for its later notes.
		if (measure.ties != null || measure.slurs != null || measure.tuplet != null
				|| (measure.ornament != null && firstOfSimultaneousNotes))
		{
			Element notations = new Element("notations");
			if (measure.ties != null)
			{
				if (measure.ties[0] != null)
					notations.addContent(new Element("tied").setAttribute("type", "stop"));
				if (measure.ties[1] != null)
					notations.addContent(new Element("tied").setAttribute("type", "start"));
			}

			if (measure.slurs != null)
			{
				// A slur start takes the current Tie.counter as its number and stores it in
				// tie.order before the counter advances; the matching stop reuses tie.order, so
				// the start chord must be exported before the end chord.
				for (Tie tie : measure.slurs)
				{
					if (tie.endChord == measure)
					{
						List<Attribute> attribs = new ArrayList<Attribute>();
						attribs.add(new Attribute("number", String.valueOf(tie.order)));
						attribs.add(new Attribute("type", "stop"));
						notations.addContent(new Element("slur").setAttributes(attribs));
					}
					else if (tie.startChord == measure)
					{
						List<Attribute> attribs = new ArrayList<Attribute>();
						attribs.add(new Attribute("number", String
								.valueOf(Tie.counter)));
						attribs.add(new Attribute("type", "start"));
						notations.addContent(new Element("slur").setAttributes(attribs));

						tie.order = Tie.counter++;
					}
				}
			}

			// Tuplet notes between the first and last get no tuplet element.
			if (measure.tuplet != null)
			{
				if (measure.tuplet.notes.get(0) == measure)
				{
					notations.addContent(new Element("tuplet").setAttribute("type", "start"));
				}
				else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure)
				{
					notations.addContent(new Element("tuplet").setAttribute("type", "stop"));
				}
			}

			if (measure.ornament != null && firstOfSimultaneousNotes)
			{
				// Each listed ornament class maps to an articulations, ornaments, fermata or
				// arpeggiate element; an unlisted class adds nothing, though the notations element
				// is still written.
				Element ornamentXml = null;
				if (measure.ornament instanceof Chevron)
				{
					ornamentXml = new Element("articulations").addContent(new Element("accent"));
				}
				else if (measure.ornament instanceof Dot)
				{
					ornamentXml = new Element("articulations").addContent(new Element("staccato"));
				}
				else if (measure.ornament instanceof Diamond)
				{
					ornamentXml = new Element("articulations")
							.addContent(new Element("staccatissimo"));
				}
				else if (measure.ornament instanceof Arrowhead)
				{
					ornamentXml = new Element("ornaments").addContent(new Element("tremolo").setText("1")
							.setAttribute("type", "single"));
				}
				else if (measure.ornament instanceof DoubleArrowhead)
				{
					ornamentXml = new Element("ornaments").addContent(new Element("tremolo").setText("2")
							.setAttribute("type", "single"));
				}
				else if (measure.ornament instanceof Fermata)
				{
					ornamentXml = new Element("fermata");
				}
				else if (measure.ornament instanceof TrillMark)
				{
					ornamentXml = new Element("ornaments").addContent(new Element("trill-mark"));
				}
				else if (measure.ornament instanceof Zigzag)
				{
					ornamentXml = new Element("ornaments").addContent(new Element("mordent"));
				}
				else if (measure.ornament instanceof ZigzagBar)
				{
					ornamentXml = new Element("ornaments").addContent(new Element("inverted-mordent"));
				}
				else if (measure.ornament instanceof Turn)
				{
					ornamentXml = new Element("ornaments").addContent(new Element("turn"));
				}
				else if (measure.ornament instanceof Marker)
				{
					ornamentXml = new Element("ornaments").addContent(new Element("inverted-turn"));
				}
				else if (measure.ornament instanceof HorizontalLine)
				{
					ornamentXml = new Element("articulations").addContent(new Element("tenuto"));
				}
				else if (measure.ornament instanceof Clef)
				{
					ornamentXml = new Element("arpeggiate").setAttribute("direction", "up");
				}
				else if (measure.ornament instanceof Wedge)
				{
					ornamentXml = new Element("arpeggiate").setAttribute("direction", "down");
				}

				if (ornamentXml != null)
					notations.addContent(ornamentXml);
			}
			note.addContent(notations);
		}

		// Lyric text is attached once per chord, on its first note.
		if (measure.lyrics != null && firstOfSimultaneousNotes)
		{
			note.addContent(new Element("lyric").addContent(new Element("text").setText(measure.lyrics.text)));
		}

		return note;
	}

	/**
	 * The head origin is the chord's x and y + 10 below positionY; the 20 by 16 oval is shifted by
	 * offsetX and rotated 45 degrees counter-clockwise.
	 */
	@Override
	public void draw(Canvas canvas, float positionY, Paint paint)
	{
		paint.setStyle(Style.FILL);
		canvas.save();

		canvas.translate(measure.xOffset, positionY + getY() + 10);

		canvas.save();
		canvas.translate(offsetX, 0);
		canvas.rotate(-45);
		canvas.drawOval(new RectF(0, 0, 20, 16), paint);
		canvas.restore();

		// Passing -y - 10 cancels the head's vertical translation, so ledger lines are drawn at
		// positionY in staff coordinates while still offset by measure.xOffset.
		drawLedgerLines(canvas, -y - 10, paint);

		canvas.restore();

		// Called after the restore so dots and accidental compute their own absolute positions.
		super.draw(canvas, positionY, paint);
	}

	@Override
	public float getStemOffset()
	{
		// Five staff spaces, paired with the five flags getFlagCount reports.
		return 5 * Score.staffSpace;
	}

	@Override
	public int getFlagCount()
	{
		return 5;
	}
}
