/*
 * Gives the sixty-fourth-note form of a note: its JSON type code, its MusicXML note element and
 * its drawn head. Each override calls the Note method of the same name first, then appends to or
 * draws over what it produced. The MusicXML export reads duration modifiers, ties, beam, slurs,
 * tuplet, ornament and lyrics from the measure field and writes them in a fixed child order that
 * follows the MusicXML note sequence. Slur start numbers come from the static Tie.counter, which
 * every call advances.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import org.jdom2.Attribute;
import org.jdom2.Element;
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
 * Shares every method body with EighthNote except the type code, the divisor of 16, the type name
 * "64th", a stem offset of 4.5 staff spaces and four flags.
 */
public class SixtyFourthNote extends Note {

    public SixtyFourthNote() {
        super();
    }

    /**
     * Passes the chord to the base constructor and adds no state.
     */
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

    /**
     * Builds on Note.toMusicXml. divisions is read as units per quarter note, and the zero-based
     * voice and staff indexes are written plus one. Only the time modification, stem, ornaments
     * and lyrics depend on detailed.
     */
    @Override
    public Element toMusicXml(int divisions, int voiceIndex, int staffIndex, boolean detailed) {
        Element note = super.toMusicXml(divisions, voiceIndex, staffIndex, detailed);
        // c is the length factor over a plain sixty-fourth: 1.5 for one dot, 1.75 for two and
        // otherwise 1.
        float c = 1;
        if (measure.dotCount == 1)
            c = 1.5f;
        else if (measure.dotCount == 2)
            c = 1.75f;
        // a triplet note lasts two thirds of its written value
        if (measure.tuplet != null)
            c *= 1f / 1.5f;
        // A sixty-fourth is a sixteenth of a quarter, hence the division by 16, and the cast
        // truncates. With divisions 48 a plain note gives 3, one dot gives 4 (4.5 truncated) and a
        // triplet gives 2; any divisions below 16 makes a plain note 0.
        note.addContent(new Element("duration").setText(String.valueOf((int) (divisions * c / 16f))));
        // ties[0] is the tie coming in and ties[1] the one going out; both reappear below as tied
        // notations, because MusicXML separates the sounding tie from the drawn one.
        if (measure.ties != null) {
            if (measure.ties[0] != null) {
                note.addContent(new Element("tie").setAttribute("type", "stop"));
            }
            if (measure.ties[1] != null) {
                note.addContent(new Element("tie").setAttribute("type", "start"));
            }
        }
        note.addContent(new Element("voice").setText(String.valueOf(voiceIndex + 1)));
        note.addContent(new Element("type").setText("64th"));
        // The dot elements follow the same two dotCount cases as the duration factor.
        if (measure.dotCount == 1)
            note.addContent(new Element("dot"));
        else if (measure.dotCount == 2) {
            note.addContent(new Element("dot"));
            note.addContent(new Element("dot"));
        }

        // Only values -2 through 2 have a name; any other accidental value writes no element.
        if (showAccidental) {
            if (accidental != null) {
                String accidentalType = null;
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
                    note.addContent(new Element("accidental").setText(accidentalType));
                }
            }
        }
        if (detailed) {
            // The ratio written is always 3 against 2, matching the two-thirds factor in the
            // duration.
            if (measure.tuplet != null) {
                Element timeModification = new Element("time-modification");
                timeModification.addContent(new Element("actual-notes").setText("3"));
                timeModification.addContent(new Element("normal-notes").setText("2"));
                note.addContent(timeModification);
            }
            // Anything but Direction.UP is exported as down; default-y is stickY as stored.
            note.addContent(new Element("stem").setText(measure.stemDirection == Direction.UP ? "up" : "down")
                    .setAttribute("default-y", String.valueOf(measure.stickY)));
        }

        note.addContent(new Element("staff").setText(String.valueOf(staffIndex + 1)));

