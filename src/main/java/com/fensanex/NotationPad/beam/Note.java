/*
 * Models one chord or rest on a staff: a list of note heads kept in descending y order that share
 * one stem, with dots, ties, slurs, tuplet and beam links, an optional grace note, ornament, lyric
 * and chord symbol. addNote inserts heads and then runs applyStemDirection, which sets head
 * offsets and calls layoutAccidentals, followed by updateStemEnd, so stem, head offsets and
 * accidental columns stay in step with the heads. getDuration, getWidth and getLeftPadding feed
 * horizontal spacing, while draw renders heads, stem, flags or beam and every attached mark.
 * toJson and fromJson, copy and toMusicXml move chords between documents and formats.
 */
package com.fensanex.NotationPad.beam;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import com.fensanex.NotationPad.tie.Tie;
import com.fensanex.NotationPad.tie.TieGroup;
import com.fensanex.NotationPad.annotation.Chord;
import com.fensanex.NotationPad.annotation.Label;
import com.fensanex.NotationPad.data.NoteType;
import com.fensanex.NotationPad.notes.EighthRest;
import com.fensanex.NotationPad.notes.EighthRestGlyph;
import com.fensanex.NotationPad.notes.HalfRest;
import com.fensanex.NotationPad.notes.OneTwentyEighthRestGlyph;
import com.fensanex.NotationPad.notes.QuarterRestGlyph;
import com.fensanex.NotationPad.notes.RestNote;
import com.fensanex.NotationPad.notes.RestNote16th;
import com.fensanex.NotationPad.notes.RestNote64th;
import com.fensanex.NotationPad.notes.Note128th;
import com.fensanex.NotationPad.notes.NoteSixteenth;
import com.fensanex.NotationPad.notes.NoteThirtySecond;
import com.fensanex.NotationPad.notes.SixtyFourthNote;
import com.fensanex.NotationPad.notes.EighthNote;
import com.fensanex.NotationPad.notes.HalfNote;
import com.fensanex.NotationPad.notes.QuarterNote;
import com.fensanex.NotationPad.notes.WholeNote;
import com.fensanex.NotationPad.ornaments.Appoggiatura;
import com.fensanex.NotationPad.ornaments.Arrowhead;
import com.fensanex.NotationPad.ornaments.Chevron;
import com.fensanex.NotationPad.ornaments.Clef;
import com.fensanex.NotationPad.ornaments.Diamond;
import com.fensanex.NotationPad.ornaments.Dot;
import com.fensanex.NotationPad.ornaments.DoubleArrowhead;
import com.fensanex.NotationPad.ornaments.Fermata;
import com.fensanex.NotationPad.ornaments.HorizontalLine;
import com.fensanex.NotationPad.ornaments.Marker;
import com.fensanex.NotationPad.ornaments.Symbol;
import com.fensanex.NotationPad.ornaments.TrillMark;
import com.fensanex.NotationPad.ornaments.Turn;
import com.fensanex.NotationPad.ornaments.Wedge;
import com.fensanex.NotationPad.ornaments.Zigzag;
import com.fensanex.NotationPad.ornaments.ZigzagBar;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom2.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses such as RestNote and HalfRest stand for rests: fromJson sets isRest on them and adds
 * no heads, and the duration, stem, flag and accidental code checks isRest before reading the
 * first head.
 */
public class Note implements Cloneable {
    /**
     * A copy of Score.staffSpace taken once when the class is initialised; layout code here mixes
     * it with Score.staffSpace read directly.
     */
    public static final float STAFF_SPACE = Score.staffSpace;
    /**
     * Owning Score: it supplies beatType for durations, origin for bounds and piece for key
     * signatures.
     */
    public Score measure;
    /**
     * Owning Measure: its chords list, placement, offsetOf and staff link are read by ties, grace
     * notes, accidentals and bounds.
     */
    public Measure staff;
    /**
     * Heads in descending y order, as addNote keeps them, so index 0 is the head lowest on the
     * canvas and the last one is the highest; stems, flags, bounds and head shifting all rely on
     * this order.
     */
    public ArrayList<com.fensanex.NotationPad.notes.Note> notes;
    /**
     * Y of the free end of the stem, relative to the top value passed to draw; set by
     * updateStemEnd and clamped there.
     */
    public float stickY;
    /**
     * For non-rests DEFAULT is replaced by UP or DOWN in applyStemDirection; rests keep whatever
     * direction they are given.
     */
    public Direction stemDirection;
    /**
     * Horizontal position of the chord within its measure; drawing and getBounds add fixed offsets
     * to it.
     */
    public float xOffset;
    /**
     * Slurs touching this chord, each one also held by the chord at its other end; null when there
     * are none, which is the state removeSlurs leaves.
     */
    public ArrayList<Tie> slurs;
    /**
     * Tuplet group of this chord: only its first chord draws it, and getActualDuration scales by
     * two thirds whenever it is set.
     */
    public com.fensanex.NotationPad.tie.Beam tuplet;
    /**
     * Grace note drawn next to the chord; appoggiaturaInFront picks the left side when true, which
     * also changes width, left padding and MusicXML order.
     */
    public Appoggiatura appoggiatura;
    public boolean appoggiaturaInFront;
    /**
     * Beam shared by several chords: when set, flags are not drawn and only the beam's first chord
     * draws it.
     */
    public Beam beam;
    public boolean isRest;
    public float offsetY;
    /**
     * Number of augmentation dots: getDuration honours one or two, and getWidth adds half a staff
     * space per dot.
     */
    public int dotCount;
    /**
     * Number of accidental columns left of the heads, computed by layoutAccidentals; it widens the
     * left padding and pushes a front grace note further left.
     */
    public int abLayerCount;
    /**
     * Two slots: index 0 holds the tie arriving from a previous chord and index 1 the tie leaving
     * to the next one; null when neither exists.
     */
    public TieGroup[] ties;
    public Symbol ornament;
    public Label lyrics;
    public Chord chordSymbol;

    /**
     * Starts as an empty, undotted chord with a DEFAULT stem and the grace position in front;
     * slurs, tuplet, beam and annotations stay null until attached.
     */
    public Note(Score measure, Measure staff) {
        this.notes = new ArrayList();
        this.xOffset = 0.0F;
        this.isRest = false;
        this.offsetY = 0.0F;
        this.stickY = 0.0F;
        this.dotCount = 0;
        this.abLayerCount = 0;
        this.stemDirection = Direction.DEFAULT;
        this.ties = null;
        this.appoggiaturaInFront = true;
        this.measure = measure;
        this.staff = staff;
    }

