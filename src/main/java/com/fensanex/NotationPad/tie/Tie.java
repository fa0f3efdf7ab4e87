/*
 * Models a slur between two chords, saves and loads it as JSON by measure, staff, track and chord
 * indices, and draws it as a filled crescent-shaped curve. A new slur takes its side from the
 * start chord's track placement and stem direction. fromJson also adds the slur to the slur lists
 * of both chords. draw works relative to the measure being drawn and takes the chord being
 * painted, which selects the half to draw when spansMeasures is set.
 */
package com.fensanex.NotationPad.tie;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.data.DrawState;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//Slur
public class Tie {

	public static ArrayList<Tie> instances = new ArrayList<Tie>();
	public static Note lastChord;
	public static int counter = 1;
	
	public int order = 0;
	
	public Note startChord;
	public Note endChord;
	public boolean spansMeasures = false;
	public Direction direction = Direction.DOWN;
	
	public Tie(Note start, Note end) {
		this.startChord = start;
		this.endChord = end;
		
		updateDirection();
	}
	
	/**
	 * Both chords are looked up through the score's measure, staff and track lists. The two ends
	 * share the staff and track indices, so only the measure and chord indices differ. All keys
	 * are read before any list is touched, so a missing key adds nothing.
	 */
	public static void fromJson(Score2 score, JSONObject json) {
		try {
			int leftMeasureIndex = json.getInt("leftMeasureIndex");
			int staffIndex = json.getInt("staffIndex");
			int trackIndex = json.getInt("trackIndex");
			int leftChordIndex = json.getInt("leftChordIndex");
			
			Note start = score.measures.get(leftMeasureIndex).staffs.get(staffIndex).tracks.get(trackIndex).chords.get(leftChordIndex);
			
			int rightMeasureIndex = json.getInt("rightMeasureIndex");
			int rightChordIndex = json.getInt("rightChordIndex");
			
			Note end = score.measures.get(rightMeasureIndex).staffs.get(staffIndex).tracks.get(trackIndex).chords.get(rightChordIndex);
			
			Tie slur = new Tie(start, end);
			// A chord's slur list may be null, so it is created on first use.
			if (start.slurs == null) {
				start.slurs = new ArrayList<Tie>();
			}
			start.slurs.add(slur);
			if (end.slurs == null) {
				end.slurs = new ArrayList<Tie>();
			}
			end.slurs.add(slur);
		} catch (JSONException e) {
		}
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			// These keys mirror the ones fromJson reads. Staff and track indices come from the
			// start chord only, because fromJson applies them to both ends.
			json.put("leftChordIndex", startChord.staff.chords.indexOf(startChord))
			.put("rightChordIndex", endChord.staff.chords.indexOf(endChord))
			.put("leftMeasureIndex", startChord.measure.piece.measures.indexOf(startChord.measure))
			.put("rightMeasureIndex", endChord.measure.piece.measures.indexOf(endChord.measure))
			.put("staffIndex", startChord.measure.staffs.indexOf(startChord.staff.staff))
			.put("trackIndex", startChord.staff.staff.tracks.indexOf(startChord.staff));
			
		} catch (JSONException e) {
		}
		
