/*
 * Lays out and draws a group of staff entries with an optional bracket and the number 3. layout
 * runs in the constructor and sets four fields: a shared direction from the majority of stem
 * directions, whether a bracket is needed, a slope, and an anchor point near the group's
 * horizontal middle. draw only reads those fields, so layout must be called again after the notes
 * change. The anchor follows the outermost stem end, rest or notehead in the chosen direction. The
 * slope tilts the bracket towards a single extreme note that sits at either end of the group.
 */
package com.fensanex.NotationPad.tie;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.notes.HalfNote;
import com.fensanex.NotationPad.notes.QuarterNote;
import com.fensanex.NotationPad.notes.WholeNote;

import java.util.ArrayList;

public class Beam {
    /**
     * Each entry holds one or more notes in its own notes list. The code treats the first of these
     * as the lowest and the last as the highest.
     */
    public ArrayList<Note> notes;
    public Direction direction = Direction.UP;
    // Set when the group holds a rest or a note without a beam, so a bracket is drawn
    public boolean flagged = false;
    /**
     * Bracket tilt in radians, used through Math.tan; positive values make y grow with x. layout
     * recomputes it only when flagged, so otherwise it keeps its last value, which is 0.0 for a
     * new Beam.
     */
    public double slope = 0.0;
    public PointF anchor = new PointF(0, 0);

    public Beam(ArrayList<Note> notes) {
        this.notes = notes;
        layout();
    }

    public void layout() {
        // Direction and flag are reset so that a repeated layout reflects only the current notes.
        direction = Direction.UP;
        flagged = false;
        int up = 0;
        int down = 0;
        for (Note note : notes) {
            if (note.stemDirection == Direction.UP) {
                up++;
            } else if (note.stemDirection == Direction.DOWN) {
                down++;
            }

            if (note.isRest) {
                flagged = true;
            } else {
                if (note.notes.get(0) instanceof QuarterNote ||
                        note.notes.get(0) instanceof HalfNote ||
                        note.notes.get(0) instanceof WholeNote) {
                    flagged = true;
                }
            }
        }

        // A tie keeps UP; for example two up stems and two down stems stay UP.
        if (down > up) {
            direction = Direction.DOWN;
        }

        if (flagged) {
            computeSlope();
        }

        // endX is the midpoint of the first and last xOffset, shifted half a staff space right.
        // For xOffsets 0 and 100 with staffSpace 10 it is 55, and both the anchor and the gap in
        // the bracket sit there.
        float startX = notes.get(0).xOffset;
        float endX = (startX + notes.get(notes.size() - 1).xOffset) / 2f
                + Score.staffSpace / 2f;

        if (direction == Direction.UP) {
            Note primaryNote = notes.get(0);
            // Smaller y is higher on the canvas, so this search keeps the topmost point. That
            // point is a rest's offsetY, an up stem's stickY, or the top note of a down-stemmed
            // chord.
            float lowest = 1000;
            for (Note note : notes) {
                if (note.isRest) {
                    if (note.offsetY < lowest) {
                        lowest = note.offsetY;
                        primaryNote = note;
                    }
                } else {
                    if (note.stemDirection == Direction.UP) {
                        if (note.stickY < lowest) {
                            lowest = note.stickY;
                            primaryNote = note;
                        }
                    } else {
                        if (note.notes.get(note.notes.size() - 1).y < lowest) {
                            lowest = note.notes.get(note.notes.size() - 1).y;
                            primaryNote = note;
                        }
                    }
                }
            }

            // The anchor y is clamped to at most 0, so even a low group's bracket is drawn no
            // lower than y 0.
            if (lowest > 0) {
                lowest = 0;
            }

            // The y is carried along the slope from the primary note to endX, so the sloped line
            // passes through the extreme point. With lowest -20, primary xOffset 10, endX 55 and a
            // 6 degree slope (tan about 0.105), the anchor y is about -20 - 45 * 0.105 = -24.7.
            anchor = new PointF(endX, (float) (lowest
                    + (primaryNote.xOffset - endX)
                    * Math.tan(slope)));
        } else {
            Note primaryNote = notes.get(0);
            // Mirrors the UP search but looks for the largest y. Rests count 3 staff spaces below
            // offsetY, up-stemmed chords count their lowest note plus one staff space, and down
            // stems count their stickY.
            float highest = -1000;

            for (Note note : notes) {
                if (note.isRest) {
                    if (note.offsetY + 3 * Score.staffSpace > highest) {
                        highest = note.offsetY + 3 * Score.staffSpace;
                        primaryNote = note;
                    }
                } else {
                    if (note.stemDirection == Direction.UP) {
                        if (note.notes.get(0).y + Score.staffSpace > highest) {
                            highest = note.notes.get(0).y + Score.staffSpace;
                            primaryNote = note;
                        }
                    } else {
                        if (note.stickY > highest) {
                            highest = note.stickY;
                            primaryNote = note;
                        }
                    }
                }
            }

            // The anchor y is clamped to at least 4 staff spaces, which is 40 when staffSpace is
            // 10.
            if (highest < 4 * Score.staffSpace) {
                highest = 4 * Score.staffSpace;
            }

            anchor = new PointF(endX, (float) (highest + (primaryNote.xOffset - endX)
                    * Math.tan(slope)));
        }
    }

