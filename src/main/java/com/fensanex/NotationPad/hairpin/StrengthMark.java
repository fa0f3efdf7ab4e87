/*
 * Keeps each dynamic's x as relX, a fraction of its bar's width, and create turns a stored type
 * code into the matching subclass. That one relX feeds drawing, hit bounds, JSON and copies. The
 * mark's type gives both its MusicXML element name and its playback volume.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic (ppp to fff) under a staff of a bar, at relX, a fraction of the bar's width. Its
 * letters are its type's name.
 */
public abstract class StrengthMark {

	/** MusicXML's sound dynamics, in percent of forte, for MF, F, FF, FFF, MP, P, PP, PPP. */
	private static final int[] VOLUMES = {89, 107, 124, 141, 71, 54, 36, 18};

	public final NoteType type;
	public float relX;

	StrengthMark(NoteType type, float x, Score measure) {
		this.type = type;
		// create passes x 0, so relX starts at 0 and fromJson or copyFor then sets the real value.
		this.relX = x / measure.width;
	}

	public static StrengthMark fromJson(Score measure, JSONObject json) {
		try {
			// A code past the enum's end throws and yields null. A valid code that is not a
			// dynamic makes create return null as well.
			NoteType type = NoteType.values()[json.getInt("type")];
			StrengthMark mark = create(type, measure);
			if (mark != null) {
				mark.relX = (float) json.getDouble("relX");
			}
			return mark;
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	private static StrengthMark create(NoteType type, Score measure) {
		switch (type) {
			case MF: return new MezzoForteGlyph(0, measure);
			case F: return new ForteGlyph(0, measure);
			case FF: return new FortissimoGlyph(0, measure);
			case FFF: return new FortissimoTripleGlyph(0, measure);
			case MP: return new MezzoPianoGlyph(0, measure);
			case P: return new PianoGlyph(0, measure);
			case PP: return new PianissimoGlyph(0, measure);
			case PPP: return new PianissimoTripleGlyph(0, measure);
			default: return null;
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type.getCode()).put("relX", relX);
		} catch (JSONException e) {
		}
		return json;
	}

	public StrengthMark copyFor(float relX, Score measure) {
		StrengthMark copy = create(type, measure);
		copy.relX = relX;
		return copy;
	}

	public Element toXml() {
		// The element is the lowercase type name, so MF gives an element named mf.
		return new Element(type.name().toLowerCase());
	}

	public int getVolume() {
		// VOLUMES is indexed by the ordinal minus MF's ordinal, which relies on MF to PPP being
		// consecutive in NoteType in that order. For example, P is 5 past MF, so it gives 54.
		return VOLUMES[type.ordinal() - NoteType.MF.ordinal()];
	}

	/** The letters' box, in the bar's coordinates, the system's top at y 0. */
	public RectF getBounds(Score measure, int staff) {
		float x = relX * measure.width;
		// The box starts five staff spaces below the staff's top, the same offset draw uses, so a
		// tap on the box hits the drawn letters.
		float y = measure.piece.staffY.get(staff) + 5 * Score.staffSpace;
		return new RectF(x, y, x + 3 * Score.staffSpace, y + 2 * Score.staffSpace);
	}

	/** Draws the letters under the staff whose top is at y. */
	public void draw(Canvas canvas, Score measure, float y, Paint paint) {
		canvas.save();
		canvas.translate(relX * measure.width, y + 5 * Score.staffSpace);
		// At this scale the 120-unit letters come out 1.6 staff spaces high, with the baseline
		// 100/75 of a space below the translated top.
		canvas.scale(Score.staffSpace / 75f, Score.staffSpace / 75f);
		drawLetters(canvas, paint, type.name().toLowerCase());
		canvas.restore();
	}

	/** The letters in a serif bold italic face, 120 units high, from the top-left corner. */
	static void drawLetters(Canvas canvas, Paint paint, String letters) {
		// These settings stay on the caller's paint after the call.
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(120);
		canvas.drawText(letters, 0, 100, paint);
	}
}
