/*
 * Saves the whole piece as JSON for undo and redo, whichever bars or wedges the caller names.
 * restore rebuilds a fresh Score2 from that JSON on each call. The bar-range constructor is the
 * paste path: it fills measures with copies and regroups their tuplets so that the copied chords
 * share new tuplets.
 */
package com.fensanex.NotationPad.data;

import com.fensanex.NotationPad.EditActivity;
import com.fensanex.NotationPad.beam.BeamGroup;
import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.hairpin.Hairpin;
import com.fensanex.NotationPad.tie.Beam;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The piece as it was when the snapshot was taken, for undo and redo, or copies of a run of its
 * bars, for pasting.
 */
public class ScoreSnapshot {

	/** The copied bars, for a paste. */
	public ArrayList<Score> measures;
	/**
	 * Null in a paste snapshot, which holds only measures.
	 */
	private JSONObject piece;

	public ScoreSnapshot(Score2 piece) {
		this.piece = piece.toJson();
	}

	/** Before an edit of these bars: the whole piece is kept, so it holds them. */
	public ScoreSnapshot(Score2 piece, ArrayList<Score> measures) {
		this(piece);
	}

	/** Before an edit of the wedges: the whole piece is kept, so it holds them. */
	public ScoreSnapshot(Score2 piece, ArrayList<Hairpin> wedges, boolean withWedges) {
		this(piece);
	}

	/**
	 * Copies of bars from to to, both included, for the same piece. A copied chord still points
	 * at its original's tuplet, so each tuplet is made anew over the copies.
	 */
	public ScoreSnapshot(Score2 piece, int from, int to) {
		measures = new ArrayList<Score>();
		// Keyed by identity, so chords are grouped by the very tuplet object they share, whatever
		// Beam's equals does.
		Map<Beam, ArrayList<Note>> tuplets = new IdentityHashMap<Beam, ArrayList<Note>>();
		for (int i = from; i <= to; i++) {
			Score copy = piece.measures.get(i).copyFor(piece);
			measures.add(copy);
			for (BeamGroup staff : copy.staffs) {
				for (Measure voice : staff.tracks) {
					for (Note chord : voice.chords) {
						if (chord.tuplet != null) {
							if (!tuplets.containsKey(chord.tuplet)) {
								tuplets.put(chord.tuplet, new ArrayList<Note>());
							}
							tuplets.get(chord.tuplet).add(chord);
						}
					}
				}
			}
		}
		// Each group keeps the order its chords were met in: bar by bar, staff by staff, voice by
		// voice. Copying bars 1 to 2, where bar 2 holds a triplet, gives one new Beam over the
		// three copied chords.
		for (ArrayList<Note> chords : tuplets.values()) {
			Beam tuplet = new Beam(chords);
			for (Note chord : chords) {
				chord.tuplet = tuplet;
			}
		}
	}

	/** The piece as it was, for the editor. */
	public Score2 restore(EditActivity activity) {
		return Score2.fromJson(activity, piece);
	}
}