    public void computeSlope() {
        // Rests at the ends are trimmed so the first and last entries compared below are notes.
        // Rests inside the group are skipped by the loop.
        ArrayList<Note> tNotes = trimmedNotes();
        com.fensanex.NotationPad.notes.Note high = null;
        com.fensanex.NotationPad.notes.Note low = null;
        int high_count = 0, low_count= 0;

        for (Note note : tNotes) {
            if (note.isRest) {
            } else {
                com.fensanex.NotationPad.notes.Note tHigh = note.notes.get(note.notes.size() - 1);
                com.fensanex.NotationPad.notes.Note tLow = note.notes.get(0);

                // high tracks the smallest y among each chord's last note, and low tracks the
                // largest y among each chord's first note. The counts record how many entries tie
                // at that extreme, because a shared extreme flattens the bracket.
                if (high == null) {
                    high_count = 1;
                    high = tHigh;
                } else {
                    if (tHigh.y < high.y) {
                        high_count = 1;
                        high = tHigh;
                    } else if (tHigh.y == high.y) {
                        high_count++;
                    }
                }

                if (low == null) {
                    low_count = 1;
                    low = tLow;
                } else {
                    if (tLow.y > low.y) {
                        low_count = 1;
                        low = tLow;
                    } else if (tLow.y == low.y) {
                        low_count++;
                    }
                }
            }
        }


        // Slope of 6 degrees (in radians) towards the extreme note when it sits at either end
        if (high != null && low != null) {
            // Reached only when some entry is a note; if all are rests, slope keeps its earlier
            // value. The entry that owns each extreme note is found through that note's measure
            // field.
            Direction dir = direction;
            if (dir == Direction.UP) {
                if (high_count > 1) {
                    slope = 0.0;
                } else {
                    // The extreme must belong to the first or last trimmed entry. For UP, the
                    // highest note at the start gives a positive slope, at the end a negative one,
                    // and anywhere else a flat one.
                    if (high.measure == tNotes.get(0)) {
                        slope = 0.10471975511965977;
                    } else if (high.measure == tNotes.get(tNotes.size() - 1)) {
                        slope = -0.10471975511965977;
                    } else {
                        slope = 0.0;
                    }
                }
            } else {
                if (low_count > 1) {
                    slope = 0.0;
                } else {
                    if (low.measure == tNotes.get(0)) {
                        slope = -0.10471975511965977;
                    } else if (low.measure == tNotes.get(tNotes.size() - 1)) {
                        slope = 0.10471975511965977;
                    } else {
                        slope = 0.0;
                    }
                }
            }
        }
    }

