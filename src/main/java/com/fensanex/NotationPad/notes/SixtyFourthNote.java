package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import org.a.a;
import org.a.k;
import org.json.JSONException;
import org.json.JSONObject;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.tie.Tie;
import com.fensanex.NotationPad.ornaments.Arrowhead;
import com.fensanex.NotationPad.ornaments.Chevron;
import com.fensanex.NotationPad.ornaments.Clef;
import com.fensanex.NotationPad.ornaments.Diamond;
import com.fensanex.NotationPad.ornaments.Dot;
import com.fensanex.NotationPad.ornaments.DoubleArrowhead;
import com.fensanex.NotationPad.ornaments.Fermata;
import com.fensanex.NotationPad.ornaments.HorizontalLine;
import com.fensanex.NotationPad.ornaments.Marker;
import com.fensanex.NotationPad.ornaments.Turn;
import com.fensanex.NotationPad.ornaments.TrillMark;
import com.fensanex.NotationPad.ornaments.Wedge;
import com.fensanex.NotationPad.ornaments.Zigzag;
import com.fensanex.NotationPad.ornaments.ZigzagBar;
import com.fensanex.NotationPad.data.NoteType;

/**
 * A note with four flags, exported as a MusicXML "64th". Its drawing and export match EighthNote
 * except for the stem length, the flag count, the type name and the divisor in the duration.
 */
public class SixtyFourthNote extends Note {

    public SixtyFourthNote() {
        super();
    }

    public SixtyFourthNote(com.fensanex.NotationPad.beam.Note chord) {
        super(chord);
    }

    @Override
    public JSONObject toJson() {
        // put replaces any "type" the base class wrote, so the saved type is always this
        // subclass's code. The catch stays empty because a non-null key with an int value gives
        // put nothing to reject.
        JSONObject obj = super.toJson();
        try {
            obj.put("type", NoteType.Note64th.getCode());
        } catch (JSONException ex) {
        }
        return obj;
    }

