/*
 * Builds a quarter note's JSON record, MusicXML element and on-screen glyph. toJson adds the
 * quarter-note type code to the superclass's JSON. toMusicXml appends duration, tie, voice, dot,
 * accidental, stem, staff, notations and lyric children to the element from the superclass. draw
 * paints a solid tilted head and ledger lines before calling the superclass draw. Per-chord
 * settings come from the object in measure, and Tie.counter numbers slurs across the whole export,
 * so exporting notes in score order keeps slur starts and stops paired.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.NoteType;
import com.fensanex.NotationPad.ornaments.Arrowhead;
import com.fensanex.NotationPad.ornaments.Chevron;
import com.fensanex.NotationPad.ornaments.Clef;
import com.fensanex.NotationPad.ornaments.Diamond;
import com.fensanex.NotationPad.ornaments.DoubleArrowhead;
import com.fensanex.NotationPad.ornaments.Dot;
import com.fensanex.NotationPad.ornaments.Fermata;
import com.fensanex.NotationPad.ornaments.HorizontalLine;
import com.fensanex.NotationPad.ornaments.Marker;
import com.fensanex.NotationPad.ornaments.Turn;
import com.fensanex.NotationPad.ornaments.TrillMark;
import com.fensanex.NotationPad.ornaments.Wedge;
import com.fensanex.NotationPad.ornaments.Zigzag;
import com.fensanex.NotationPad.ornaments.ZigzagBar;
import com.fensanex.NotationPad.tie.Tie;

public class QuarterNote extends Note {

    public QuarterNote() {
        super();
    }

    public QuarterNote(com.fensanex.NotationPad.beam.Note other) {
        super(other);
    }

    @Override
    public JSONObject toJson() {
        // A JSONException from put is ignored, leaving the superclass JSON without a "type" entry.
        JSONObject js = super.toJson();
        try {
            js.put("type", NoteType.NoteQuarter.getCode());
        } catch (JSONException e) {
            // skip
        }
        return js;
    }

    /**
     * MusicXML requires its children in a fixed order, and the order of addContent calls below
     * follows it. div is divisions per quarter note, which is also this note's undotted length.
     */
    @Override
    public Element toMusicXml(int div, int voiceNum, int staffNum, boolean firstOfSimultaneousNotes) {
        Element el = super.toMusicXml(div, voiceNum, staffNum, firstOfSimultaneousNotes);
        // One dot multiplies the length by 1.5 and two dots by 1.75. Other dotCount values keep
        // the plain length.
        float ratio = 1;
        if (this.measure.dotCount == 1) {
            ratio = 1.5F;
        } else if (this.measure.dotCount == 2) {
            ratio = 1.75F;
        }
        // Every tuplet is exported as three-in-the-time-of-two, matching the fixed 3 and 2 written
        // in time-modification below.
        if (this.measure.tuplet != null) {
            ratio *= 2F / 3F;
        }
        // The duration is ratio * div with any fraction dropped. For example, div 4 with two dots
        // gives 1.75 * 4 = 7, while div 2 in a triplet gives 2/3 * 2 ≈ 1.33, written as 1.
        el.addContent(new Element("duration").setText(String.valueOf(new Float(ratio * div).intValue())));

        // ties[0] marks a tie arriving from the previous note and ties[1] one leaving to the next.
        // Both the tie element here and the tied notation below depend on these slots.
        if (this.measure.ties != null) {
            if (this.measure.ties[0] != null)
                el.addContent(new Element("tie").setAttribute("type", "stop"));
            if (this.measure.ties[1] != null)
                el.addContent(new Element("tie").setAttribute("type", "start"));
        }
        // Zero-based voice and staff indexes are shifted to MusicXML's one-based numbering.
        el.addContent(new Element("voice").setText(String.valueOf(voiceNum+1)));
        el.addContent(new Element("type").setText("quarter"));
        if (this.measure.dotCount == 1) {
            el.addContent(new Element("dot"));
        } else if (this.measure.dotCount == 2) {
            el.addContent(new Element("dot"));
            el.addContent(new Element("dot"));
        }
        // The name is written only when showAccidental is set and accidental is non-null and
        // between -2 and 2.
        if (this.showAccidental && this.accidental != null) {
            String accidentalName = null;
            if (this.accidental == 0) {
                accidentalName = "natural";
            } else if (this.accidental == 1) {
                accidentalName = "sharp";
            } else if (this.accidental == -1) {
                accidentalName = "flat";
            } else if (this.accidental == 2) {
                accidentalName = "double-sharp";
            } else if (this.accidental == -2) {
                accidentalName = "flat-flat";
            }
            if (accidentalName != null)
                el.addContent(new Element("accidental").setText(accidentalName));
        }
        // Later notes of the same simultaneous group skip time modification, stem, ornament and
        // lyric, which the first note carries for all of them. stickY is written as the stem's
        // default-y.
        if (firstOfSimultaneousNotes) {
            if (this.measure.tuplet != null) {
                Element tm = new Element("time-modification");
                tm.addContent(new Element("actual-notes").setText("3"));
                tm.addContent(new Element("normal-notes").setText("2"));
                el.addContent(tm);
            }
            el.addContent(new Element("stem").setText(this.measure.stemDirection == Direction.UP ? "up" : "down").setAttribute("default-y", String.valueOf(this.measure.stickY)));
        }
        el.addContent(new Element("staff").setText(String.valueOf(staffNum+1)));
        // The ornament counts toward creating notations only on the first simultaneous note, since
        // only that note writes it.
        if (this.measure.ties != null
                || this.measure.slurs != null
                || this.measure.tuplet != null
                || (this.measure.ornament != null && firstOfSimultaneousNotes)) {
            Element nt = new Element("notations");
            if (this.measure.ties != null) {
                if (this.measure.ties[0] != null)
                    nt.addContent(new Element("tied").setAttribute("type", "stop"));
                if (this.measure.ties[1] != null)
                    nt.addContent(new Element("tied").setAttribute("type", "start"));
            }
            if (this.measure.slurs != null) {
                // A slur ending on this chord is handled first and continue skips its start check,
                // so a slur that starts and ends on the same chord gets only a stop.
                for (Tie to : this.measure.slurs) {
                    if (to.endChord == this.measure) {
                        List<Attribute> attrs = new ArrayList<Attribute>();
                        // order was set when the slur's start was exported, so the stop pairs with
                        // the number its start used.
                        attrs.add(new Attribute("number", String.valueOf(to.order)));
                        attrs.add(new Attribute("type", "stop"));
                        nt.addContent(new Element("slur").setAttributes(attrs));
                        continue;
                    }
                    // The start takes the shared Tie.counter value, stores it in order for the
                    // later stop, and increments the counter so the next slur start gets a new
                    // number.
                    if (to.startChord == this.measure) {
                        List<Attribute> attrs = new ArrayList<Attribute>();
                        attrs.add(new Attribute("number", String.valueOf(Tie.counter)));
                        attrs.add(new Attribute("type", "start"));
                        nt.addContent(new Element("slur").setAttributes(attrs));
                        to.order = Tie.counter;
                        Tie.counter++;
                    }
                }
            }
            if (this.measure.tuplet != null) {
                // Uses reference equality with the first and last entries of the tuplet's notes.
                // Notes in between, and the second slot of a one-note tuplet, add no tuplet
                // element.
                if (this.measure.tuplet.notes.get(0) == this.measure) {
                    nt.addContent(new Element("tuplet").setAttribute("type", "start"));
                } else if (this.measure.tuplet.notes.get(this.measure.tuplet.notes.size() - 1) == this.measure) {
                    nt.addContent(new Element("tuplet").setAttribute("type", "stop"));
                }
            }
            // The chain tests instanceof in order and the first match wins. Unmatched ornament
            // types produce nothing, so the notations element may end up without an ornament
            // entry.
            if (this.measure.ornament != null && firstOfSimultaneousNotes) {
                Element ornamentEl = null;
                if (this.measure.ornament instanceof Chevron) {
                    ornamentEl = new Element("articulations")
                            .addContent(new Element("accent"));
                } else if (this.measure.ornament instanceof Dot) {
                    ornamentEl = new Element("articulations")
                            .addContent(new Element("staccato"));
                } else if (this.measure.ornament instanceof Diamond) {
                    ornamentEl = new Element("articulations")
                            .addContent(new Element("staccatissimo"));
                } else if (this.measure.ornament instanceof Arrowhead) {
                    ornamentEl = new Element("ornaments")
                            .addContent(new Element("tremolo")
                            .setText("1")
                            .setAttribute("type", "single"));
                } else if (this.measure.ornament instanceof DoubleArrowhead) {
                    ornamentEl = new Element("ornaments")
                            .addContent(new Element("tremolo")
                            .setText("2")
                            .setAttribute("type", "single"));
                } else if (this.measure.ornament instanceof Fermata) {
                    ornamentEl = new Element("fermata");
                } else if (this.measure.ornament instanceof TrillMark) {
                    ornamentEl = new Element("ornaments")
                            .addContent(new Element("trill-mark"));
                } else if (this.measure.ornament instanceof Zigzag) {
                    ornamentEl = new Element("ornaments")
                            .addContent(new Element("mordent"));
                } else if (this.measure.ornament instanceof ZigzagBar) {
                    ornamentEl = new Element("ornaments")
                            .addContent(new Element("inverted-mordent"));
                } else if (this.measure.ornament instanceof Turn) {
                    ornamentEl = new Element("ornaments")
                            .addContent(new Element("turn"));
                } else if (this.measure.ornament instanceof Marker) {
                    ornamentEl = new Element("ornaments")
                            .addContent(new Element("inverted-turn"));
                } else if (this.measure.ornament instanceof HorizontalLine) {
                    ornamentEl = new Element("articulations")
                            .addContent(new Element("tenuto"));
                } else if (this.measure.ornament instanceof Clef) {
                    ornamentEl = new Element("arpeggiate")
                            .setAttribute("direction", "up");
                } else if (this.measure.ornament instanceof Wedge) {
                    ornamentEl = new Element("arpeggiate")
                            .setAttribute("direction", "down");
                }
                if (ornamentEl != null) {
                    nt.addContent(ornamentEl);
                }
            }

            el.addContent(nt);
        }
        // The lyric is attached once per simultaneous group, and only its text is exported.
        if (this.measure.lyrics != null && firstOfSimultaneousNotes) {
            Element lyricEl = new Element("lyric")
                    .addContent(new Element("text").setText(this.measure.lyrics.text));
            el.addContent(lyricEl);
        }
        return el;
    }

    @Override
    public void draw(Canvas canvas, float y, Paint paint) {

        // Saving here and restoring before super.draw keeps the translation local to the head and
        // ledger lines.
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        // Positions the head at the chord's x offset and at this note's y plus the caller's y,
        // shifted down 10 px.
        canvas.translate(measure.xOffset, this.y + y + 10.0F);

        // the note itself: a filled, tilted oval head
        canvas.save();
        // The head's horizontal offsetX and its 45 degree tilt live in an inner save, so ledger
        // lines stay level and unshifted.
        canvas.translate(offsetX, 0);
        canvas.rotate(-45);
        // A filled 20 x 16 oval, unlike the half note's ring, forms the solid head.
        canvas.drawOval(new RectF(0, 0, 20.0F, 16.0F), paint);
        canvas.restore();

        // ledger lines
        float ledgerLineY = -this.y - 10;
        // -this.y - 10 cancels the note's y and the 10 px shift from the translate, so ledger
        // lines are drawn relative to the caller's y.
        this.drawLedgerLines(canvas, ledgerLineY, paint);

        canvas.restore();

        super.draw(canvas, y, paint);

    }

    @Override
    public float getStemOffset() {
        // Three staff spaces, the same stem offset HalfNote uses.
        return Score.staffSpace * 3;
    }
}
