/*
 * Draws ties between two chords. Each start note is paired with every end note at the same height,
 * and each pair gets its own curve and side. pairNotes rebuilds three parallel lists, which
 * reflect the chords' notes only as of its last call. draw reads these lists by their shared
 * index. When visible is set, the ties are drawn in two halves, and note selects which half.
 */
package com.fensanex.NotationPad.tie;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;

import java.util.ArrayList;

public class TieGroup {

	public boolean visible = false;
	
	public Note startChord;
	public Note endChord;
	
	public ArrayList<com.fensanex.NotationPad.notes.Note> startNotes;
	public ArrayList<com.fensanex.NotationPad.notes.Note> endNotes;
	/**
	 * Parallel to startNotes and endNotes: entry i is the side for the tie between startNotes[i]
	 * and endNotes[i].
	 */
	public ArrayList<Direction> directions;
	
	public TieGroup(Note startChord, Note stopChord) {
		this.startChord = startChord;
		this.endChord = stopChord;
		directions = new ArrayList<Direction>();
		startNotes = new ArrayList<com.fensanex.NotationPad.notes.Note>();
		endNotes = new ArrayList<com.fensanex.NotationPad.notes.Note>();
		pairNotes();
	}
	
	public void pairNotes() {
		directions.clear();
		startNotes.clear();
		endNotes.clear();
		
		// pair the notes of both chords that sit at the same height
		for (com.fensanex.NotationPad.notes.Note startN : startChord.notes) {
			for (com.fensanex.NotationPad.notes.Note endN : endChord.notes) {
				if (startN.y == endN.y) {
					startNotes.add(startN);
					endNotes.add(endN);
					directions.add(Direction.DEFAULT);
				}
			}
		}
		
		switch (startChord.staff.placement) {
		case DEFAULT:
			// With stems up or unset, the lower-index half of the pairs curve down and the rest
			// curve up. For example, with 3 pairs, 3 / 2f = 1.5, which puts pairs 0 and 1 down and
			// pair 2 up.
			if (startChord.stemDirection == Direction.UP || startChord.stemDirection == Direction.DEFAULT) {
				for (int i = 0; i < directions.size(); i++) {
					if (i < directions.size() / 2f) {
						directions.set(i, Direction.DOWN);
					} else {
						directions.set(i, Direction.UP);
					}
				}
			} else {
				// With stems down, the split uses integer division, so the middle pair goes up
				// instead. For example, with 3 pairs, 3 / 2 = 1, which puts pair 0 down and pairs
				// 1 and 2 up.
				for (int i = directions.size() - 1; i >= 0; i--) {
					if (i >= directions.size() / 2) {
						directions.set(i, Direction.UP);
					} else {
						directions.set(i, Direction.DOWN);
					}
				}
			}
			break;
		case UPPER:
			for (int i = 0; i < directions.size(); i++) {
				directions.set(i, Direction.UP);
			}
			break;
		case LOWER:
			for (int i = 0; i < directions.size(); i++) {
				directions.set(i, Direction.DOWN);
			}
			break;
		}
	}
	
	public void draw(Canvas canvas, float _y, Note note, Paint paint) {
		float leftX;
		float rightX;
		
		if (visible) {
			// In split drawing, the start half runs to one staff space past its measure's right
			// edge, and the end half starts one staff space before its own measure.
			if (note == startChord) {
				leftX = startChord.xOffset + Score.staffSpace / 2 + 3;
				rightX = startChord.measure.width + Score.staffSpace;
			} else {
				leftX = -Score.staffSpace;
				rightX = endChord.xOffset + Score.staffSpace / 2 + 3;
			}
		} else {
			leftX = startChord.xOffset + Score.staffSpace / 2 + 3;
			if (startChord.measure == endChord.measure) {
				rightX = endChord.xOffset + Score.staffSpace / 2 + 3;
			} else {
				// Only the start measure's width is added, which places the end chord as if its
				// measure came directly after.
				rightX = endChord.xOffset + Score.staffSpace / 2 + startChord.measure.width + 3;
			}
		}
		
		for (int i = 0; i < startNotes.size(); i++) {
			float startX;
			float endX;

			// Tie ends at inner notes move one staff space toward the middle, while outer notes
			// stay at the chord edge. For an up-stem start chord, only the first note counts as
			// outer, and the other notes also add their offsetX. Otherwise both the first and last
			// notes count as outer.
			if (startChord.stemDirection == Direction.UP) {
				if (startNotes.get(i) != startChord.notes.get(0)) {
					startX = leftX + Score.staffSpace + startNotes.get(i).offsetX;
				} else {
					startX = leftX;
				}
			} else {
				if (startNotes.get(i) == startChord.notes.get(startChord.notes.size() - 1) || startNotes.get(i) == startChord.notes.get(0)) {
					startX = leftX;
				} else {
					startX = leftX + Score.staffSpace;
				}
			}

			if (endChord.stemDirection == Direction.UP) {
				if (endNotes.get(i) == endChord.notes.get(0) || endNotes.get(i) == endChord.notes.get(endChord.notes.size() - 1)) {
					endX = rightX;
				} else {
					endX = rightX - Score.staffSpace;
				}
			} else {
				if (endNotes.get(i) != endChord.notes.get(endChord.notes.size() - 1)) {
					endX = rightX - Score.staffSpace + endNotes.get(i).offsetX;
				} else {
					endX = rightX;
				}
			}

			float offsetY = 0;
			// The outermost pairs sit one further staff space out: both first notes move down when
			// curving down, and both last notes move up when curving up.
			if (startNotes.get(i) == startChord.notes.get(0) && endNotes.get(i) == endChord.notes.get(0)
					&& directions.get(i) == Direction.DOWN) {
				offsetY = Score.staffSpace;
			} else if (startNotes.get(i) == startChord.notes.get(startChord.notes.size() - 1) && endNotes.get(i) == endChord.notes.get(endChord.notes.size() - 1)
					&& directions.get(i) == Direction.UP) {
				offsetY = -Score.staffSpace;
			}

			float y = startNotes.get(i).y + Score.staffSpace / 2 + _y + offsetY;

			float spanWidth = endX - startX;

			PointF outControl1, inControl1;
			PointF outControl2, inControl2;

			// This is the same crescent as a single slur, drawn without rotation because paired
			// notes share one height. It bulges 12 units, and the return curve sits 3 units
			// closer.
			if (directions.get(i) == Direction.UP) {
				outControl1 = new PointF(startX + spanWidth / 3, y - 12);
				outControl2 = new PointF(startX + spanWidth / 3 * 2, y - 12);
				inControl2 = new PointF(outControl2.x, outControl2.y + 3);
				inControl1 = new PointF(outControl1.x, outControl1.y + 3);
			} else {
				outControl1 = new PointF(startX + spanWidth / 3, y + 12);
				outControl2 = new PointF(startX + spanWidth / 3 * 2, y + 12);
				inControl2 = new PointF(outControl2.x, outControl2.y - 3);
				inControl1 = new PointF(outControl1.x, outControl1.y - 3);
			}
			
			Path center = new Path();
			center.moveTo(startX, y);
			center.cubicTo(outControl1.x, outControl1.y, outControl2.x, outControl2.y, endX, y);
			center.cubicTo(inControl2.x, inControl2.y, inControl1.x, inControl1.y, startX, y);

			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(center, paint);
		}
	}
}
