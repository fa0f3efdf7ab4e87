/*
 * Gives the eighth-note form of a note: its JSON type code, its MusicXML note element and its
 * drawn head. Each override calls the matching Note method first and then adds to the result or
 * draws over it, so the base class supplies the shared parts. The MusicXML export reads dots,
 * tuplet, ties, beam, slurs, ornament and lyrics from the measure field and appends children in a
 * fixed order that follows the MusicXML note sequence. Slur numbers come from the static
 * Tie.counter, so the order in which notes are exported affects the numbers written.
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
 * Differs from SixtyFourthNote only in its type code, duration divisor, MusicXML type name, stem
 * offset and flag count.
 */
public class EighthNote extends Note {

    public EighthNote() {
        super();
    }

    /**
     * Hands the chord straight to the base constructor; this class keeps no fields of its own.
     */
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

    /**
     * Extends the element from Note.toMusicXml. divisions is taken as units per quarter note, as
     * in MusicXML. voiceIndex and staffIndex are zero-based, since one is added to each before
     * writing. detailed gates only the time modification, stem, ornaments and lyrics.
     */
    @Override
    public Element toMusicXml(int divisions, int voiceIndex, int staffIndex, boolean detailed) {
        Element note = super.toMusicXml(divisions, voiceIndex, staffIndex, detailed);
        // c scales a plain eighth: 1 undotted, 1.5 for one dot and 1.75 for two; any other
        // dotCount leaves it at 1.
        float c = 1;
        if (measure.dotCount == 1)
            c = 1.5f;
        else if (measure.dotCount == 2)
            c = 1.75f;
        // a triplet note lasts two thirds of its written value
        if (measure.tuplet != null)
            c *= 1f / 1.5f;
        // An eighth is half a quarter, so the value is divided by 2, and the int cast truncates.
        // With divisions 12 a plain note gives 6, one dot gives 9 and a triplet gives 4; with
        // divisions 1 a plain note truncates to 0.
        note.addContent(new Element("duration").setText(String.valueOf((int) (divisions * c / 2f))));
        // ties[0] marks a tie arriving at this note and ties[1] one leaving it. The same pair is
        // written again as tied inside notations, because MusicXML keeps the sounding tie apart
        // from the drawn tied.
        if (measure.ties != null) {
            if (measure.ties[0] != null) {
                note.addContent(new Element("tie").setAttribute("type", "stop"));
            }
            if (measure.ties[1] != null) {
                note.addContent(new Element("tie").setAttribute("type", "start"));
            }
        }
        note.addContent(new Element("voice").setText(String.valueOf(voiceIndex + 1)));
        note.addContent(new Element("type").setText("eighth"));
        // Dot elements match the dotCount cases used for the duration factor, so a count above two
        // gets neither dots nor extra length.
        if (measure.dotCount == 1)
            note.addContent(new Element("dot"));
        else if (measure.dotCount == 2) {
            note.addContent(new Element("dot"));
            note.addContent(new Element("dot"));
        }
        // Accidental values other than -2 through 2 map to no name and write nothing, and nothing
        // is written unless showAccidental is set.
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
            if (measure.tuplet != null) {
                // Always written as 3 in the time of 2, which matches the two-thirds duration
                // factor applied above.
                Element timeModification = new Element("time-modification");
                timeModification.addContent(new Element("actual-notes").setText("3"));
                timeModification.addContent(new Element("normal-notes").setText("2"));
                note.addContent(timeModification);
            }
            // Any stemDirection other than UP is written as down, and stickY is copied unchanged
            // into default-y.
            note.addContent(new Element("stem").setText(measure.stemDirection == Direction.UP ? "up" : "down")
                    .setAttribute("default-y", String.valueOf(measure.stickY)));
        }