    /**
     * Returns the length in beats of the time signature's lower number: a base length in
     * quarter-note units is scaled by beatUnit, dots are applied, and the result is rounded up to
     * the 128th grid. Rests are matched by their own class and notes by the class of the first
     * head; a class that matches nothing yields zero.
     */
    public double getDuration() {
        double beatUnit;
        // beatUnit converts quarter-note lengths into beats, so a quarter counts 2 in 6/8 and 0.5
        // in 2/2; any other beat type counts as 4.
        if (this.measure.beatType == 4) {
            beatUnit = 1.0D;
        } else if (this.measure.beatType == 8) {
            beatUnit = 2.0D;
        } else if (this.measure.beatType == 2) {
            beatUnit = 0.5D;
        } else {
            beatUnit = 1.0D;
        }

        double duration = 0.0D;
        if (this.isRest) {
            if (this instanceof RestNote) {
                duration = 4.0D * beatUnit;
            } else if (this instanceof HalfRest) {
                duration = 2.0D * beatUnit;
            } else if (this instanceof QuarterRestGlyph) {
                duration = 1.0D * beatUnit;
            } else if (this instanceof EighthRestGlyph) {
                duration = 0.5D * beatUnit;
            } else if (this instanceof RestNote16th) {
                duration = 0.25D * beatUnit;
            } else if (this instanceof EighthRest) {
                duration = 0.125D * beatUnit;
            } else if (this instanceof RestNote64th) {
                duration = 0.0625D * beatUnit;
            } else if (this instanceof OneTwentyEighthRestGlyph) {
                duration = 0.03125D * beatUnit;
            }
        } else {
            // The class of the first head alone decides the length for the whole chord.
            com.fensanex.NotationPad.notes.Note first = (com.fensanex.NotationPad.notes.Note)this.notes.get(0);
            if (first instanceof WholeNote) {
                duration = 4.0D * beatUnit;
            } else if (first instanceof HalfNote) {
                duration = 2.0D * beatUnit;
            } else if (first instanceof QuarterNote) {
                duration = 1.0D * beatUnit;
            } else if (first instanceof EighthNote) {
                duration = 0.5D * beatUnit;
            } else if (first instanceof NoteSixteenth) {
                duration = 0.25D * beatUnit;
            } else if (first instanceof NoteThirtySecond) {
                duration = 0.125D * beatUnit;
            } else if (first instanceof SixtyFourthNote) {
                duration = 0.0625D * beatUnit;
            } else if (first instanceof Note128th) {
                duration = 0.03125D * beatUnit;
            }
        }

        // One dot adds half and two dots add half plus a quarter; a higher count adds nothing. A
        // dotted quarter in 4/4 becomes 1.5 and a double-dotted one 1.75.
        if (this.dotCount == 1) {
            duration *= 1.5D;
        } else if (this.dotCount == 2) {
            duration *= 1.75D;
        }

        // Round up to a whole number of the smallest unit (a 128th)
        beatUnit *= 0.03125D;
        // In 4/4 a double-dotted 128th is 0.03125 × 1.75 = 0.0546875, which is 1.75 grid steps, so
        // it is rounded up to 2 steps, giving 0.0625. These values are binary fractions, so the
        // remainder test is exact for them.
        if (duration % beatUnit != 0.0D) {
            duration = Math.ceil(duration / beatUnit) * beatUnit;
        }

        return duration;
    }

    /**
     * Applies a fixed two-thirds ratio whenever a tuplet is set, so every tuplet counts as a
     * triplet: an eighth in 4/4 gives 0.5 × 2/3 ≈ 0.333.
     */
    public double getActualDuration() {
        double duration = this.getDuration();
        if (this.tuplet != null) {
            duration *= 0.6666666666666666D;
        }

        return duration;
    }

    /**
     * Reports whether any two neighbouring heads lie less than a staff space apart in y, which
     * puts one of them on the other side of the stem. Because notes is in descending y, each
     * difference is non-negative; with fewer than two heads the loop does not run and the result
     * is false.
     */
    public boolean hasAdjacentNotes() {
        boolean adjacent = false;

        for(int i = 0; i < this.notes.size() - 1; ++i) {
            if (((com.fensanex.NotationPad.notes.Note)this.notes.get(i)).y - ((com.fensanex.NotationPad.notes.Note)this.notes.get(i + 1)).y < Score.staffSpace) {
                adjacent = true;
                break;
            }
        }

        return adjacent;
    }