		return json;
	}
	
	/**
	 * A track placed UPPER always curves up and one placed LOWER always curves down. Otherwise the
	 * slur sits opposite the stem, and a stem direction that is neither UP nor DOWN keeps the
	 * previous value, DOWN by default.
	 */
	public void updateDirection() {
		switch (startChord.staff.placement) {
		case DEFAULT:
			if (startChord.stemDirection == Direction.UP) {
				direction = Direction.DOWN;
			} else if(startChord.stemDirection == Direction.DOWN) {
				direction = Direction.UP;
			}
			break;
		case UPPER:
			direction = Direction.UP;
			break;
		case LOWER:
			direction = Direction.DOWN;
			break;
		}
	}

	public void draw(Canvas canvas, float _y, Note note, Paint paint) {
		
		PointF leftPoint = new PointF(0, 0);
		PointF rightPoint = new PointF(0, 0);
		
		// When split, each half is drawn for its own chord. The start half runs to one staff space
		// past its system's right edge, and the end half starts one staff space before the first
		// measure of the end chord's system. Both halves are made relative by subtracting the
		// current measure's origin.
		if (spansMeasures) {
			if (note == startChord) {
				leftPoint.x = startChord.xOffset + Score.staffSpace / 2 + 3;
				DrawState state = startChord.measure.piece.systemOf(startChord.measure);
				rightPoint.x = state.position.x + state.width - startChord.measure.origin.x + Score.staffSpace;
			} else {
				DrawState state0 = startChord.measure.piece.systemOf(endChord.measure);
				leftPoint.x = startChord.measure.piece.measures.get(state0.firstMeasure).origin.x - endChord.measure.origin.x - Score.staffSpace;
				rightPoint.x = endChord.xOffset + Score.staffSpace / 2  + 3;
			}
		} else {
			leftPoint.x = startChord.xOffset + Score.staffSpace / 2 + 3;
			if (startChord.measure == endChord.measure) {
				rightPoint.x = endChord.xOffset + Score.staffSpace / 2 + 3;
			} else {
				// add up the widths of the measures between the two chords
				float accWidth = startChord.measure.width;
				int count = 1;
				// Walks forward from the start measure, adding each measure's width until the end
				// chord's measure is reached. For example, a start measure 200 wide, one 180-wide
				// measure between them and an end xOffset of 30 give a right end at 30 +
				// staffSpace/2 + 380 + 3.
				while(true) {
					if (startChord.measure.piece.measures.get(startChord.measure.piece.measures.indexOf(startChord.measure) + count) != endChord.measure) {
						accWidth += startChord.measure.piece.measures.get(startChord.measure.piece.measures.indexOf(startChord.measure) + count).width;
						count++;
					} else {
						rightPoint.x = endChord.xOffset + Score.staffSpace / 2 + accWidth + 3;
						break;
					}
				}
			}
		}
		
		if (direction == Direction.UP) {
			// An upward slur sits half a staff space above each chord's last note, and a downward
			// one sits a staff space and a half below each chord's first note.
			leftPoint.y = _y + startChord.notes.get(startChord.notes.size() - 1).y - Score.staffSpace / 2;
			rightPoint.y = _y + endChord.notes.get(endChord.notes.size() - 1).y - Score.staffSpace / 2;
		} else if (direction == Direction.DOWN) {
			leftPoint.y = _y + startChord.notes.get(0).y + Score.staffSpace * 3 / 2;
			rightPoint.y = _y + endChord.notes.get(0).y + Score.staffSpace * 3 / 2;
		}
		
		PointF center = new PointF(leftPoint.x, leftPoint.y);
		float width = (float) Math.sqrt((leftPoint.x - rightPoint.x) * (leftPoint.x - rightPoint.x) + (leftPoint.y - rightPoint.y) * (leftPoint.y - rightPoint.y));
		// The arc is built flat from the left point and then rotated by the slope angle. For
		// example, left (10, 20) and right (40, 60) give a width of 50 and an angle of
		// atan(40/30), about 53.13 degrees.
		double rotation = (float) Math.atan((rightPoint.y - leftPoint.y) / (rightPoint.x - leftPoint.x));
		
		PointF leftAnchor = new PointF(0, 0);
		PointF rightAnchor = new PointF(width, 0);
		PointF outControl1, inControl1;
		PointF outControl2, inControl2;
		
		if (direction == Direction.UP) {
			// The control points at one and two thirds of the width bulge 12 units outward, and
			// the return curve's points sit 3 units closer, so the filled area between the two
			// curves is a thin crescent.
			outControl1 = new PointF(leftAnchor.x + width / 3, -12);
			outControl2 = new PointF(leftAnchor.x + width / 3 * 2, -12);
			inControl2 = new PointF(outControl2.x, outControl2.y + 3);
			inControl1 = new PointF(outControl1.x, outControl1.y + 3);
		} else {
			outControl1 = new PointF(leftAnchor.x + width / 3, 12);
			outControl2 = new PointF(leftAnchor.x + width / 3 * 2, 12);
			inControl2 = new PointF(outControl2.x, outControl2.y - 3);
			inControl1 = new PointF(outControl1.x, outControl1.y - 3);
		}
		
		// draw the arc horizontally, rotated into place around its left end
		canvas.save();
		canvas.translate(center.x, center.y);
		canvas.rotate((float) (180 * rotation / Math.PI));
		
		Path arc = new Path();
		arc.moveTo(leftAnchor.x, leftAnchor.y);
		arc.cubicTo(outControl1.x, outControl1.y, outControl2.x, outControl2.y, rightAnchor.x, rightAnchor.y);
		arc.cubicTo(inControl2.x, inControl2.y, inControl1.x, inControl1.y, leftAnchor.x, leftAnchor.y);
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(arc, paint);
		canvas.restore();
	}
}