        if (measure.beam != null) {
            // First and last are checked by reference in the beam's note list, and a one-note beam
            // reads as begin. Only level 1 is written, although getFlagCount returns 4.
            if (measure.beam.notes.get(0) == measure) {
                note.addContent(new Element("beam").setText("begin").setAttribute("number", "1"));
            } else if (measure.beam.notes.get(measure.beam.notes.size() - 1) == measure) {
                note.addContent(new Element("beam").setText("end").setAttribute("number", "1"));
            } else {
                note.addContent(new Element("beam").setText("continue").setAttribute("number", "1"));
            }
        }
        // The ornament counts only when detailed is set, which matches the inner ornament block.
        if (measure.ties != null || measure.slurs != null
                || measure.tuplet != null || (measure.ornament != null && detailed)) {
            Element notations = new Element("notations");
            if (measure.ties != null) {
                if (measure.ties[0] != null) {
                    notations.addContent(new Element("tied").setAttribute("type", "stop"));
                }
                if (measure.ties[1] != null) {
                    notations.addContent(new Element("tied").setAttribute("type", "start"));
                }
            }
            if (measure.slurs != null) {
                for (Tie t : measure.slurs) {
                    // Checking the end first means a slur that starts and ends on this measure
                    // writes only a stop. t.order is assigned when the start chord is exported, so
                    // the start must be exported before the stop for the two numbers to match.
                    if (t.endChord == measure) {
                        ArrayList<Attribute> attributes = new ArrayList<>();
                        attributes.add(new Attribute("number", String.valueOf(t.order)));
                        attributes.add(new Attribute("type", "stop"));
                        notations.addContent(new Element("slur").setAttributes(attributes));
                    } else if (t.startChord == measure) {
                        // slur numbers are handed out in the order the slurs start
                        ArrayList<Attribute> attributes = new ArrayList<>();
                        // Tie.counter is static, so numbering continues across notes and across
                        // calls.
                        attributes.add(new Attribute("number", String.valueOf(Tie.counter)));
                        attributes.add(new Attribute("type", "start"));
                        notations.addContent(new Element("slur").setAttributes(attributes));
                        t.order = Tie.counter;
                        Tie.counter++;
                    }
                }
            }
            if (measure.tuplet != null) {
                // The first tuplet note gets start and the last gets stop, both by reference;
                // middle notes get neither.
                if (measure.tuplet.notes.get(0) == measure) {
                    notations.addContent(new Element("tuplet").setAttribute("type", "start"));
                } else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure) {
                    notations.addContent(new Element("tuplet").setAttribute("type", "stop"));
                }
            }
            if (measure.ornament != null && detailed) {
                Element ornament = null;
                // The first matching instanceof decides, and ornament types not listed add
                // nothing. Fermata and arpeggiate are placed straight under notations; the others
                // are wrapped in articulations or ornaments.
                if (measure.ornament instanceof Chevron) {
                    ornament = new Element("articulations").addContent(new Element("accent"));
                } else if (measure.ornament instanceof Dot) {
                    ornament = new Element("articulations").addContent(new Element("staccato"));
                } else if (measure.ornament instanceof Diamond) {
                    ornament = new Element("articulations").addContent(new Element("staccatissimo"));
                } else if (measure.ornament instanceof Arrowhead) {
                    // The tremolo text gives the stroke count: 1 for Arrowhead, 2 for
                    // DoubleArrowhead.
                    ornament = new Element("ornaments").addContent(new Element("tremolo")
                            .setText("1").setAttribute("type" , "single"));
                } else if (measure.ornament instanceof DoubleArrowhead) {
                    ornament = new Element("ornaments").addContent(new Element("tremolo")
                            .setText("2").setAttribute("type" , "single"));
                } else if (measure.ornament instanceof Fermata) {
                    ornament = new Element("fermata");
                } else if (measure.ornament instanceof TrillMark) {
                    ornament = new Element("ornaments").addContent(new Element("trill-mark"));
                } else if (measure.ornament instanceof Zigzag) {
                    ornament = new Element("ornaments").addContent(new Element("mordent"));
                } else if (measure.ornament instanceof ZigzagBar) {
                    ornament = new Element("ornaments").addContent(new Element("inverted-mordent"));
                } else if (measure.ornament instanceof Turn) {
                    ornament = new Element("ornaments").addContent(new Element("turn"));
                } else if (measure.ornament instanceof Marker) {
                    ornament = new Element("ornaments").addContent(new Element("inverted-turn"));
                } else if (measure.ornament instanceof HorizontalLine) {
                    ornament = new Element("articulations").addContent(new Element("tenuto"));
                } else if (measure.ornament instanceof Clef) {
                    ornament = new Element("arpeggiate").setAttribute("direction", "up");
                } else if (measure.ornament instanceof Wedge) {
                    ornament = new Element("arpeggiate").setAttribute("direction", "down");
                }
                if (ornament != null) {
                    notations.addContent(ornament);
                }
            }
            note.addContent(notations);
        }
        // The lyric carries just a text child.
        if (measure.lyrics != null && detailed) {
            Element lyric = new Element("lyric");
            lyric.addContent(new Element("text").setText(measure.lyrics.text));
            note.addContent(lyric);
        }
        return note;
    }

    /**
     * Draws the head and ledger lines in nested canvas states, then calls the base draw.
     */
    @Override
    public void draw(Canvas canvas, float offset, Paint paint) {
        // FILL stays set on the passed paint after this call, including for super.draw.
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        // Undone by the restore just before super.draw, so the base drawing sees the caller's
        // canvas state.
        canvas.translate(measure.xOffset, getY() + offset + 10f);
        canvas.save();
        canvas.translate(offsetX, 0f);
        // The oval's top-left corner sits at the pivot, so the -45 degree turn tilts the 20 by 16
        // head about that corner.
        canvas.rotate(-45f);
        canvas.drawOval(new RectF(0, 0, 20f, 16f), paint);
        // Dropping offsetX and the rotation here means the ledger lines use only the outer
        // translation.
        canvas.restore();
        this.drawLedgerLines(canvas, -this.y - 10f, paint);
        canvas.restore();
        super.draw(canvas, offset, paint);
    }

    @Override
    public float getStemOffset() {
        // One and a half times EighthNote's three staff spaces; with a staff space of 10 this is
        // 45.
        return Score.staffSpace * 4.5f;
    }

    @Override
    public int getFlagCount() {
        // A sixty-fourth note carries four flags.
        return 4;
    }
}