    /**
     * Shallow field copy; copy replaces the lists and attached objects that must not be shared
     * between chords.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds a chord from JSON and returns a three-item list: the chord, the tie code (null for
     * rests) and the tuplet position code, both in the form toJson writes. The codes are returned
     * rather than applied, since ties and tuplets join several chords. A JSONException makes it
     * return null.
     */
    public static ArrayList fromJson(Score measure, Measure staff, JSONObject object) {
        try {
            boolean isRest = object.getBoolean("isRest");
            Integer tuplet = null;
            if (object.has("tuplet")) {
                tuplet = object.getInt("tuplet");
            }

            Note chord;
            // Rests take their class from the type code and read only dots, lyrics and chord
            // symbol; position, stem, heads, tie and ornament are not read for them.
            if (isRest) {
                int type = object.getInt("type");
                if (type == NoteType.RestNoteWhole.getCode()) {
                    chord = new RestNote(measure, staff);
                } else if (type == NoteType.RestNoteHalf.getCode()) {
                    chord = new HalfRest(measure, staff);
                } else if (type == NoteType.RestNoteQuarter.getCode()) {
                    chord = new QuarterRestGlyph(measure, staff);
                } else if (type == NoteType.RestNoteEighth.getCode()) {
                    chord = new EighthRestGlyph(measure, staff);
                } else if (type == NoteType.RestNote16th.getCode()) {
                    chord = new RestNote16th(measure, staff);
                } else if (type == NoteType.RestNote32nd.getCode()) {
                    chord = new EighthRest(measure, staff);
                } else if (type == NoteType.RestNote64th.getCode()) {
                    chord = new RestNote64th(measure, staff);
                } else if (type == NoteType.RestNote128th.getCode()) {
                    chord = new OneTwentyEighthRestGlyph(measure, staff);
                } else {
                    chord = null;
                }

                chord.isRest = isRest;
                if (object.has("dot")) {
                    chord.dotCount = object.getInt("dot");
                }

                if (object.has("lyrics")) {
                    chord.lyrics = Label.fromJson(object.getJSONObject("lyrics"));
                }

                if (object.has("chordSymbol")) {
                    chord.chordSymbol = Chord.fromJson(object.getJSONObject("chordSymbol"));
                }

                // The tie slot is null for rests, so a caller reading index 1 must allow for null.
                ArrayList restResult = new ArrayList();
                restResult.add(chord);
                restResult.add((Object)null);
                restResult.add(tuplet);
                return restResult;
            }

            // Non-rest chords are plain Note instances; the chord is created first because each
            // head's and the grace note's fromJson receive it as owner.
            chord = new Note(measure, staff);
            chord.isRest = isRest;
            chord.offsetY = (float)object.getDouble("offsetY");
            chord.stickY = (float)object.getDouble("stickY");
            // toward holds the Direction code that toJson writes from stemDirection.
            chord.stemDirection = Direction.fromCode(object.getInt("toward"));
            if (object.has("dot")) {
                chord.dotCount = object.getInt("dot");
            }

            if (object.has("abLayerCount")) {
                chord.abLayerCount = object.getInt("abLayerCount");
            }

            Integer tie = null;
            if (object.has("tie")) {
                tie = object.getInt("tie");
            }

            // The grace note is parsed by the head parser and then cast; its isFront flag is
            // stored inside its own object.
            if (object.has("appoggiando")) {
                chord.appoggiatura = (Appoggiatura)com.fensanex.NotationPad.notes.Note.fromJson(chord, object.getJSONObject("appoggiando"));
                chord.appoggiaturaInFront = object.getJSONObject("appoggiando").getBoolean("isFront");
            }

            // Each code maps to one ornament class, the inverse of the mapping in toJson; an
            // unknown code leaves ornament null.
            if (object.has("ornament")) {
                int ornamentType = object.getInt("ornament");
                if (ornamentType == NoteType.Forte.getCode()) {
                    chord.ornament = new Chevron(chord);
                } else if (ornamentType == NoteType.Staccato.getCode()) {
                    chord.ornament = new Dot(chord);
                } else if (ornamentType == NoteType.Staccato2.getCode()) {
                    chord.ornament = new Diamond(chord);
                } else if (ornamentType == NoteType.Shake.getCode()) {
                    chord.ornament = new Arrowhead(chord);
                } else if (ornamentType == NoteType.Shake2.getCode()) {
                    chord.ornament = new DoubleArrowhead(chord);
                } else if (ornamentType == NoteType.Tenuto.getCode()) {
                    chord.ornament = new Fermata(chord);
                } else if (ornamentType == NoteType.Tremolo.getCode()) {
                    chord.ornament = new TrillMark(chord);
                } else if (ornamentType == NoteType.Mordent.getCode()) {
                    chord.ornament = new Zigzag(chord);
                } else if (ornamentType == NoteType.Mordent2.getCode()) {
                    chord.ornament = new ZigzagBar(chord);
                } else if (ornamentType == NoteType.Echo.getCode()) {
                    chord.ornament = new Turn(chord);
                } else if (ornamentType == NoteType.Echo2.getCode()) {
                    chord.ornament = new Marker(chord);
                } else if (ornamentType == NoteType.Sostenuto.getCode()) {
                    chord.ornament = new HorizontalLine(chord);
                } else if (ornamentType == NoteType.ArpeggioUp.getCode()) {
                    chord.ornament = new Clef(chord);
                } else if (ornamentType == NoteType.ArpeggioDown.getCode()) {
                    chord.ornament = new Wedge(chord);
                }
            }

            JSONArray noteArray = object.getJSONArray("notes");
            int length = noteArray.length();

            int i;
            // Heads are added in saved order without addNote, so order, stem and head offsets are
            // taken as saved rather than recomputed; heads whose fromJson returns null are
            // dropped.
            for(i = 0; i < length; ++i) {
                com.fensanex.NotationPad.notes.Note note = com.fensanex.NotationPad.notes.Note.fromJson(chord, noteArray.getJSONObject(i));
                if (note != null) {
                    chord.notes.add(note);
                }
            }

            if (object.has("lyrics")) {
                chord.lyrics = Label.fromJson(object.getJSONObject("lyrics"));
            }

            if (object.has("chordSymbol")) {
                chord.chordSymbol = Chord.fromJson(object.getJSONObject("chordSymbol"));
            }

            ArrayList result = new ArrayList();
            result.add(chord);
            result.add(tie);
            result.add(tuplet);
            return result;
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * Returns a copy bound to the given score and measure. Heads, grace note, ornament, lyric and
     * chord symbol are replaced by the results of their own copy methods, while ties and slurs are
     * cleared because they point at chords of the source chord's document. beam and tuplet carry
     * over from the shallow clone unchanged. The null branch cannot be reached, since the class
     * implements Cloneable.
     */
    public Note copy(Score measure, Measure staff) {
        try {
            Note copy = (Note)this.clone();
            copy.measure = measure;
            copy.staff = staff;
            copy.ties = null;
            copy.slurs = null;
            copy.notes = new ArrayList();
            Iterator iterator = this.notes.iterator();

            while(iterator.hasNext()) {
                com.fensanex.NotationPad.notes.Note note = (com.fensanex.NotationPad.notes.Note)iterator.next();
                // Each head copy is given the new chord as owner, not the source chord.
                copy.notes.add(note.copyForMeasure(copy));
            }

            if (this.appoggiatura != null) {
                copy.appoggiatura = this.appoggiatura.cloneFor(copy);
            }

            if (this.ornament != null) {
                copy.ornament = this.ornament.copyWith(copy);
            }

            if (this.lyrics != null) {
                copy.lyrics = this.lyrics.copy();
            }

            if (this.chordSymbol != null) {
                copy.chordSymbol = this.chordSymbol.copy();
            }

            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Writes the chord's own state into a new object. Slurs are not written here: each slur that
     * starts at this chord is added to the static Tie.instances list, so a slur is collected once,
     * by its start chord, and nothing here clears that list. A JSONException stops writing and
     * returns what was filled in so far.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("isRest", this.isRest).put("offsetY", (double)this.offsetY).put("stickY", (double)this.stickY).put("toward", this.stemDirection.getCode());
            if (this.dotCount > 0) {
                json.put("dot", this.dotCount);
            }

            if (this.abLayerCount > 0) {
                json.put("abLayerCount", this.abLayerCount);
            }

            // 1 = tie to the next chord, 2 = tie from the previous chord, 3 = both
            if (this.ties != null) {
                // Later puts overwrite earlier ones, so a chord holding both ties ends up with 3.
                if (this.ties[1] != null) {
                    json.put("tie", 1);
                }

                if (this.ties[0] != null) {
                    json.put("tie", 2);
                }

                if (this.ties[0] != null && this.ties[1] != null) {
                    json.put("tie", 3);
                }
            }

            if (this.slurs != null) {
                Iterator iterator = this.slurs.iterator();

                while(iterator.hasNext()) {
                    Tie slur = (Tie)iterator.next();
                    if (slur.startChord == this) {
                        Tie.instances.add(slur);
                    }
                }
            }

            // 1 = first chord of the tuplet, 3 = last, 2 = in between
            if (this.tuplet != null) {
                // Positions are found by identity at the ends of tuplet.notes, so a tuplet with a
                // single chord reports 1.
                if (this.tuplet.notes.get(0) == this) {
                    json.put("tuplet", 1);
                } else if (this.tuplet.notes.get(this.tuplet.notes.size() - 1) == this) {
                    json.put("tuplet", 3);
                } else {
                    json.put("tuplet", 2);
                }
            }

            if (this.appoggiatura != null) {
                json.put("appoggiando", this.appoggiatura.toJson());
                json.getJSONObject("appoggiando").put("isFront", this.appoggiaturaInFront);
            }

            if (this.ornament != null) {
                if (this.ornament instanceof Chevron) {
                    json.put("ornament", NoteType.Forte.getCode());
                } else if (this.ornament instanceof Dot) {
                    json.put("ornament", NoteType.Staccato.getCode());
                } else if (this.ornament instanceof Diamond) {
                    json.put("ornament", NoteType.Staccato2.getCode());
                } else if (this.ornament instanceof Arrowhead) {
                    json.put("ornament", NoteType.Shake.getCode());
                } else if (this.ornament instanceof DoubleArrowhead) {
                    json.put("ornament", NoteType.Shake2.getCode());
                } else if (this.ornament instanceof Fermata) {
                    json.put("ornament", NoteType.Tenuto.getCode());
                } else if (this.ornament instanceof TrillMark) {
                    json.put("ornament", NoteType.Tremolo.getCode());
                } else if (this.ornament instanceof Zigzag) {
                    json.put("ornament", NoteType.Mordent.getCode());
                } else if (this.ornament instanceof ZigzagBar) {
                    json.put("ornament", NoteType.Mordent2.getCode());
                } else if (this.ornament instanceof Turn) {
                    json.put("ornament", NoteType.Echo.getCode());
                } else if (this.ornament instanceof Marker) {
                    json.put("ornament", NoteType.Echo2.getCode());
                } else if (this.ornament instanceof HorizontalLine) {
                    json.put("ornament", NoteType.Sostenuto.getCode());
                } else if (this.ornament instanceof Clef) {
                    json.put("ornament", NoteType.ArpeggioUp.getCode());
                } else if (this.ornament instanceof Wedge) {
                    json.put("ornament", NoteType.ArpeggioDown.getCode());
                }
            }

            // Heads are written in list order, which fromJson restores unchanged.
            int size = this.notes.size();
            JSONArray noteArray = new JSONArray();

            for(int i = 0; i < size; ++i) {
                noteArray.put(i, ((com.fensanex.NotationPad.notes.Note)this.notes.get(i)).toJson());
            }

            json.put("notes", noteArray);
            if (this.lyrics != null) {
                json.put("lyrics", this.lyrics.toJson());
            }

            if (this.chordSymbol != null) {
                json.put("chordSymbol", this.chordSymbol.toJson());
            }
        } catch (JSONException e) {
        }

        return json;
    }

    /**
     * Returns this chord's MusicXML elements in playing order: a front grace note, then each head,
     * then a grace note placed behind. The flag passed to each head is true only for the head at
     * index 0, compared by identity; grace notes always get true.
     */
    public ArrayList<Element> toMusicXml(int divisions, int voice, int staff) {
        ArrayList<Element> elements = new ArrayList<>();
        if (this.appoggiatura != null && this.appoggiaturaInFront) {
            elements.add(this.appoggiatura.toMusicXml(divisions, voice, staff, true));
        }

        Iterator iterator = this.notes.iterator();

        com.fensanex.NotationPad.notes.Note note;
        while(iterator.hasNext()) {
            note = (com.fensanex.NotationPad.notes.Note)iterator.next();
            elements.add(note.toMusicXml(divisions, voice, staff, note == this.notes.get(0)));
        }

        if (this.appoggiatura != null && !this.appoggiaturaInFront) {
            elements.add(this.appoggiatura.toMusicXml(divisions, voice, staff, true));
        }

        return elements;
    }

    /**
     * Draws heads, then stem, then flags or beam, then ties, slurs, tuplet, grace note, ornament
     * and text. top is added to each stored y to get canvas coordinates. A beam is drawn only by
     * its first chord, so each beam appears once.
     */
    public void draw(Canvas canvas, float top, Paint paint) {
        Iterator iterator = this.notes.iterator();

        while(iterator.hasNext()) {
            com.fensanex.NotationPad.notes.Note note = (com.fensanex.NotationPad.notes.Note)iterator.next();
            note.draw(canvas, top, paint);
        }

        this.drawStem(canvas, top, paint);
        if (this.beam == null) {
            this.drawFlags(canvas, top, paint);
        } else if (this == this.beam.notes.get(0)) {
            this.beam.draw(canvas, top, paint);
        }

        this.drawTies(canvas, top, paint);
        this.drawSlurs(canvas, top, paint);
        this.drawTuplet(canvas, top, paint);
        this.drawAppoggiatura(canvas, top, paint);
        if (this.ornament != null) {
            this.ornament.draw(canvas, top, paint);
        }

        if (this.lyrics != null) {
            // Lyric and chord symbol are both placed 13 units right of the chord's x.
            this.lyrics.draw(canvas, this.xOffset + 13.0F, top, paint);
        }

        if (this.chordSymbol != null) {
            this.chordSymbol.draw(canvas, this.xOffset + 13.0F, top, paint);
        }

    }

    /**
     * Draws no stem for rests or whole-note heads. An up stem runs at x + 21 from stickY down to
     * the lowest head at index 0, and a down stem runs at x + 4.5 from stickY up to the highest
     * head. The paint is left in STROKE style with width 2.2.
     */
    public void drawStem(Canvas canvas, float top, Paint paint) {
        if (!this.isRest && !(this.notes.get(0) instanceof WholeNote)) {
            paint.setStyle(Style.STROKE);
            com.fensanex.NotationPad.notes.Note first = (com.fensanex.NotationPad.notes.Note)this.notes.get(0);
            com.fensanex.NotationPad.notes.Note last = (com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1);
            paint.setStrokeWidth(2.2F);
            if (this.stemDirection == Direction.UP) {
                canvas.drawLine(this.xOffset + 21.0F, this.stickY + top, this.xOffset + 21.0F, 6.0F + (first.getY() + top), paint);
            } else {
                canvas.drawLine(this.xOffset + 4.5F, top + this.stickY, this.xOffset + 4.5F, 11.0F + (last.getY() + top), paint);
            }

        }
    }

    /**
     * Draws one to five filled flags for eighth to 128th heads, chosen by the class of the first
     * head; any other head type draws nothing. The canvas is shifted by xOffset so the paths use
     * chord-relative x, and it is restored afterwards.
     */
    public void drawFlags(Canvas canvas, float top, Paint paint) {
        if (!this.isRest) {
            paint.setStyle(Style.FILL);
            float stemY = top + this.stickY;
            com.fensanex.NotationPad.notes.Note first = (com.fensanex.NotationPad.notes.Note)this.notes.get(0);
            canvas.save();
            canvas.translate(this.xOffset, 0.0F);
            Path path;
            if (first instanceof EighthNote) {
                path = new Path();
                // Up-stem flags hang from the stem end at x 21 towards larger y; down-stem flags
                // mirror them at x 4.5 towards smaller y.
                if (this.stemDirection == Direction.UP) {
                    path.moveTo(21.0F, stemY);
                    path.quadTo(40.0F, stemY + 25.0F, 30.0F, stemY + 40.0F);
                    path.quadTo(35.0F, stemY + 22.0F, 21.0F, stemY + 10.0F);
                    path.close();
                } else {
                    path.moveTo(4.5F, stemY);
                    path.quadTo(23.5F, stemY - 25.0F, 13.6F, stemY - 40.0F);
                    path.quadTo(18.5F, stemY - 22.0F, 4.5F, stemY - 10.0F);
                    path.close();
                }

                canvas.drawPath(path, paint);
            } else {
                // Each further flag repeats the first shape shifted along the stem, and the shift
                // shrinks as flags are added: 15 for two flags, 12 for three, 10 for four and 9
                // for five.
                if (first instanceof NoteSixteenth) {
                    path = new Path();
                    if (this.stemDirection == Direction.UP) {
                        path.moveTo(21.0F, stemY);
                        path.quadTo(40.0F, stemY + 25.0F, 30.0F, stemY + 40.0F);
                        path.quadTo(35.0F, stemY + 22.0F, 21.0F, stemY + 10.0F);
                        path.close();
                        path.moveTo(21.0F, stemY + 15.0F);
                        path.quadTo(40.0F, stemY + 40.0F, 30.0F, stemY + 55.0F);
                        path.quadTo(35.0F, stemY + 37.0F, 21.0F, stemY + 25.0F);
                        path.close();
                    } else {
                        path.moveTo(4.5F, stemY);
                        path.quadTo(23.5F, stemY - 25.0F, 13.6F, stemY - 40.0F);
                        path.quadTo(18.5F, stemY - 22.0F, 4.5F, stemY - 10.0F);
                        path.close();
                        path.moveTo(4.5F, stemY - 15.0F);
                        path.quadTo(23.5F, stemY - 40.0F, 13.6F, stemY - 55.0F);
                        path.quadTo(18.5F, stemY - 37.0F, 4.5F, stemY - 25.0F);
                        path.close();
                    }

                    canvas.drawPath(path, paint);
                } else {
                    if (first instanceof NoteThirtySecond) {
                        path = new Path();
                        if (this.stemDirection == Direction.UP) {
                            path.moveTo(21.0F, stemY);
                            path.quadTo(40.0F, stemY + 25.0F, 30.0F, stemY + 40.0F);
                            path.quadTo(35.0F, stemY + 21.0F, 21.0F, stemY + 8.0F);
                            path.close();
                            path.moveTo(21.0F, stemY + 12.0F);
                            path.quadTo(40.0F, stemY + 37.0F, 30.0F, stemY + 52.0F);
                            path.quadTo(35.0F, stemY + 33.0F, 21.0F, stemY + 20.0F);
                            path.close();
                            path.moveTo(21.0F, stemY + 24.0F);
                            path.quadTo(40.0F, stemY + 49.0F, 30.0F, stemY + 64.0F);
                            path.quadTo(35.0F, stemY + 45.0F, 21.0F, stemY + 32.0F);
                            path.close();
                        } else {
                            path.moveTo(4.5F, stemY);
                            path.quadTo(23.5F, stemY - 25.0F, 13.6F, stemY - 40.0F);
                            path.quadTo(18.5F, stemY - 21.0F, 4.5F, stemY - 8.0F);
                            path.close();
                            path.moveTo(4.5F, stemY - 12.0F);
                            path.quadTo(23.5F, stemY - 37.0F, 13.6F, stemY - 52.0F);
                            path.quadTo(18.5F, stemY - 33.0F, 4.5F, stemY - 20.0F);
                            path.close();
                            path.moveTo(4.5F, stemY - 24.0F);
                            path.quadTo(23.5F, stemY - 49.0F, 13.6F, stemY - 64.0F);
                            path.quadTo(18.5F, stemY - 45.0F, 4.5F, stemY - 32.0F);
                            path.close();
                        }

                        canvas.drawPath(path, paint);
                    } else {
                        if (first instanceof SixtyFourthNote) {
                            path = new Path();
                            if (this.stemDirection == Direction.UP) {
                                path.moveTo(21.0F, stemY);
                                path.quadTo(40.0F, stemY + 25.0F, 30.0F, stemY + 40.0F);
                                path.quadTo(35.0F, stemY + 21.0F, 21.0F, stemY + 8.0F);
                                path.close();
                                path.moveTo(21.0F, stemY + 10.0F);
                                path.quadTo(40.0F, stemY + 35.0F, 30.0F, stemY + 50.0F);
                                path.quadTo(35.0F, stemY + 31.0F, 21.0F, stemY + 17.0F);
                                path.close();
                                path.moveTo(21.0F, stemY + 20.0F);
                                path.quadTo(40.0F, stemY + 45.0F, 30.0F, stemY + 60.0F);
                                path.quadTo(35.0F, stemY + 41.0F, 21.0F, stemY + 28.0F);
                                path.close();
                                path.moveTo(21.0F, stemY + 30.0F);
                                path.quadTo(40.0F, stemY + 55.0F, 30.0F, stemY + 70.0F);
                                path.quadTo(35.0F, stemY + 51.0F, 21.0F, stemY + 38.0F);
                                path.close();
                            } else {
                                path.moveTo(4.5F, stemY);
                                path.quadTo(23.5F, stemY - 23.0F, 13.6F, stemY - 40.0F);
                                path.quadTo(18.5F, stemY - 21.0F, 4.5F, stemY - 8.0F);
                                path.close();
                                path.moveTo(4.5F, stemY - 10.0F);
                                path.quadTo(23.5F, stemY - 35.0F, 13.6F, stemY - 50.0F);
                                path.quadTo(18.5F, stemY - 31.0F, 4.5F, stemY - 18.0F);
                                path.close();
                                path.moveTo(4.5F, stemY - 20.0F);
                                path.quadTo(23.5F, stemY - 45.0F, 13.6F, stemY - 60.0F);
                                path.quadTo(18.5F, stemY - 41.0F, 4.5F, stemY - 28.0F);
                                path.close();
                                path.moveTo(4.5F, stemY - 30.0F);
                                path.quadTo(23.5F, stemY - 55.0F, 13.6F, stemY - 70.0F);
                                path.quadTo(18.5F, stemY - 51.0F, 4.5F, stemY - 38.0F);
                                path.close();
                            }

                            canvas.drawPath(path, paint);
                        } else {
                            // Five flags spaced 9 apart reach 36 + 40 = 76 units past the stem
                            // end.
                            if (first instanceof Note128th) {
                                path = new Path();
                                if (this.stemDirection == Direction.UP) {
                                    path.moveTo(21.0F, stemY);
                                    path.quadTo(40.0F, stemY + 25.0F, 30.0F, stemY + 40.0F);
                                    path.quadTo(35.0F, stemY + 21.0F, 21.0F, stemY + 7.0F);
                                    path.close();
                                    path.moveTo(21.0F, stemY + 9.0F);
                                    path.quadTo(40.0F, stemY + 34.0F, 30.0F, stemY + 49.0F);
                                    path.quadTo(35.0F, stemY + 30.0F, 21.0F, stemY + 16.0F);
                                    path.close();
                                    path.moveTo(21.0F, stemY + 18.0F);
                                    path.quadTo(40.0F, stemY + 43.0F, 30.0F, stemY + 58.0F);
                                    path.quadTo(35.0F, stemY + 39.0F, 21.0F, stemY + 25.0F);
                                    path.close();
                                    path.moveTo(21.0F, stemY + 27.0F);
                                    path.quadTo(40.0F, stemY + 52.0F, 30.0F, stemY + 67.0F);
                                    path.quadTo(35.0F, stemY + 48.0F, 21.0F, stemY + 34.0F);
                                    path.close();
                                    path.moveTo(21.0F, stemY + 36.0F);
                                    path.quadTo(40.0F, stemY + 61.0F, 30.0F, stemY + 76.0F);
                                    path.quadTo(35.0F, stemY + 57.0F, 21.0F, stemY + 43.0F);
                                    path.close();
                                } else {
                                    path.moveTo(4.5F, stemY);
                                    path.quadTo(23.5F, stemY - 25.0F, 13.6F, stemY - 40.0F);
                                    path.quadTo(18.5F, stemY - 21.0F, 4.5F, stemY - 7.0F);
                                    path.close();
                                    path.moveTo(4.5F, stemY - 9.0F);
                                    path.quadTo(23.5F, stemY - 34.0F, 13.6F, stemY - 49.0F);
                                    path.quadTo(18.5F, stemY - 30.0F, 4.5F, stemY - 16.0F);
                                    path.close();
                                    path.moveTo(4.5F, stemY - 18.0F);
                                    path.quadTo(23.5F, stemY - 43.0F, 13.6F, stemY - 58.0F);
                                    path.quadTo(18.5F, stemY - 39.0F, 4.5F, stemY - 25.0F);
                                    path.close();
                                    path.moveTo(4.5F, stemY - 27.0F);
                                    path.quadTo(23.5F, stemY - 52.0F, 13.6F, stemY - 67.0F);
                                    path.quadTo(18.5F, stemY - 48.0F, 4.5F, stemY - 34.0F);
                                    path.close();
                                    path.moveTo(4.5F, stemY - 36.0F);
                                    path.quadTo(23.5F, stemY - 61.0F, 13.6F, stemY - 76.0F);
                                    path.quadTo(18.5F, stemY - 57.0F, 4.5F, stemY - 43.0F);
                                    path.close();
                                }

                                canvas.drawPath(path, paint);
                            }

                        }
                    }
                }
            }
            canvas.restore();
        }
    }

    /**
     * The outgoing tie is always drawn by its start chord; draw is passed this chord in both
     * cases.
     */
    public void drawTies(Canvas canvas, float top, Paint paint) {
        if (this.ties != null && this.ties[1] != null) {
            this.ties[1].draw(canvas, top, this, paint);
        }

        // An incoming tie is drawn here as well when this chord is the first in its measure and
        // the tie is visible, so a tie that crosses into this measure is drawn from both ends.
        if (this.staff.chords.get(0) == this && this.ties != null && this.ties[0] != null && this.ties[0].visible) {
            this.ties[0].draw(canvas, top, this, paint);
        }

    }

    /**
     * A slur is drawn from its start chord; one flagged spansMeasures is drawn again from every
     * other chord holding it, such as its end chord in a later measure.
     */
    public void drawSlurs(Canvas canvas, float top, Paint paint) {
        if (this.slurs != null) {
            Iterator iterator = this.slurs.iterator();

            while(iterator.hasNext()) {
                Tie slur = (Tie)iterator.next();
                if (slur.startChord == this) {
                    slur.draw(canvas, top, this, paint);
                } else if (slur.spansMeasures) {
                    slur.draw(canvas, top, this, paint);
                }
            }
        }

    }

    public void drawTuplet(Canvas canvas, float top, Paint paint) {
        // Only the tuplet's first chord draws it, so the bracket appears once.
        if (this.tuplet != null && this.tuplet.notes.get(0) == this) {
            this.tuplet.draw(canvas, top, paint);
        }

    }

    /**
     * Grace note stems point down on a LOWER staff and up otherwise. In front, the grace note sits
     * 15 left of the chord, one STAFF_SPACE further per accidental column and 5 more when any
     * column exists; two columns give xOffset − 2·STAFF_SPACE − 20. Behind, it sits 28 right of
     * the chord.
     */
    public void drawAppoggiatura(Canvas canvas, float top, Paint paint) {
        if (this.appoggiatura != null) {
            Direction direction;
            if (this.staff.placement == Placement.LOWER) {
                direction = Direction.DOWN;
            } else {
                direction = Direction.UP;
            }

            byte gap = 0;
            if (this.appoggiaturaInFront) {
                if (this.abLayerCount != 0) {
                    gap = 5;
                }

                this.appoggiatura.drawGraceNote(canvas, this.xOffset - (float)this.abLayerCount * STAFF_SPACE - (float)gap - 15.0F, direction, false, top, paint);
            } else {
                this.appoggiatura.drawGraceNote(canvas, 28.0F + this.xOffset, direction, false, top, paint);
            }
        }

    }

    // Sets the stem direction and shifts note heads sideways where neighbours are closer than a staff space
    public void applyStemDirection(Direction direction) {
        int index = 1;
        // Rests take the requested direction as it is; the rest of the method places heads.
        if (this.isRest) {
            this.stemDirection = direction;
        } else {
            // DEFAULT picks UP when the mean of the outer head centres is at or below 2 staff
            // spaces from the top (larger y). Each head spans y to y + staffSpace, as in
            // getBounds, so the centres average to (first + last + staffSpace) / 2: heads at 3s
            // and 2s give 3s, so UP, while heads at 0 and s give s, so DOWN.
            if (direction == Direction.DEFAULT) {
                float middle = ((com.fensanex.NotationPad.notes.Note)this.notes.get(0)).y + ((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1)).y + Score.staffSpace;
                middle /= 2.0F;
                if (middle >= 2.0F * Score.staffSpace) {
                    this.stemDirection = Direction.UP;
                } else {
                    this.stemDirection = Direction.DOWN;
                }
            } else {
                this.stemDirection = direction;
            }

            // Walks from the head at the stem's base outward: up stems start at the lowest head
            // and push heads 18 right, down stems start at the highest head and push heads 18
            // left. A head less than a staff space from an unshifted neighbour is shifted, and one
            // next to a shifted head returns to 0, so a cluster alternates sides.
            if (this.notes.size() > 1) {
                com.fensanex.NotationPad.notes.Note previous;
                if (this.stemDirection == Direction.UP) {
                    previous = (com.fensanex.NotationPad.notes.Note)this.notes.get(0);

                    // Heads at 4s, 3.5s and 3s with an up stem get offsets 0, 18 and 0.
                    for(previous.offsetX = 0.0F; index < this.notes.size(); ++index) {
                        if (previous.y - ((com.fensanex.NotationPad.notes.Note)this.notes.get(index)).y < Score.staffSpace) {
                            if (previous.offsetX == 0.0F) {
                                ((com.fensanex.NotationPad.notes.Note)this.notes.get(index)).offsetX = 18.0F;
                            } else {
                                ((com.fensanex.NotationPad.notes.Note)this.notes.get(index)).offsetX = 0.0F;
                            }
                        } else {
                            ((com.fensanex.NotationPad.notes.Note)this.notes.get(index)).offsetX = 0.0F;
                        }

                        previous = (com.fensanex.NotationPad.notes.Note)this.notes.get(index);
                    }
                } else {
                    previous = (com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1);

                    for(previous.offsetX = 0.0F; index < this.notes.size(); ++index) {
                        if (((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1 - index)).y - previous.y < Score.staffSpace) {
                            if (previous.offsetX == 0.0F) {
                                ((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1 - index)).offsetX = -18.0F;
                            } else {
                                ((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1 - index)).offsetX = 0.0F;
                            }
                        } else {
                            ((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1 - index)).offsetX = 0.0F;
                        }

                        previous = (com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1 - index);
                    }
                }
            }

            // Accidentals are placed after the head offsets because their starting column depends
            // on stem direction and on adjacent heads.
            this.layoutAccidentals();
        }

    }

    /**
     * Puts the stem end one stem offset beyond the outer head: above the highest head for UP,
     * below the lowest head's bottom edge for DOWN. The clamp makes every stem reach at least y =
     * 2 staff spaces: an up stem on a head at 6s whose getStemOffset returns 3.5s would end at
     * 2.5s and is pulled to 2s.
     */
    public void updateStemEnd() {
        if (!this.isRest) {
            if (this.stemDirection == Direction.UP) {
                this.stickY = ((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1)).y - ((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1)).getStemOffset();
                if (this.stickY > 2.0F * Score.staffSpace) {
                    this.stickY = 2.0F * Score.staffSpace;
                }
            } else {
                this.stickY = ((com.fensanex.NotationPad.notes.Note)this.notes.get(0)).y + Score.staffSpace + ((com.fensanex.NotationPad.notes.Note)this.notes.get(0)).getStemOffset();
                if (this.stickY < 2.0F * Score.staffSpace) {
                    this.stickY = 2.0F * Score.staffSpace;
                }
            }
        }

    }

    /**
     * Inserts a head in descending y order and recomputes stem, head offsets and accidentals with
     * the given direction. Returns false and leaves the chord unchanged when a head already has
     * the same y or the chord already holds 12 heads.
     */
    public boolean addNote(com.fensanex.NotationPad.notes.Note note, Direction direction) {
        boolean added;
        if (this.notes.isEmpty()) {
            this.notes.add(note);
            this.applyStemDirection(direction);
            this.updateStemEnd();
            added = true;
        } else {
            added = false;
            if (this.notes.size() < 12) {
                int index = 0;
                Iterator iterator = this.notes.iterator();

                // Because the list is in descending y, a head with equal y is met before the
                // insertion point, so duplicates are always caught.
                while(iterator.hasNext()) {
                    com.fensanex.NotationPad.notes.Note existing = (com.fensanex.NotationPad.notes.Note)iterator.next();
                    if (existing.y == note.y) {
                        return false;
                    }

                    // The head goes before the first head it lies above on the canvas: adding y =
                    // 25 to [40, 30, 20] gives [40, 30, 25, 20]. When no such head exists it is
                    // appended as the new highest head.
                    if (note.y > existing.y) {
                        this.notes.add(index, note);
                        this.applyStemDirection(direction);
                        this.updateStemEnd();
                        added = true;
                        break;
                    }

                    ++index;
                }

                if (!added) {
                    this.notes.add(note);
                    this.applyStemDirection(direction);
                    this.updateStemEnd();
                    added = true;
                }
            }
        }

        return added;
    }

    /**
     * Sets a head's accidental from the note that findLastElement returns for each track of the
     * part at this chord's offset, with later tracks overriding earlier ones. Only when none of
     * those gives one does the key signature of the part at measureIndex decide.
     */
    public void resolveAccidental(com.fensanex.NotationPad.notes.Note note, int measureIndex) {
        Double offset = this.staff.offsetOf(this);

        for (Measure track : this.staff.staff.tracks) {
            com.fensanex.NotationPad.notes.Note previous = track.findLastElement(note, offset.doubleValue());
            if (previous != null && previous.accidental != null) {
                note.accidental = previous.accidental;
            }
        }

        if (note.accidental == null) {
            // The key's sign picks SHARP_ORDER (+1) or FLAT_ORDER (−1), and its magnitude is
            // passed to containsValue with the pitch; a key of 0 leaves the accidental null.
            int key = ((Integer)this.measure.piece.keys.get(this.measure.piece.partIndexOf(measureIndex))).intValue();
            if (key > 0) {
                if (this.measure.piece.containsValue(Score2.SHARP_ORDER, key, note.pitch)) {
                    note.accidental = 1;
                }
            } else if (key < 0 && this.measure.piece.containsValue(Score2.FLAT_ORDER, -key, note.pitch)) {
                note.accidental = -1;
            }
        }

    }

    /**
     * Horizontal space in staff spaces: 3, plus the actual duration, plus half per dot, plus one
     * when the grace note is behind, all times staffSpace and scale. A quarter in 4/4 takes 4
     * spaces, a dotted quarter 3 + 1.5 + 0.5 = 5, and a triplet eighth about 3.33.
     */
    public float getWidth(float scale) {
        float extra = 0.0F;
        if (this.appoggiatura != null && !this.appoggiaturaInFront) {
            extra = 1.0F;
        }

        return (extra + (3.0F + (float)this.getActualDuration() + (float)this.dotCount * 0.5F)) * Score.staffSpace * scale;
    }

    /**
     * Space needed left of the chord's x: STAFF_SPACE + 2 per accidental column, one staff space
     * when a down stem has shifted heads left by 18, and one for a front grace note, all times
     * scale. Two columns with a front grace note give (2·(STAFF_SPACE + 2) + staffSpace)·scale.
     */
    public float getLeftPadding(float scale) {
        float appoggiaturaSpace = 0.0F;
        float shiftSpace = 0.0F;
        if (this.stemDirection == Direction.DOWN && this.hasAdjacentNotes()) {
            shiftSpace = Score.staffSpace;
        }

        if (this.appoggiatura != null && this.appoggiaturaInFront) {
            appoggiaturaSpace = Score.staffSpace;
        }

        return ((float)this.abLayerCount * (STAFF_SPACE + 2.0F) + shiftSpace + appoggiaturaSpace) * scale;
    }

    /**
     * Only eighths and shorter, judged by the first head, can join a beam; rests never can.
     */
    public boolean isBeamable() {
        boolean beamable;
        if (!this.isRest) {
            com.fensanex.NotationPad.notes.Note first = (com.fensanex.NotationPad.notes.Note)this.notes.get(0);
            if (!(first instanceof WholeNote) && !(first instanceof HalfNote) && !(first instanceof QuarterNote)) {
                beamable = true;
            } else {
                beamable = false;
            }
        } else {
            beamable = false;
        }

        return beamable;
    }

    // Staggers accidentals to the left, visiting notes alternately from the outer ends towards the middle
    public void layoutAccidentals() {
        if (!this.isRest) {
            ArrayList<com.fensanex.NotationPad.notes.Note> placed = new ArrayList<>();
            // For n heads the visit order is n−1, 0, n−2, 1 and so on, ending at middle: 4 heads
            // give 3, 0, 2, 1 and 5 heads give 4, 0, 3, 1, 2. The highest head is therefore placed
            // first.
            int index = this.notes.size();
            int middle;
            if (index % 2 == 0) {
                middle = index / 2 - 1;
            } else {
                middle = index / 2;
            }

            index--;
            // Accidentals start one STAFF_SPACE left of the heads, and one staff space further
            // left when a down stem has pushed heads to the left.
            float start = (this.stemDirection == Direction.DOWN && this.hasAdjacentNotes() ? -Score.staffSpace : 0.0F) - STAFF_SPACE;

            while (true) {
                com.fensanex.NotationPad.notes.Note current = (com.fensanex.NotationPad.notes.Note)this.notes.get(index);
                if (current.accidental != null && current.showAccidental) {
                    current.accidentalX = start;
                    if (!placed.isEmpty()) {
                        com.fensanex.NotationPad.notes.Note last = placed.get(placed.size() - 1);
                        // An accidental within 3 staff spaces vertically of the last placed one
                        // moves one column left of it; checking the one before that as well stops
                        // three close accidentals from sharing a column. Only these two are
                        // compared.
                        if (Math.abs(current.y - last.y) < Score.staffSpace * 3.0F) {
                            current.accidentalX = last.accidentalX - STAFF_SPACE;
                        }

                        if (placed.size() > 1) {
                            com.fensanex.NotationPad.notes.Note beforeLast = placed.get(placed.size() - 2);
                            if (Math.abs(current.y - beforeLast.y) < Score.staffSpace * 3.0F) {
                                current.accidentalX = Math.min(current.accidentalX, beforeLast.accidentalX - STAFF_SPACE);
                            }
                        }
                    }

                    placed.add(current);
                }

                if (index == middle) {
                    if (placed.isEmpty()) {
                        this.abLayerCount = 0;
                        return;
                    }

                    // The column count is the distance from the base to the last placed accidental
                    // in STAFF_SPACE units, truncated: an accidental left in the first column
                    // gives 1, and one moved left once gives 2.
                    this.abLayerCount = (int)(((this.stemDirection == Direction.DOWN && this.hasAdjacentNotes() ? -Score.staffSpace : 0.0F) - placed.get(placed.size() - 1).accidentalX) / STAFF_SPACE);
                    return;
                }

                // Indices above middle jump to their mirror from the bottom, n−1−index; those
                // below jump to n−2−index, the next head down from the top.
                if (index > middle) {
                    index = this.notes.size() - 1 - index;
                    continue;
                }

                index = this.notes.size() - 2 - index;
            }
        }

    }

    /**
     * Hit box in score coordinates: it starts 3 right of the chord's x, spans from the top of the
     * highest head to the bottom of the lowest, and is two staff spaces wide when seconds shift
     * heads. Heads at 40 and 20 with staffSpace 10 give a height of 40 − 20 + 10 = 30.
     */
    public RectF getBounds() {
        float left = 3.0F + (this.measure.origin.x + this.xOffset);
        float originY = this.measure.origin.y;
        float top = this.staff.staff.y + originY + ((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1)).y;
        float width = Score.staffSpace;
        RectF bounds = new RectF();
        bounds.left = left;
        if (this.hasAdjacentNotes()) {
            width = 2.0F * Score.staffSpace;
        }

        bounds.right = width + bounds.left;
        bounds.top = top;
        float firstY = ((com.fensanex.NotationPad.notes.Note)this.notes.get(0)).y;
        float lastY = ((com.fensanex.NotationPad.notes.Note)this.notes.get(this.notes.size() - 1)).y;
        bounds.bottom = bounds.top + firstY - lastY + Score.staffSpace;
        return bounds;
    }

    /**
     * Unlinks both ties from their partner chords: each partner loses the matching slot, and its
     * array becomes null once both slots are empty, keeping null as the no-ties state that toJson
     * and drawTies test. The Tie objects themselves are not changed.
     */
    public void removeTies() {
        if (this.ties != null) {
            if (this.ties[0] != null) {
                this.ties[0].startChord.ties[1] = null;
                if (this.ties[0].startChord.ties[0] == null) {
                    this.ties[0].startChord.ties = null;
                }
            }

            if (this.ties[1] != null) {
                this.ties[1].endChord.ties[0] = null;
                if (this.ties[1].endChord.ties[1] == null) {
                    this.ties[1].endChord.ties = null;
                }
            }

            this.ties = null;
        }

    }

    /**
     * Detaches every slur from both of its ends; afterwards slurs is null, the no-slurs state.
     */
    public void removeSlurs() {
        if (this.slurs != null) {
            Iterator iterator = this.slurs.iterator();

            while(iterator.hasNext()) {
                Tie slur = (Tie)iterator.next();
                // The partner chord loses only the shared slur, and its list goes once empty.
                Note partner = slur.startChord == this ? slur.endChord : slur.startChord;
                if (partner.slurs != null) {
                    partner.slurs.remove(slur);
                    if (partner.slurs.isEmpty()) {
                        partner.slurs = null;
                    }
                }
            }

            // The list is emptied before it is dropped, so any other holder of the same list sees
            // it empty.
            this.slurs.clear();
            this.slurs = null;
        }

    }

    /**
     * Compares y with exact float equality, as addNote does for duplicates; an empty chord returns
     * false.
     */
    public boolean hasNoteAt(float y) {
        Iterator iterator = this.notes.iterator();

        com.fensanex.NotationPad.notes.Note note;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            note = (com.fensanex.NotationPad.notes.Note)iterator.next();
        } while(note.y != y);

        return true;
    }
}
