/*
 * Represents a sixteenth note. It tags its JSON with the sixteenth type code, writes a MusicXML
 * note element and paints a filled, tilted oval head. toMusicXml starts from the parent's element
 * and appends children in a fixed order: duration, tie, voice, type, dots, accidental, optional
 * time-modification and stem, staff, beam, notations and lyric. Every value is read from the
 * linked measure object. Slur numbers come from the static Tie.counter, which every export in the
 * process shares, so a slur's start note must be exported before its end note.
 */
package com.fensanex.NotationPad.notes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import com.fensanex.NotationPad.tie.Tie;
import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Score;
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

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSixteenth extends Note {

    public NoteSixteenth() {
        super();
    }

    public NoteSixteenth(com.fensanex.NotationPad.beam.Note note) {
        super(note);
    }

    /**
     * Reuses the parent's JSON and overwrites its "type" key with the sixteenth code, since
     * JSONObject.put replaces an existing value; a JSONException is swallowed, so the parent's
     * object is returned either way.
     */
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("type", NoteType.Note16th.getCode());
        } catch (JSONException e) {
            // will never happen
        }
        return json;
    }

    @Override
    public Element toMusicXml(int divisions, int voice, int staff, boolean advanced) {
        Element xml = super.toMusicXml(divisions, voice, staff, advanced);

        // The duration multiplier starts at 1 and becomes 1.5 for one dot or 1.75 for two; any
        // other dot count leaves it at 1.
        float factor = 1f;
        if (measure.dotCount == 1) {
            factor = 1.5f;
        } else if (measure.dotCount == 2){
            factor = 1.75f;
        }
        // A tuplet scales the multiplier by 2/3, matching the 3-in-the-time-of-2 time-modification
        // written below in advanced mode.
        if (measure.tuplet != null) {
            factor *= 2f / 3f;
        }
        // A sixteenth is a quarter of a quarter note, so divisions (ticks per quarter) is divided
        // by 4 and then truncated. With divisions 12, a plain note gives 3, a tuplet note 3 × 2/3
        // = 2, and a dotted note 4.5, which is written as 4.
        int ticks = (int)(factor * (float)divisions / 4f);
        xml.addContent(new Element("duration").setText(String.valueOf(ticks)));

        // Slot 0 of ties marks a tie ending here and slot 1 one starting here; stop is written
        // before start, and the same pair is repeated as tied elements under notations.
        if (measure.ties != null) {
            if (measure.ties[0] != null) {
                xml.addContent(new Element("tie").setAttribute("type", "stop"));
            }
            if (measure.ties[1] != null) {
                xml.addContent(new Element("tie").setAttribute("type", "start"));
            }
        }

        // Voice and staff arrive zero-based and are written one-based.
        xml.addContent(new Element("voice").setText(String.valueOf(voice + 1)));
        xml.addContent(new Element("type").setText("16th"));

        if (measure.dotCount == 1) {
            xml.addContent(new Element("dot"));
        } else if (measure.dotCount == 2) {
            xml.addContent(new Element("dot"));
            xml.addContent(new Element("dot"));
        }

        // accidental is compared with null, so it is a boxed number. 0 maps to natural, ±1 to
        // sharp or flat and ±2 to double-sharp or flat-flat; any other value writes no accidental
        // element.
        if (showAccidental && accidental != null) {
            String text = null;
            if (accidental == 0) {
                text = "natural";
            } else if (accidental == 1) {
                text = "sharp";
            } else if (accidental == -1) {
                text = "flat";
            } else if (accidental == 2) {
                text = "double-sharp";
            } else if (accidental == -2) {
                text = "flat-flat";
            }
            if (text != null) {
                xml.addContent(new Element("accidental").setText(text));
            }
        }

        // Tuplet time-modification and stem data are written only in advanced mode; the stem
        // carries the direction and measure.stickY as default-y.
        if (advanced) {
            if (measure.tuplet != null) {
                Element xmlTimeMdf = new Element("time-modification");
                xmlTimeMdf.addContent(new Element("actual-notes").setText("3"));
                xmlTimeMdf.addContent(new Element("normal-notes").setText("2"));
                xml.addContent(xmlTimeMdf);
            }
            xml.addContent(new Element("stem").setText(measure.stemDirection == Direction.UP ? "up" : "down").
                    setAttribute("default-y", String.valueOf(measure.stickY)));
        }

        xml.addContent(new Element("staff").setText(String.valueOf(staff + 1)));

        // The beam mark depends on this note's place in the beam's note list, compared by
        // identity: first gives begin, last gives end, and anything between gives continue. A
        // one-note beam is first, so it gets only begin.
        if (measure.beam != null) {
            if (measure.beam.notes.get(0) == measure) {
                xml.addContent(new Element("beam").setText("begin").setAttribute("number", "1"));
            } else if (measure.beam.notes.get(measure.beam.notes.size() - 1) == measure) {
                xml.addContent(new Element("beam").setText("end").setAttribute("number", "1"));
            } else {
                xml.addContent(new Element("beam").setText("continue").setAttribute("number", "1"));
            }
        }

        // Ornaments open and enter notations only in advanced mode, also when a tie, slur or
        // tuplet opens the block.
        if ((measure.ties != null) || (measure.slurs != null) || (measure.tuplet != null)
                || (measure.ornament != null && advanced)) {
            Element xmlNotations = new Element("notations");
            if (measure.ties != null) {
                if (measure.ties[0] != null) {
                    xmlNotations.addContent(new Element("tied").setAttribute("type", "stop"));
                }
                if (measure.ties[1] != null) {
                    xmlNotations.addContent(new Element("tied").setAttribute("type", "start"));
                }
            }
            // A slur ending here is checked before one starting here, so the stop reuses the
            // number its start stored in tie.order; that number is set only if the start note was
            // exported earlier.
            if (measure.slurs != null) {
                for (Tie tie: measure.slurs) {
                    if (tie.endChord == measure) {
                        ArrayList<Attribute> attrs = new ArrayList<>();
                        attrs.add(new Attribute("number", String.valueOf(tie.order)));
                        attrs.add(new Attribute("type", "stop"));
                        xmlNotations.addContent(new Element("slur").setAttributes(attrs));
                    } else if (tie.startChord == measure) {
                        ArrayList<Attribute> attrs = new ArrayList<>();
                        attrs.add(new Attribute("number", String.valueOf(Tie.counter)));
                        attrs.add(new Attribute("type", "start"));
                        xmlNotations.addContent(new Element("slur").setAttributes(attrs));
                        tie.order = Tie.counter;
                        Tie.counter++;
                    }
                }
            }
            // Only the first and last notes of a tuplet write a tuplet mark; notes between them
            // write none.
            if (measure.tuplet != null) {
                if (measure.tuplet.notes.get(0) == measure) {
                    xmlNotations.addContent(new Element("tuplet").setAttribute("type", "start"));
                } else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure) {
                    xmlNotations.addContent(new Element("tuplet").setAttribute("type", "stop"));
                }
            }
            // Each ornament class maps to one MusicXML element, some wrapped in articulations or
            // ornaments. An ornament of any other class adds nothing, though the notations block
            // is still written.
            if (measure.ornament != null && advanced) {
                Element xmlOrnament = null;
                if (measure.ornament instanceof Chevron) {
                    xmlOrnament = new Element("articulations").addContent(new Element("accent"));
                } else if (measure.ornament instanceof Dot) {
                    xmlOrnament = new Element("articulations").addContent(new Element("staccato"));
                } else if (measure.ornament instanceof Diamond) {
                    xmlOrnament = new Element("articulations").addContent(new Element("staccatissimo"));
                } else if (measure.ornament instanceof Arrowhead) {
                    xmlOrnament = new Element("ornaments").addContent(new Element("tremolo").setText("1").
                            setAttribute("type", "single"));
                } else if (measure.ornament instanceof DoubleArrowhead) {
                    xmlOrnament = new Element("ornaments").addContent(new Element("tremolo").setText("2").
                            setAttribute("type", "single"));
                } else if (measure.ornament instanceof Fermata) {
                    xmlOrnament = new Element("fermata");
                } else if (measure.ornament instanceof TrillMark) {
                    xmlOrnament = new Element("ornaments").addContent(new Element("trill-mark"));
                } else if (measure.ornament instanceof Zigzag) {
                    xmlOrnament = new Element("ornaments").addContent(new Element("mordent"));
                } else if (measure.ornament instanceof ZigzagBar) {
                    xmlOrnament = new Element("ornaments").addContent(new Element("inverted-mordent"));
                } else if (measure.ornament instanceof Turn) {
                    xmlOrnament = new Element("ornaments").addContent(new Element("turn"));
                } else if (measure.ornament instanceof Marker) {
                    xmlOrnament = new Element("ornaments").addContent(new Element("inverted-turn"));
                } else if (measure.ornament instanceof HorizontalLine) {
                    xmlOrnament = new Element("articulations").addContent(new Element("tenuto"));
                } else if (measure.ornament instanceof Clef) {
                    xmlOrnament = new Element("arpeggiate").setAttribute("direction", "up");
                } else if (measure.ornament instanceof Wedge) {
                    xmlOrnament = new Element("arpeggiate").setAttribute("direction", "down");
                }
                if (xmlOrnament != null) {
                    xmlNotations.addContent(xmlOrnament);
                }
            }
            xml.addContent(xmlNotations);
        }

        // Lyric text is exported only in advanced mode.
        if (measure.lyrics != null && advanced) {
            xml.addContent(new Element("lyric").addContent(new Element("text").setText(measure.lyrics.text)));
        }

        return xml;
    }

    @Override
    public void draw(Canvas can, float staffTopY, Paint paint) {

        paint.setStyle(Paint.Style.FILL);

        // The outer frame moves the origin to the note's x offset and to its vertical position
        // below the staff top, plus 10. The inner frame adds offsetX and a -45 degree rotation for
        // the oval alone, so the ledger lines stay unrotated.
        can.save();
        can.translate(measure.xOffset, getY() + staffTopY + 10f);

        can.save();
        can.translate(offsetX, 0);
        can.rotate(-45);
        // The 20 by 16 oval rotates about its top-left corner, which is the translated origin.
        can.drawOval(new RectF(0, 0, 20f, 16f), paint);
        can.restore();

        drawLedgerLines(can, -y - 10f, paint);

        // Both saves are restored before super.draw, so the parent draws in the caller's original
        // coordinates.
        can.restore();

        super.draw(can, staffTopY, paint);
    }

    @Override
    public float getStemOffset() {
        // The stem offset is 3.5 staff spaces, for example 35 when staffSpace is 10.
        return Score.staffSpace * 3.5f;
    }

    @Override
    public int getFlagCount() {
        // A sixteenth has two flags.
        return 2;
    }
}
