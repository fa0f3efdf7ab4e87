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
 * Thirty-second note: a filled, tilted oval head with three flags, saved to JSON and exported as a
 * MusicXML note element.
 */
public class NoteThirtySecond extends Note {

    public NoteThirtySecond() {
        super();
    }

    public NoteThirtySecond(com.fensanex.NotationPad.beam.Note note) {
        super(note);
    }

    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Overwrites any "type" the base class wrote, so the saved note reloads as a
            // thirty-second.
            json.put("type", NoteType.Note32nd.getCode());
        } catch (JSONException e) {
            // will never happen
        }
        return json;
    }

    /**
     * Appends thirty-second-specific MusicXML children after the base output. MusicXML expects
     * this order, so keep it.
     */
    @Override
    public k toMusicXml(int divisions, int voice, int staff, boolean advanced) {
        k xml = super.toMusicXml(divisions, voice, staff, advanced);
        // A thirty-second is an eighth of the ticks per quarter note. With 24 divisions: plain 3,
        // dotted 4.5 truncated to 4, double-dotted 5.25 truncated to 5, triplet 2. Small division
        // values can truncate to 0.
        float factor = 1f;
        if (measure.dotCount == 1) {
            factor = 1.5f;
        } else if (measure.dotCount == 2){
            factor = 1.75f;
        }
        // Every tuplet is taken as a triplet, matching the fixed 3-in-2 time-modification below.
        if (measure.tuplet != null) {
            factor *= 2f / 3f;
        }
        int ticks = (int)(factor * (float)divisions / 8f);
        xml.a(new k("duration").b(String.valueOf(ticks)));

        if (measure.ties != null) {
            // Index 0 ties from the previous note and index 1 to the next. Stop precedes start,
            // and both are repeated as "tied" notations.
            if (measure.ties[0] != null) {
                xml.a(new k("tie").a("type", "stop"));
            }
            if (measure.ties[1] != null) {
                xml.a(new k("tie").a("type", "start"));
            }
        }

        // Voice and staff are zero-based internally, while MusicXML counts from 1.
        xml.a(new k("voice").b(String.valueOf(voice + 1)));
        xml.a(new k("type").b("32nd"));

        if (measure.dotCount == 1) {
            xml.a(new k("dot"));
        } else if (measure.dotCount == 2) {
            xml.a(new k("dot"));
            xml.a(new k("dot"));
        }

        if (showAccidental && accidental != null) {
            String text = null;
            // Only values from -2 to 2 produce an accidental element.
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
            // Any direction other than UP is exported as "down".
            xml.a(new k("stem").b(measure.stemDirection == Direction.UP ? "up" : "down").
                    a("default-y", String.valueOf(measure.stickY)));
        }

        xml.a(new k("staff").b(String.valueOf(staff + 1)));

        if (measure.beam != null) {
            // A beam holding only this note gets just "begin".
            if (measure.beam.notes.get(0) == measure) {
                xml.a(new k("beam").b("begin").a("number", "1"));
            } else if (measure.beam.notes.get(measure.beam.notes.size() - 1) == measure) {
                xml.a(new k("beam").b("end").a("number", "1"));
            } else {
                xml.a(new k("beam").b("continue").a("number", "1"));
            }
        }

        // Ornaments need advanced mode to open notations, and to be written when a tie, slur or
        // tuplet opens it.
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
                    // A stop reuses the number assigned at its start, so starts must be exported
                    // first. A slur starting and ending here yields only a stop.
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
                        // Numbers come from a static counter shared across notes and not reset
                        // here.
                        tie.order = Tie.counter;
                        Tie.counter++;
                    }
                }
            }
            if (measure.tuplet != null) {
                // Middle tuplet notes get no tuplet notation.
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
                // Unlisted ornament types are skipped.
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

        // The head is rotated about its own corner. It is restored before the ledger lines so they
        // are drawn level.
        can.save();
        can.translate(offsetX, 0);
        can.rotate(-45);
        can.drawOval(new RectF(0, 0, 20f, 16f), paint);
        can.restore();

        drawLedgerLines(can, -y - 10f, paint);

        can.restore();

        // Runs after the outer restore, so the base class sees the untranslated canvas.
        super.draw(can, staffTopY, paint);
    }

    @Override
    public float getStemOffset() {
        // Half a staff space longer than the sixteenth's stem.
        return Score.staffSpace * 4f;
    }

    @Override
    public int getFlagCount() {
        return 3;
    }
}