    /**
     * Returns a new list without the leading and trailing rests and leaves notes unchanged.
     */
    public ArrayList<Note> trimmedNotes() {
        ArrayList<Note> tNotes = new ArrayList<Note>();
        tNotes.addAll(notes);

        // A group of only rests yields an empty list.
        while (!tNotes.isEmpty()) {
            if (tNotes.get(0).isRest) {
                tNotes.remove(0);
            } else {
                break;
            }
        }

        // Trailing rests are dropped from the copy too.
        while (!tNotes.isEmpty()) {
            if (tNotes.get(tNotes.size() - 1).isRest) {
                tNotes.remove(tNotes.size() - 1);
            } else {
                break;
            }
        }

        return tNotes;
    }

    public void draw(Canvas canvas, float yOffset, Paint paint) {
        canvas.save();
        // All y values are relative to the group, and yOffset places the whole drawing vertically
        // on the canvas.
        canvas.translate(0f, yOffset);

        if (flagged) {
            float opening = 6f;
            float beamWidth = 1;
            float startX = notes.get(0).xOffset;
            // The bracket runs from the first entry's x to past the last entry by one staff space
            // plus the 6 px opening.
            float endX = notes.get(notes.size() - 1).xOffset + Score.staffSpace + opening;

            Path path = new Path();
            paint.setStrokeWidth(beamWidth);
            paint.setStyle(Paint.Style.STROKE);

            if (direction == Direction.UP) {
                // Each end has a hook half a staff space long pointing towards the notes. The main
                // line runs one staff space above the anchor, on the sloped line anchor.y + (x -
                // anchor.x) * tan(slope).
                path.moveTo(startX, (float) (anchor.y + (startX - anchor.x)
                        * Math.tan(slope)
                        - Score.staffSpace / 2f));
                path.lineTo(startX, (float) (anchor.y + (startX - anchor.x)
                        * Math.tan(slope)
                        - Score.staffSpace));
                // The line stops 5 px left of the anchor and resumes 15 px right of it, leaving a
                // 20 px gap where the number is drawn.
                path.lineTo(anchor.x - 5, (float) (anchor.y
                        - Score.staffSpace - 5 * Math.tan(slope)));

                path.moveTo(anchor.x + 15, (float) (anchor.y
                        - Score.staffSpace + 15 * Math.tan(slope)));
                path.lineTo(endX, (float) (anchor.y + (endX - anchor.x)
                        * Math.tan(slope)
                        - Score.staffSpace));
                path.lineTo(endX, (float) (anchor.y + (endX - anchor.x)
                        * Math.tan(slope)
                        - Score.staffSpace / 2.0));
            } else {
                // The same shape is mirrored below the anchor for downward groups, with the hooks
                // pointing up.
                path.moveTo(startX, (float) (anchor.y + (startX - anchor.x)
                        * Math.tan(slope)
                        + Score.staffSpace / 2f));
                path.lineTo(startX, (float) (anchor.y + (startX - anchor.x)
                        * Math.tan(slope)
                        + Score.staffSpace));
                path.lineTo(anchor.x - 5, (float) (anchor.y
                        + Score.staffSpace - 5 * Math.tan(slope)));

                path.moveTo(anchor.x + 15, (float) (anchor.y
                        + Score.staffSpace + 15 * Math.tan(slope)));
                path.lineTo(endX, (float) (anchor.y + (endX - anchor.x)
                        * Math.tan(slope)
                        + Score.staffSpace));
                path.lineTo(endX, (float) (anchor.y + (endX - anchor.x)
                        * Math.tan(slope)
                        + Score.staffSpace / 2.0));
            }

            canvas.drawPath(path, paint);
        }

        // The number is drawn whether or not the bracket was. Its baseline is 10 px above the
        // anchor for UP and 25 px below it for DOWN, and it is centred 5 px right of anchor.x,
        // inside the bracket gap.
        PointF cpos;
        if (direction == Direction.UP) {
            cpos = new PointF(anchor.x, anchor.y - 30);
        } else {
            cpos = new PointF(anchor.x, anchor.y + 5);
        }
        String chordString = "3";

        paint.setTextSize(22);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawText(chordString, cpos.x + 5, cpos.y + 20, paint);

        // Undoes the translation made after save, so later drawing on the canvas is not shifted by
        // yOffset.
        canvas.restore();
    }
}