    @Override
    public k toMusicXml(int divisions, int voiceIndex, int staffIndex, boolean detailed) {
        k note = super.toMusicXml(divisions, voiceIndex, staffIndex, detailed);
        // One dot lengthens the note by half, so c becomes 1.5. Two dots add a further quarter, so
        // c becomes 1.75. Any other dot count leaves c at 1.
        float c = 1;
        if (measure.dotCount == 1)
            c = 1.5f;
        else if (measure.dotCount == 2)
            c = 1.75f;
        // a triplet note lasts two thirds of its written value
        if (measure.tuplet != null)
            c *= 1f / 1.5f;
        // divisions is per quarter note, and a 64th is a sixteenth of a quarter. With divisions 96
        // this gives 6 plain, 9 with one dot, 10 with two dots (10.5 truncated) and 4 in a
        // triplet. The int cast truncates, so divisions below 16 give 0.
        note.a(new k("duration").b(String.valueOf((int) (divisions * c / 16f))));
        // ties[0] is the tie arriving at this note (stop) and ties[1] the tie leaving it (start).
        // Either slot may be null.
        if (measure.ties != null) {
            if (measure.ties[0] != null) {
                note.a(new k("tie").a("type", "stop"));
            }
            if (measure.ties[1] != null) {
                note.a(new k("tie").a("type", "start"));
            }
        }
        note.a(new k("voice").b(String.valueOf(voiceIndex + 1)));
        note.a(new k("type").b("64th"));
        if (measure.dotCount == 1)
            note.a(new k("dot"));
        else if (measure.dotCount == 2) {
            note.a(new k("dot"));
            note.a(new k("dot"));
        }

        if (showAccidental) {
            if (accidental != null) {
                String accidentalType = null;
                // Only -2 to 2 map to a MusicXML accidental name. Any other value writes no
                // accidental element.
                if (accidental == 0) {
                    accidentalType = "natural";
                } else if (accidental == 1) {
                    accidentalType = "sharp";
                } else if (accidental == -1) {
                    accidentalType = "flat";
                } else if (accidental == 2) {
                    accidentalType = "double-sharp";
                } else if (accidental == -2) {
                    accidentalType = "flat-flat";
                }
                if (accidentalType != null) {
                    note.a(new k("accidental").b(accidentalType));
                }
            }
        }
        if (detailed) {
            // A tuplet is always written as three in the time of two, which matches the 1/1.5
            // factor applied to the duration.
            if (measure.tuplet != null) {
                k timeModification = new k("time-modification");
                timeModification.a(new k("actual-notes").b("3"));
                timeModification.a(new k("normal-notes").b("2"));
                note.a(timeModification);
            }
            note.a(new k("stem").b(measure.stemDirection == Direction.UP ? "up" : "down")
                    .a("default-y", String.valueOf(measure.stickY)));
        }

        note.a(new k("staff").b(String.valueOf(staffIndex + 1)));

        if (measure.beam != null) {
            // A beam holding only this note is marked "begin", because the first check wins.
            if (measure.beam.notes.get(0) == measure) {
                note.a(new k("beam").b("begin").a("number", "1"));
            } else if (measure.beam.notes.get(measure.beam.notes.size() - 1) == measure) {
                note.a(new k("beam").b("end").a("number", "1"));
            } else {
                note.a(new k("beam").b("continue").a("number", "1"));
            }
        }
        if (measure.ties != null || measure.slurs != null
                || measure.tuplet != null || (measure.ornament != null && detailed)) {
            k notations = new k("notations");
            if (measure.ties != null) {
                if (measure.ties[0] != null) {
                    notations.a(new k("tied").a("type", "stop"));
                }
                if (measure.ties[1] != null) {
                    notations.a(new k("tied").a("type", "start"));
                }
            }
            if (measure.slurs != null) {
                for (Tie t : measure.slurs) {
                    // A slur that both starts and ends on this note is written only as a stop,
                    // because the end check runs first.
                    if (t.endChord == measure) {
                        ArrayList<a> attributes = new ArrayList<>();
                        attributes.add(new a("number", String.valueOf(t.order)));
                        attributes.add(new a("type", "stop"));
                        notations.a(new k("slur").a(attributes));
                    } else if (t.startChord == measure) {
                        // slur numbers are handed out in the order the slurs start
                        ArrayList<a> attributes = new ArrayList<>();
                        // Tie.counter is static and shared by every note. The start chord must
                        // therefore be exported before the end chord, so that t.order holds the
                        // number the stop reuses.
                        attributes.add(new a("number", String.valueOf(Tie.counter)));
                        attributes.add(new a("type", "start"));
                        notations.a(new k("slur").a(attributes));
                        t.order = Tie.counter;
                        Tie.counter++;
                    }
                }
            }
            if (measure.tuplet != null) {
                // Notes inside a tuplet, neither first nor last, get no tuplet element.
                if (measure.tuplet.notes.get(0) == measure) {
                    notations.a(new k("tuplet").a("type", "start"));
                } else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure) {
                    notations.a(new k("tuplet").a("type", "stop"));
                }
            }
            if (measure.ornament != null && detailed) {
                k ornament = null;
                // An ornament type without a branch here adds nothing to notations.
                if (measure.ornament instanceof Chevron) {
                    ornament = new k("articulations").a(new k("accent"));
                } else if (measure.ornament instanceof Dot) {
                    ornament = new k("articulations").a(new k("staccato"));
                } else if (measure.ornament instanceof Diamond) {
                    ornament = new k("articulations").a(new k("staccatissimo"));
                } else if (measure.ornament instanceof Arrowhead) {
                    ornament = new k("ornaments").a(new k("tremolo")
                            .b("1").a("type" , "single"));
                } else if (measure.ornament instanceof DoubleArrowhead) {
                    ornament = new k("ornaments").a(new k("tremolo")
                            .b("2").a("type" , "single"));
                } else if (measure.ornament instanceof Fermata) {
                    ornament = new k("fermata");
                } else if (measure.ornament instanceof TrillMark) {
                    ornament = new k("ornaments").a(new k("trill-mark"));
                } else if (measure.ornament instanceof Zigzag) {
                    ornament = new k("ornaments").a(new k("mordent"));
                } else if (measure.ornament instanceof ZigzagBar) {
                    ornament = new k("ornaments").a(new k("inverted-mordent"));
                } else if (measure.ornament instanceof Turn) {
                    ornament = new k("ornaments").a(new k("turn"));
                } else if (measure.ornament instanceof Marker) {
                    ornament = new k("ornaments").a(new k("inverted-turn"));
                } else if (measure.ornament instanceof HorizontalLine) {
                    ornament = new k("articulations").a(new k("tenuto"));
                } else if (measure.ornament instanceof Clef) {
                    ornament = new k("arpeggiate").a("direction", "up");
                } else if (measure.ornament instanceof Wedge) {
                    ornament = new k("arpeggiate").a("direction", "down");
                }
                if (ornament != null) {
                    notations.a(ornament);
                }
            }
            note.a(notations);
        }
        if (measure.lyrics != null && detailed) {
            k lyric = new k("lyric");
            lyric.a(new k("text").b(measure.lyrics.text));
            note.a(lyric);
        }
        return note;
    }

    @Override
    public void draw(Canvas canvas, float offset, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(measure.xOffset, getY() + offset + 10f);
        // The inner save confines the -45 degree rotation to the head, so the ledger lines are
        // drawn unrotated.
        canvas.save();
        canvas.translate(offsetX, 0f);
        canvas.rotate(-45f);
        // A 20 by 16 oval, tilted about its top-left corner, forms the filled note head.
        canvas.drawOval(new RectF(0, 0, 20f, 16f), paint);
        canvas.restore();
        // The argument cancels the this.y and 10f parts of the outer translation for the ledger
        // lines.
        this.drawLedgerLines(canvas, -this.y - 10f, paint);
        canvas.restore();
        // The base drawing runs after both restores, so it starts from the caller's canvas state.
        super.draw(canvas, offset, paint);
    }

    @Override
    public float getStemOffset() {
        // Four flags need a longer stem: 4.5 staff spaces here, against 3 for an eighth note.
        return Score.staffSpace * 4.5f;
    }

    @Override
    public int getFlagCount() {
        return 4;
    }
}
