/*
 * Keeps each end of a wedge as a bar index plus a fraction of that bar's width, so resizing a bar
 * keeps the end at the same relative spot. Placing a wedge takes two taps, and the first is held
 * in the static pending fields until the second arrives. The MusicXML export walks the wedges
 * through the static cursors and sortedWedges, and fromJson picks the subclass from the stored
 * type.
 */
package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.data.NoteType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A crescendo or diminuendo wedge on one staff, from a point in one bar to a point in another.
 * Each end is held as its bar's index and a fraction of that bar's width. Wedges sort by their
 * end, the order the MusicXML export closes them in.
 */
public abstract class Hairpin implements Comparable<Hairpin> {

	/** The first tap of a two-tap wedge: its bar, staff and x, null until it is made. */
	public static Integer pendingMeasure, pendingStaff;
	public static Float pendingX;

	/** The MusicXML export's cursors: the next wedge to start, the next to stop (in sortedWedges). */
	public static int nextId, seqIndex;
	public static ArrayList<Hairpin> sortedWedges;

	public int startMeasure, endMeasure;
	public float startScale, endScale;
	public int staff;
	/** The number the MusicXML export gives the wedge at its start and repeats at its stop. */
	public int number;

	/** Ends given as x within their bars. */
	public Hairpin(Score2 piece, float startX, float endX, int startMeasure, int endMeasure, int staff) {
		// Divides each x by the width of its own bar: x 60 in a bar 240 wide gives 0.25.
		this(startX / piece.measures.get(startMeasure).width, endX / piece.measures.get(endMeasure).width,
				startMeasure, endMeasure, staff);
	}

	/** Ends given as fractions of their bars' widths. */
	public Hairpin(float startScale, float endScale, int startMeasure, int endMeasure, int staff) {
		this.startScale = startScale;
		this.endScale = endScale;
		this.startMeasure = startMeasure;
		this.endMeasure = endMeasure;
		this.staff = staff;
	}

	/** Reads a wedge and adds it to the piece. */
	public static void fromJson(Score2 piece, JSONObject json) throws JSONException {
		float startScale = (float) json.getDouble("startScale");
		float endScale = (float) json.getDouble("endScale");
		int startMeasure = json.getInt("startMeasure");
		int endMeasure = json.getInt("endMeasure");
		int staff = json.getInt("staff");
		// Only the Dim code makes a Diminuendo; any other type, Cresc included, is read as a
		// Crescendo.
		if (json.getInt("type") == NoteType.Dim.getCode()) {
			piece.wedges.add(new Diminuendo(startScale, endScale, startMeasure, endMeasure, staff));
		} else {
			piece.wedges.add(new Crescendo(startScale, endScale, startMeasure, endMeasure, staff));
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// put throws only for non-finite numbers, and such a failure leaves only the keys
			// written before it.
			json.put("startScale", startScale).put("endScale", endScale).put("startMeasure", startMeasure)
					.put("endMeasure", endMeasure).put("staff", staff);
		} catch (JSONException e) {
		}
		return json;
	}

	@Override
	public int compareTo(Hairpin other) {
		// Sorts by end bar, then by the fraction within it: an end at bar 2, 0.5 comes before bar
		// 2, 0.8 and before bar 3, 0.1. Wedges with equal ends compare as 0.
		if (endMeasure != other.endMeasure) {
			return endMeasure < other.endMeasure ? -1 : 1;
		}
		return Float.compare(endScale, other.endScale);
	}

	/** Draws the wedge from startX to endX, 15 units above the staff's top. */
	public abstract void draw(Canvas canvas, float startX, float endX, Paint paint);
}
