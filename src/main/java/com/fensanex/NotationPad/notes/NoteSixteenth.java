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

import org.a.a_2;
import org.a.k;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sixteenth note: a filled, tilted oval head with two flags, saved to JSON and exported as a
 * MusicXML note element.
 */
public class NoteSixteenth extends Note {

    public NoteSixteenth() {
        super();
    }

    public NoteSixteenth(com.fensanex.NotationPad.beam.Note note) {
        super(note);
    }

    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Overwrites any "type" the base class wrote, so the saved note reloads as a
            // sixteenth.
            json.put("type", NoteType.Note16th.getCode());
        } catch (JSONException e) {
            // will never happen
        }
        return json;
    }

    /**
     * Adds the sixteenth-specific MusicXML children after those from the base class, in the order
     * MusicXML expects: duration, tie, voice, type, dot, accidental, time-modification, stem,
     * staff, beam, notations, lyric.
     */
    @Override
    public k toMusicXml(int divisions, int voice, int staff, boolean advanced) {
        k xml = super.toMusicXml(divisions, voice, staff, advanced);

        // Divisions count ticks per quarter note, and a sixteenth is a quarter of that. With 24
        // divisions: plain 6, dotted 9, double-dotted 10.5 truncated to 10, triplet 4. Any other
        // dot count is treated as undotted.
        float factor = 1f;
        if (measure.dotCount == 1) {
            factor = 1.5f;
        } else if (measure.dotCount == 2){
            factor = 1.75f;
        }
        // Every tuplet is taken as a triplet (three in the time of two), matching the fixed
        // time-modification below.
        if (measure.tuplet != null) {
            factor *= 2f / 3f;
        }
        int ticks = (int)(factor * (float)divisions / 4f);
        xml.a(new k("duration").b(String.valueOf(ticks)));

        if (measure.ties != null) {
            // Index 0 is the tie from the previous note and index 1 the tie to the next. Stop
            // comes before start, and the same pair is repeated below as "tied" notations.
            if (measure.ties[0] != null) {
                xml.a(new k("tie").a("type", "stop"));
            }
            if (measure.ties[1] != null) {
                xml.a(new k("tie").a("type", "start"));
            }
        }

        // Voice and staff are zero-based here, but MusicXML numbers them from 1.
        xml.a(new k("voice").b(String.valueOf(voice + 1)));
        xml.a(new k("type").b("16th"));

        if (measure.dotCount == 1) {
            xml.a(new k("dot"));
        } else if (measure.dotCount == 2) {
            xml.a(new k("dot"));
            xml.a(new k("dot"));
        }

        if (showAccidental && accidental != null) {
            String text = null;
            // Only values from -2 to 2 are written; any other value adds no accidental element.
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
                xml.a(new k("accidental").b(text));
            }
        }

        if (advanced) {
            if (measure.tuplet != null) {
                k xmlTimeMdf = new k("time-modification");
                xmlTimeMdf.a(new k("actual-notes").b("3"));
                xmlTimeMdf.a(new k("normal-notes").b("2"));
                xml.a(xmlTimeMdf);
            }
            // Every direction other than UP is written as "down".
            xml.a(new k("stem").b(measure.stemDirection == Direction.UP ? "up" : "down").
                    a("default-y", String.valueOf(measure.stickY)));
        }

        xml.a(new k("staff").b(String.valueOf(staff + 1)));

        if (measure.beam != null) {
            // A one-note beam matches the first check and gets only "begin".
            if (measure.beam.notes.get(0) == measure) {
                xml.a(new k("beam").b("begin").a("number", "1"));
            } else if (measure.beam.notes.get(measure.beam.notes.size() - 1) == measure) {
                xml.a(new k("beam").b("end").a("number", "1"));
            } else {
                xml.a(new k("beam").b("continue").a("number", "1"));
            }
        }

        // Ornaments open and enter notations only in advanced mode, also when a tie, slur or
        // tuplet opens the block.
        if ((measure.ties != null) || (measure.slurs != null) || (measure.tuplet != null)
                || (measure.ornament != null && advanced)) {
            k xmlNotations = new k("notations");
            if (measure.ties != null) {
                if (measure.ties[0] != null) {
                    xmlNotations.a(new k("tied").a("type", "stop"));
                }
                if (measure.ties[1] != null) {
                    xmlNotations.a(new k("tied").a("type", "start"));
                }
            }
            if (measure.slurs != null) {
                for (Tie tie: measure.slurs) {
                    // End is checked first, so a slur that starts and ends on this note is written
                    // only as a stop. A stop reuses the number stored at its start, so the start
                    // note must be exported first.
                    if (tie.endChord == measure) {
                        ArrayList<a_2> attrs = new ArrayList<>();
                        attrs.add(new a_2("number", String.valueOf(tie.order)));
                        attrs.add(new a_2("type", "stop"));
                        xmlNotations.a(new k("slur").a(attrs));
                    } else if (tie.startChord == measure) {
                        ArrayList<a_2> attrs = new ArrayList<>();
                        attrs.add(new a_2("number", String.valueOf(Tie.counter)));
                        attrs.add(new a_2("type", "start"));
                        xmlNotations.a(new k("slur").a(attrs));
                        // The number comes from a static counter that is shared by all notes and
                        // not reset here.
                        tie.order = Tie.counter;
                        Tie.counter++;
                    }
                }
            }
            if (measure.tuplet != null) {
                // Notes in the middle of a tuplet get no tuplet notation.
                if (measure.tuplet.notes.get(0) == measure) {
                    xmlNotations.a(new k("tuplet").a("type", "start"));
                } else if (measure.tuplet.notes.get(measure.tuplet.notes.size() - 1) == measure) {
                    xmlNotations.a(new k("tuplet").a("type", "stop"));
                }
            }
            if (measure.ornament != null && advanced) {
                k xmlOrnament = null;
                if (measure.ornament instanceof Chevron) {
                    xmlOrnament = new k("articulations").a(new k("accent"));
                } else if (measure.ornament instanceof Dot) {
                    xmlOrnament = new k("articulations").a(new k("staccato"));
                } else if (measure.ornament instanceof Diamond) {
                    xmlOrnament = new k("articulations").a(new k("staccatissimo"));
                } else if (measure.ornament instanceof Arrowhead) {
                    xmlOrnament = new k("ornaments").a(new k("tremolo").b("1").
                            a("type", "single"));
                } else if (measure.ornament instanceof DoubleArrowhead) {
                    xmlOrnament = new k("ornaments").a(new k("tremolo").b("2").
                            a("type", "single"));
                } else if (measure.ornament instanceof Fermata) {
                    xmlOrnament = new k("fermata");
                } else if (measure.ornament instanceof TrillMark) {
                    xmlOrnament = new k("ornaments").a(new k("trill-mark"));
                } else if (measure.ornament instanceof Zigzag) {
                    xmlOrnament = new k("ornaments").a(new k("mordent"));
                } else if (measure.ornament instanceof ZigzagBar) {
                    xmlOrnament = new k("ornaments").a(new k("inverted-mordent"));
                } else if (measure.ornament instanceof Turn) {
                    xmlOrnament = new k("ornaments").a(new k("turn"));
                } else if (measure.ornament instanceof Marker) {
                    xmlOrnament = new k("ornaments").a(new k("inverted-turn"));
                } else if (measure.ornament instanceof HorizontalLine) {
                    xmlOrnament = new k("articulations").a(new k("tenuto"));
                } else if (measure.ornament instanceof Clef) {
                    xmlOrnament = new k("arpeggiate").a("direction", "up");
                } else if (measure.ornament instanceof Wedge) {
                    xmlOrnament = new k("arpeggiate").a("direction", "down");
                }
                // Ornament types not listed above add nothing.
                if (xmlOrnament != null) {
                    xmlNotations.a(xmlOrnament);
                }
            }
            xml.a(xmlNotations);
        }

        if (measure.lyrics != null && advanced) {
            xml.a(new k("lyric").a(new k("text").b(measure.lyrics.text)));
        }

        return xml;
    }

    @Override
    public void draw(Canvas can, float staffTopY, Paint paint) {

        paint.setStyle(Paint.Style.FILL);

        can.save();
        can.translate(measure.xOffset, getY() + staffTopY + 10f);

        // The head is rotated -45 degrees about its own corner. It is restored before the ledger
        // lines so they stay level.
        can.save();
        can.translate(offsetX, 0);
        can.rotate(-45);
        can.drawOval(new RectF(0, 0, 20f, 16f), paint);
        can.restore();

        drawLedgerLines(can, -y - 10f, paint);

        can.restore();

        // Called after the outer restore, so the base class draws on an untranslated canvas.
        super.draw(can, staffTopY, paint);
    }

    @Override
    public float getStemOffset() {
        return Score.staffSpace * 3.5f;
    }

    @Override
    public int getFlagCount() {
        return 2;
    }
}
