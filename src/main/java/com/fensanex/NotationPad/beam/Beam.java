/*
 * Lays out and draws one beam over a group of chords. applyDirection trims rests from both ends
 * and picks a single stem direction from the staff placement and the highest and lowest notes. It
 * then sets a slope and each chord's stickY so the beam passes through the stem end of the extreme
 * chord. draw reads those stickY, stemDirection and slope values. It fills the primary beam, then
 * adds secondary beams and flags level by level, taking each chord's count from its first note's
 * flag count.
 */
package com.fensanex.NotationPad.beam;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class Beam {
	
	/**
	 * Chords in beam order. draw uses index 0 as the start of the beam and the last index as its
	 * end. applyDirection measures every stickY from the xOffset of the anchor chord.
	 */
	public ArrayList<Note> notes = new ArrayList<Note>();
	
	/**
	 * Beam angle in radians, set by applyDirection to 0 or to plus or minus 6 degrees. draw tilts
	 * every flag by tan(slope) so that a 13-unit flag stays parallel to the beam.
	 */
	public double slope = 0;
	
	public Beam() {
		
	}

	/**
	 * Counts only chords that are not rests. For example, two eighths with one rest between them
	 * count as 2.
	 */
	public int countNotes() {
		int count = 0;
		for(Note note : notes) {
			if(!note.isRest) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Fills the primary beam as a band 8 units thick between the first and last chords' stickY
	 * points, shifted by y. The first chord's direction decides the geometry of every segment. Up
	 * stems attach at xOffset + 21 and the band extends down the canvas; down stems attach at
	 * xOffset + 4.5 and it extends up. The list must not be empty, because the first and last
	 * chords are read unconditionally.
	 */
	public void draw(Canvas canvas, float y, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		Note first = this.notes.get(0);
		Note last = this.notes.get(this.notes.size() - 1);
		
		Path p = new Path();
		
		if(first.stemDirection == Direction.UP) {
			p.moveTo(first.xOffset + 21, first.stickY + y);
			p.lineTo(last.xOffset + 21, last.stickY + y);
			p.lineTo(last.xOffset + 21, last.stickY + y + 8);
			p.lineTo(first.xOffset + 21, first.stickY + y + 8);
			p.close();
		}
		else {
			p.moveTo(first.xOffset + 4.5f, first.stickY + y);
			p.lineTo(last.xOffset + 4.5f, last.stickY + y);
			p.lineTo(last.xOffset + 4.5f, last.stickY + y - 8);
			p.lineTo(first.xOffset + 4.5f, first.stickY + y - 8);
		}
		canvas.drawPath(p, paint);
		
		final int count = this.notes.size();
		
		// *** 以下项作为“连接记录”
        ArrayList<Point> connections = new ArrayList<Point>();
        
        // *** 以下项作为“初始化信息”
        ArrayList<Integer> states = new ArrayList<Integer>(); // a reusable state machine
        for(int i = 0; i < count; i++) {
                if(this.notes.get(i).isRest) {
                        // assume a 1-beamed state for rests on the assumption that 
                        // non-beamable rests will be trimmed and that beamable rests
                        // should be on a 1-beamed level anyway.
                        // consequently: state=[1,0]
                        states.add(1);
                }
                else {
                        // ask the note how many flags it has in maximum
                        states.add(this.notes.get(i).notes.get(0).getFlagCount());
                }
        }

        // Level 0 segments lie on the primary beam already filled above. Each further level is
        // drawn 12 units further along, down the canvas for up stems and up the canvas for down
        // stems.
        int beamLevel = 0;
        // Stops at the first level where no chord is still beamed, so with flag counts of zero or
        // more it runs one pass more than the largest count. Example: counts [1,2,2,1] become
        // [0,1,1,0] on level 0 and give run (0,3). They become [-1,0,0,-1] on level 1 and give run
        // (1,2). Then every entry is negative and the loop ends.
        while(true) {
                // reset connections for this level
                connections.clear();
                int lastBeamableNote = -1;
                int firstBeamedNote = -1;
                
                for(int i = 0; i < count; i++) {
                        // transition to the next state and check if still beamed
                        states.set(i, states.get(i) - 1);
                        // An entry of zero or more keeps this chord on the current level, so it
                        // either starts a new run or extends the open one.
                        if(states.get(i) >= 0) {
                                if(firstBeamedNote == -1) {
                                        firstBeamedNote = i;
                                        lastBeamableNote = i;
                                }
                                else {
                                        lastBeamableNote = i;
                                }
                        }
                        else {
                                // A chord that drops out closes any open run. The run is recorded
                                // before both markers reset to -1.
                                if(lastBeamableNote != -1) {
                                        // link up to a new beam
                                        connections.add(new Point(firstBeamedNote, lastBeamableNote));
                                }
                                lastBeamableNote = -1;
                                firstBeamedNote = -1;
                        }
                }
                // A run still open after the last chord reaches the end of the beam and is
                // recorded here.
                if(firstBeamedNote != -1) {
                        connections.add(new Point(firstBeamedNote, lastBeamableNote));
                }
                
                if(connections.isEmpty()) {
                        // nothing more to do
                        break;
                }
                else {
                        for(Point connection : connections) {
                                // Offset for the current level; for example, level 2 lies 24 units
                                // from the primary beam line.
                                float h = (12 * beamLevel);
                                final Path path = new Path();
                                
                                // A run of one chord has no neighbour on this level, so it gets a
                                // 13-unit flag. The flag points back toward the previous chord
                                // when this is the final chord, and forward otherwise.
                                if(connection.x == connection.y) {
                                        //draw flag
                                        if(connection.x == count - 1) {
                                               if(first.stemDirection == Direction.UP) {
                                            	   path.moveTo(this.notes.get(connection.x).xOffset + 21, this.notes.get(connection.x).stickY + y + h);
                                                   // Moving 13 units left shifts y by -tan(slope) * 13
                                                   // to follow the beam. At 6 degrees that shift is
                                                   // about 1.4 units.
                                                   path.lineTo(this.notes.get(connection.x).xOffset + 21 - 13, this.notes.get(connection.x).stickY + y - (float)(Math.tan(this.slope)) * 13 + h);
                                                   path.lineTo(this.notes.get(connection.x).xOffset + 21 - 13, this.notes.get(connection.x).stickY + y - (float)(Math.tan(this.slope)) * 13 + 8 + h);
                                                   path.lineTo(this.notes.get(connection.x).xOffset + 21, this.notes.get(connection.x).stickY + y + 8 + h);
                                                   path.close();
                                                  }
                                          else
                                          {
                                        	  // count - 1 equals connection.x in this branch.
                                        	  path.moveTo(this.notes.get(count - 1).xOffset + 4.5f, this.notes.get(count - 1).stickY + y - h);
                                        	  path.lineTo(this.notes.get(count - 1).xOffset + 4.5f - 13, this.notes.get(count - 1).stickY + y - (float)(Math.tan(this.slope)) * 13 - h);
                                        	  path.lineTo(this.notes.get(count - 1).xOffset + 4.5f - 13, this.notes.get(count - 1).stickY + y - (float)(Math.tan(this.slope)) * 13 - 8 - h);
                                        	  path.lineTo(this.notes.get(count - 1).xOffset + 4.5f, this.notes.get(count - 1).stickY + y - 8 - h);
                                              path.close();
                                          }
                                        canvas.drawPath(path, paint);
                                        } else {
                                                //forward flag
                                                if(first.stemDirection == Direction.UP) {
                                                        path.moveTo(this.notes.get(connection.x).xOffset + 21, this.notes.get(connection.x).stickY + y + h);
                                                        // A forward flag moves right, so its y shift takes
                                                        // the opposite sign of the backward flag's.
                                                        path.lineTo(this.notes.get(connection.x).xOffset + 21 + 13, this.notes.get(connection.x).stickY + y + (float)(Math.tan(this.slope)) * 13 + h);
                                                        path.lineTo(this.notes.get(connection.x).xOffset + 21 + 13, this.notes.get(connection.x).stickY + y + (float)(Math.tan(this.slope)) * 13 + 8 + h);
                                                        path.lineTo(this.notes.get(connection.x).xOffset + 21, this.notes.get(connection.x).stickY + y + 8 + h);
                                                        path.close();
                                                }
                                          else
                                          {
                                                  path.moveTo(this.notes.get(connection.x).xOffset + 4.5f, this.notes.get(connection.x).stickY + y - h);
                                                  path.lineTo(this.notes.get(connection.x).xOffset + 4.5f + 13, this.notes.get(connection.x).stickY + y + (float)(Math.tan(this.slope)) * 13 - h);
                                                  path.lineTo(this.notes.get(connection.x).xOffset + 4.5f + 13, this.notes.get(connection.x).stickY + y + (float)(Math.tan(this.slope)) * 13 - 8 - h);
                                                  path.lineTo(this.notes.get(connection.x).xOffset + 4.5f, this.notes.get(connection.x).stickY + y - 8 - h);
                                                  path.close();
                                          }
                                        canvas.drawPath(path, paint);

                                        }
                                        
                                }
                                else {
                                        // draw connection
                                        if(first.stemDirection == Direction.UP) {
                                        	// Joins the run's first and last chords at their own
                                        	// stickY values, so the segment follows the beam's
                                        	// slope with the same 8-unit thickness.
                                        	path.moveTo(this.notes.get(connection.x).xOffset + 21, this.notes.get(connection.x).stickY + y + h);
                                        	path.lineTo(this.notes.get(connection.y).xOffset + 21, this.notes.get(connection.y).stickY + y + h);
                                        	path.lineTo(this.notes.get(connection.y).xOffset + 21, this.notes.get(connection.y).stickY + y + 8 + h);
                                        	path.lineTo(this.notes.get(connection.x).xOffset + 21, this.notes.get(connection.x).stickY + y + 8 + h);
                                                path.close();
                                        }
                                        else
                                          {
                                        	  path.moveTo(this.notes.get(connection.x).xOffset + 4.5f, this.notes.get(connection.x).stickY + y - h);
                                        	  path.lineTo(this.notes.get(connection.y).xOffset + 4.5f, this.notes.get(connection.y).stickY + y - h);
                                        	  path.lineTo(this.notes.get(connection.y).xOffset + 4.5f, this.notes.get(connection.y).stickY + y - 8 - h);
                                        	  path.lineTo(this.notes.get(connection.x).xOffset + 4.5f, this.notes.get(connection.x).stickY + y - 8 - h);
                                        	  path.close();
                                          }
                                        canvas.drawPath(path, paint);
                                }
                        }
                }
                ++beamLevel;
        }
	}
	
	/**
	 * Must run before draw, which reads the stickY, slope and stemDirection values set here. Rests
	 * are trimmed first so that end rests neither count as extremes nor decide the slope.
	 */
	public void applyDirection() {
		this.trimRests();

		// top is the highest note, the one with the smallest y, taken from each chord's last
		// entry. topCount counts the chords that tie at that y, and any tie later forces a flat
		// beam.
		com.fensanex.NotationPad.notes.Note top = null;
		com.fensanex.NotationPad.notes.Note bottom = null;
		int topCount = 0;
		int bottomCount = 0;
		for(Note note : this.notes) {
			com.fensanex.NotationPad.notes.Note low;
			if(!note.isRest) {
				com.fensanex.NotationPad.notes.Note high = note.notes.get(note.notes.size() - 1);
				if(top == null) {
					topCount = 1;
					top = high;
				}
				else if(high.y < top.y) {
					topCount = 1;
					top = high;
				}
				else if(high.y == top.y) {
					topCount++;
				}
				
				// bottom is the lowest note, the one with the largest y, taken from each chord's
				// first entry. When this chord does not replace bottom, low is set back to the
				// current bottom, so the assignment after the branch either keeps or updates it.
				low = note.notes.get(0);
				if(bottom == null) {
					bottomCount = 1;
				}
				else if(low.y > bottom.y) {
					bottomCount = 1;
				}
				else if(low.y == bottom.y) {
					bottomCount++;
					low = bottom;
				}
				else {
					low = bottom;
				}
			}
			else {
				low = bottom;
			}
			
			bottom = low;
		}
		
		// No sounding chord remains, which includes a list emptied by trimming, so no direction,
		// stickY or slope is set.
		if(top == null) {
			return;
		}
		
		Direction dir;
		if(this.notes.get(0).staff.placement == Placement.DEFAULT) {
			// Picks UP when the two extreme y values together reach 3 staff spaces. For example, a
			// top at 0.5 and a bottom at 2 staff spaces sum to 2.5, which gives DOWN.
			if(bottom.y + top.y - 3.0f * Score.staffSpace >= 0) {
				dir = Direction.UP;
			}
			else {
				dir = Direction.DOWN;
			}
		}
		else if(this.notes.get(0).staff.placement == Placement.UPPER) {
			dir = Direction.UP;
		}
		else {
			dir = Direction.DOWN;
		}
		
		for(Note note : this.notes) {
			if(!note.isRest) {
				note.applyStemDirection(dir);
			}
			else {
				// With DEFAULT placement, rests get the DEFAULT direction rather than the beam's
				// direction.
				if(this.notes.get(0).staff.placement == Placement.DEFAULT) {
					note.applyStemDirection(Direction.DEFAULT);
				}
				else {
					note.applyStemDirection(dir);
				}
			}
		}
		
		// A single highest chord at the first position gets a positive slope, so stickY grows to
		// its right. At the last position the slope is negative, so stickY grows to its left. Ties
		// or a middle extreme give a flat beam.
		if(dir == Direction.UP) {
			if(topCount > 1) {
				this.slope = 0;
			}
			else if(top.measure == this.notes.get(0)) {
				this.slope = 6 * Math.PI / 180;
			}
			else if(top.measure == this.notes.get(this.notes.size() - 1)){
				this.slope = -6 * Math.PI / 180;
			}
			else {
				this.slope = 0;
			}
			// The anchor's stickY is its highest note's y minus that note's stem offset. Every
			// chord then lies on a line through the anchor; at 6 degrees, a chord 100 units
			// further right gets about 10.5 more.
			top.measure.stickY = top.measure.notes.get(top.measure.notes.size() - 1).y - top.getStemOffset();
			for(Note note : notes) {
				note.stickY = (note.xOffset - top.measure.xOffset) * (float)(Math.tan(this.slope)) + top.measure.stickY;
			}
		}
		else {
			// Mirrors the UP rules around the single lowest chord, with the slope signs reversed.
			if(bottomCount > 1) {
				this.slope = 0;
			}
			else if(bottom.measure == this.notes.get(0)) {
				this.slope = -6 * Math.PI / 180;
			}
			else if(bottom.measure == this.notes.get(this.notes.size() - 1)){
				this.slope = 6 * Math.PI / 180;
			}
			else {
				this.slope = 0;
			}
			// The anchor sits one staff space plus the stem offset below the lowest note. Other
			// chords follow the same line rule as for UP.
			bottom.measure.stickY = bottom.measure.notes.get(0).y + Score.staffSpace + bottom.getStemOffset();
			for(Note note : notes) {
				note.stickY = (note.xOffset - bottom.measure.xOffset) * (float)(Math.tan(this.slope)) + bottom.measure.stickY;
			}
		}
	}

	/**
	 * Drops rests at either end and clears their beam link, so only rests between sounding chords
	 * stay in the beam. A beam made only of rests ends up empty.
	 */
	public void trimRests() {
		// Leading rests
		while(!this.notes.isEmpty()) {
			Note note = this.notes.get(0);
			if(!note.isRest) {
				break;
			}
			note.beam = null;
			this.notes.remove(0);
		}
		
		// Trailing rests
		while(!this.notes.isEmpty()) {
			Note note = this.notes.get(this.notes.size() - 1);
			if(!note.isRest) {
				break;
			}
			note.beam = null;
			this.notes.remove(this.notes.size() - 1);
		}
	}
}