        note.addContent(new Element("staff").setText(String.valueOf(staffIndex + 1)));
        if (measure.beam != null) {
            // Position in the beam is found by reference against its first and last notes, so a
            // beam holding only this note reports begin. Only beam level 1 is written.
            if (measure.beam.notes.get(0) == measure) {
                note.addContent(new Element("beam").setText("begin").setAttribute("number", "1"));
            } else if (measure.beam.notes.get(measure.beam.notes.size() - 1) == measure) {
                note.addContent(new Element("beam").setText("end").setAttribute("number", "1"));
            } else {
                note.addContent(new Element("beam").setText("continue").setAttribute("number", "1"));
            }
        }
        // Ornaments count here only in detailed mode, so the outer test agrees with the inner
        // ornament check.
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
                    // The stop test runs first, so a slur whose start and end chord are both this
                    // measure writes only a stop. The stop number is t.order, which is set when
                    // the start chord is exported, so the start must be exported first for the
                    // pair to share a number.
                    if (t.endChord == measure) {
                        ArrayList<Attribute> attributes = new ArrayList<>();
                        attributes.add(new Attribute("number", String.valueOf(t.order)));
                        attributes.add(new Attribute("type", "stop"));
                        notations.addContent(new Element("slur").setAttributes(attributes));
                    } else if (t.startChord == measure) {
                        // slur numbers are handed out in the order the slurs start
                        ArrayList<Attribute> attributes = new ArrayList<>();
                        // Tie.counter is static, so its value carries over between notes and
                        // between calls.
                        attributes.add(new Attribute("number", String.valueOf(Tie.counter)));
                        attributes.add(new Attribute("type", "start"));
                        notations.addContent(new Element("slur").setAttributes(attributes));
                        t.order = Tie.counter;
                        Tie.counter++;
                    }
                }
            }
            if (measure.tuplet != null) {
                // Start and stop go on the first and last tuplet notes by reference; notes in
                // between add no tuplet element.
                if (measure.tuplet.notes.get(0) == measure) {
                    notations.addContent(new Element("tuplet").setAttribute("type", "start"));
                } else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure) {
                    notations.addContent(new Element("tuplet").setAttribute("type", "stop"));
                }
            }
            if (measure.ornament != null && detailed) {
                Element ornament = null;
                // The first matching instanceof wins, and an ornament of any other type adds
                // nothing. Fermata and arpeggiate sit directly under notations, while the rest are
                // wrapped in articulations or ornaments.
                if (measure.ornament instanceof Chevron) {
                    ornament = new Element("articulations").addContent(new Element("accent"));
                } else if (measure.ornament instanceof Dot) {
                    ornament = new Element("articulations").addContent(new Element("staccato"));
                } else if (measure.ornament instanceof Diamond) {
                    ornament = new Element("articulations").addContent(new Element("staccatissimo"));
                } else if (measure.ornament instanceof Arrowhead) {
                    // The tremolo text is the number of strokes: 1 here and 2 for DoubleArrowhead.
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
        // Only a text child is written for the lyric.
        if (measure.lyrics != null && detailed) {
            Element lyric = new Element("lyric");
            lyric.addContent(new Element("text").setText(measure.lyrics.text));
            note.addContent(lyric);
        }
        return note;
    }

    /**
     * Draws the head and ledger lines inside nested save and restore pairs, then leaves the rest
     * to the base draw.
     */
    @Override
    public void draw(Canvas canvas, float offset, Paint paint) {
        // The shared paint keeps FILL after this method returns, including during super.draw.
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        // This outer save is undone before super.draw, so the base drawing starts from the
        // caller's canvas state.
        canvas.translate(measure.xOffset, getY() + offset + 10f);
        canvas.save();
        canvas.translate(offsetX, 0f);
        // The 20 by 16 oval is drawn with its top-left corner at the pivot, so rotating by -45
        // degrees tilts the head about that corner.
        canvas.rotate(-45f);
        canvas.drawOval(new RectF(0, 0, 20f, 16f), paint);
        // Restoring here drops offsetX and the rotation before the ledger lines, so they are drawn
        // in the frame moved only by the outer translate.
        canvas.restore();
        this.drawLedgerLines(canvas, -this.y - 10f, paint);
        canvas.restore();
        super.draw(canvas, offset, paint);
    }

    @Override
    public float getStemOffset() {
        // Grows with Score.staffSpace: with a staff space of 10 the result is 30.
        return Score.staffSpace * 3f;
    }

    @Override
    public int getFlagCount() {
        // An eighth note carries one flag.
        return 1;
    }
}
