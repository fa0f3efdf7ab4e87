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
 * A note with one flag, exported as a MusicXML "eighth". It shares its head drawing and export
 * layout with SixtyFourthNote.
 */
public class EighthNote extends Note {

    public EighthNote() {
        super();
    }

    public EighthNote(com.fensanex.NotationPad.beam.Note chord) {
        super(chord);
    }

    @Override
    public JSONObject toJson() {
        // put overwrites any "type" set by the base class, so this subclass's code is what gets
        // saved. The empty catch is reached only if put rejects its input, and a non-null key with
        // an int value gives it nothing to reject.
        JSONObject obj = super.toJson();
        try {
            obj.put("type", NoteType.NoteEighth.getCode());
        } catch (JSONException ex) {
        }
        return obj;
    }

    @Override
    public k toMusicXml(int divisions, int voiceIndex, int staffIndex, boolean detailed) {
        k note = super.toMusicXml(divisions, voiceIndex, staffIndex, detailed);
        // A single dot makes c 1.5 and a double dot makes c 1.75. Other dot counts keep c at 1.
        float c = 1;
        if (measure.dotCount == 1)
            c = 1.5f;
        else if (measure.dotCount == 2)
            c = 1.75f;
        // a triplet note lasts two thirds of its written value
        if (measure.tuplet != null)
            c *= 1f / 1.5f;
        // divisions counts per quarter note, and an eighth is half a quarter. With divisions 96
        // this gives 48 plain, 72 with one dot, 84 with two dots and 32 in a triplet. The cast
        // truncates, so divisions 1 yields 0.
        note.a(new k("duration").b(String.valueOf((int) (divisions * c / 2f))));
        // The first slot holds the tie ending here and the second the tie starting here. Either
        // may be null.
        if (measure.ties != null) {
            if (measure.ties[0] != null) {
                note.a(new k("tie").a("type", "stop"));
            }
            if (measure.ties[1] != null) {
                note.a(new k("tie").a("type", "start"));
            }
        }
        note.a(new k("voice").b(String.valueOf(voiceIndex + 1)));
        note.a(new k("type").b("eighth"));
        if (measure.dotCount == 1)
            note.a(new k("dot"));
        else if (measure.dotCount == 2) {
            note.a(new k("dot"));
            note.a(new k("dot"));
        }
        if (showAccidental) {
            if (accidental != null) {
                String accidentalType = null;
                // Values from -2 to 2 are the only ones with a MusicXML accidental name. Other
                // values emit nothing.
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
            // The 3-in-2 ratio written here is the same one the 1/1.5 factor applies to the
            // duration.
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
            // When the beam holds only this note, it is exported as "begin".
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
                    // The stop check runs first, so a slur that starts and ends on this same note
                    // is written only as a stop.
                    if (t.endChord == measure) {
                        ArrayList<a> attributes = new ArrayList<>();
                        attributes.add(new a("number", String.valueOf(t.order)));
                        attributes.add(new a("type", "stop"));
                        notations.a(new k("slur").a(attributes));
                    } else if (t.startChord == measure) {
                        // slur numbers are handed out in the order the slurs start
                        ArrayList<a> attributes = new ArrayList<>();
                        // The static Tie.counter numbers slurs across all notes. The stop reuses
                        // t.order, so this start must be exported before the slur's end chord.
                        attributes.add(new a("number", String.valueOf(Tie.counter)));
                        attributes.add(new a("type", "start"));
                        notations.a(new k("slur").a(attributes));
                        t.order = Tie.counter;
                        Tie.counter++;
                    }
                }
            }
            if (measure.tuplet != null) {
                // Tuplet members between the first and the last add no tuplet element.
                if (measure.tuplet.notes.get(0) == measure) {
                    notations.a(new k("tuplet").a("type", "start"));
                } else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure) {
                    notations.a(new k("tuplet").a("type", "stop"));
                }
            }
            if (measure.ornament != null && detailed) {
                k ornament = null;
                // An ornament class that has no branch adds nothing.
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
        // The nested save keeps the -45 degree rotation on the head alone.
        canvas.save();
        canvas.translate(offsetX, 0f);
        canvas.rotate(-45f);
        // The head is a filled 20 by 16 oval, rotated about its top-left corner.
        canvas.drawOval(new RectF(0, 0, 20f, 16f), paint);
        canvas.restore();
        // Passing -this.y - 10f offsets the this.y and 10f parts of the outer translation when
        // placing the ledger lines.
        this.drawLedgerLines(canvas, -this.y - 10f, paint);
        canvas.restore();
        // super.draw is called after both restores, so it sees the canvas as the caller left it.
        super.draw(canvas, offset, paint);
    }

    @Override
    public float getStemOffset() {
        // The stem is 3 staff spaces long, shorter than the 4.5 spaces a sixty-fourth note uses
        // for its four flags.
        return Score.staffSpace * 3f;
    }

    @Override
    public int getFlagCount() {
        return 1;
    }
}
