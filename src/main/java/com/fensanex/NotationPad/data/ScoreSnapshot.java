package com.fensanex.NotationPad.data;

import com.fensanex.NotationPad.EditActivity;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.hairpin.Hairpin;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The piece as it was when the snapshot was taken, for undo and redo, or copies of a run of its
 * bars, for pasting.
 */
public class ScoreSnapshot {

	/** The copied bars, for a paste. */
	public ArrayList<Score> measures;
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

	/** Copies of bars from to to, both included, for the same piece. */
	public ScoreSnapshot(Score2 piece, int from, int to) {
		measures = new ArrayList<Score>();
		for (int i = from; i <= to; i++) {
			measures.add(piece.measures.get(i).copyFor(piece));
		}
	}

	/** The piece as it was, for the editor. */
	public Score2 restore(EditActivity activity) {
		return Score2.fromJson(activity, piece);
	}
}
