/*
 * Holds one measure of a multi-staff piece: per staff a BeamGroup whose tracks are Measure objects
 * listing Note chords. It loads and saves itself as JSON, exports itself as a MusicXML measure
 * element, and sets chord x positions by merging all tracks in time order. It also groups beamable
 * chords into beams, decides which accidentals are shown, and draws staff lines, barlines and
 * notes on an Android Canvas. The owning Score2 supplies staff y positions, staff count, clefs,
 * keys, parts and wedges, and export shares the static Hairpin cursors with every other measure.
 * resize runs layoutSpacing and then computeBeams, and export and drawing read the xOffset values
 * that layout leaves on each chord.
 */
package com.fensanex.NotationPad.beam;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fensanex.NotationPad.ScoreView;
import com.fensanex.NotationPad.mark.AccentTrackConfig;
import com.fensanex.NotationPad.mark.AccidentalSymbol;
import com.fensanex.NotationPad.mark.Blank;
import com.fensanex.NotationPad.data.DrawState;
import com.fensanex.NotationPad.hairpin.Diminuendo;
import com.fensanex.NotationPad.hairpin.Hairpin;
import com.fensanex.NotationPad.hairpin.StrengthMark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Cloneable so that copyFor can start from Object.clone; the fields that must not be
 * shared (staffs, origin, piece) are replaced there.
 */
public class Score implements Cloneable {
    /**
     * Gap between adjacent staff lines in canvas units, static and so shared by every measure; a
     * five-line staff spans 4 × 17 = 68 units at the default.
     */
    public static float staffSpace = 17;
    /**
     * Left margin before the first chords in layoutSpacing, and the end x that getEndX reports for
     * a measure with no chords.
     */
    public float baseSpacing;

    // staffs -> tracks -> chords
    public ArrayList<BeamGroup> staffs;
    /**
     * Measure width in canvas units. Export turns the relX and startScale fractions of marks and
     * wedges into x positions by multiplying them by width, and the right barline is drawn at this
     * x.
     */
    public float width;
    /**
     * Top-left corner used by getContentBounds and getBoundingBox; copyFor gives each copy its own
     * PointF.
     */
    public PointF origin;
    /**
     * Ratio of the current width to the width it was resized from, as set by resize and passed to
     * layoutSpacing.
     */
    public float scale;
    public boolean locked;
    public boolean dirty;

    /**
     * Draw dots and a thick bar at the left (forward) or right (backward) edge, and add repeat
     * barlines to the MusicXML.
     */
    public boolean repeatForward;
    public boolean repeatBackward;
    /**
     * getBarLength turns these into a bar length: 3/4 gives 3 × 4 / 4 = 3.0.
     */
    public int beats; //Time signature parameters
    public int beatType;

    /**
     * Owning piece, the source of staff count, staff y positions, clefs, keys, parts, wedges and
     * the measure list.
     */
    public Score2 piece;

    /**
     * Initializes an empty Measure for the specified score.
     */
    public Score(Score2 parent) {
        staffs = new ArrayList<BeamGroup>();
        baseSpacing = staffSpace;
        width = 200;
        origin = new PointF(0, 0);
        scale = 1.0f;
        locked = false;
        dirty = false;
        repeatForward = false;
        repeatBackward = false;
        beats = 4;
        beatType = 4;

        piece = parent;
        // One BeamGroup per staff of the piece, placed at that staff's y, so piece.staffY must
        // hold at least staffCount entries.
        for (int i = 0; i < piece.staffCount; i++) {
            staffs.add(new BeamGroup(this, piece.staffY.get(i)));
        }
    }

    /**
     * Sets defaults only and leaves staffs empty; fromJson adds the groups after this returns.
     */
    public Score(JSONObject json, Score2 parent) {
        staffs = new ArrayList<BeamGroup>();
        baseSpacing = staffSpace;
        width = 200;
        origin = new PointF(0, 0);
        scale = 1.0f;
        locked = false;
        dirty = false;
        repeatForward = false;
        repeatBackward = false;
        beats = 4;
        beatType = 4;

        piece = parent;
    }

    /**
     * Bar length in units where a beat of beatType 4 counts 1: 3/4 gives 3.0, 6/8 gives 6 × 4 / 8
     * = 3.0, 2/2 gives 4.0.
     */
    public float getBarLength() {
        return beats * 4.0f / beatType;
    }

    /*
        JSON Operations
     */

    public static Score fromJson(Score2 piece, JSONObject json) {
        // A JSONException is swallowed and m is returned with whatever was read before it. A
        // missing staffs array therefore yields a measure with no staffs and the constructor's
        // 4/4, not the piece's meter.
        Score m = new Score(json, piece);
        try {
            JSONArray staffs = json.getJSONArray("staffs");
            for (int i = 0, l = staffs.length(); i < l; i++) {
                // The y passed here is replaced on the next line; groups are matched to the
                // piece's staffs by position in the array.
                BeamGroup group = BeamGroup.fromJson(m, 0.0f, staffs.getJSONObject(i));
                group.y = piece.staffY.get(i);
                m.staffs.add(group);
            }
            // Only the key's presence counts and its value is ignored, matching toJson, which
            // writes 1 only for a true flag.
            if (json.has("repeatForward"))
                m.repeatForward = true;
            if (json.has("repeatBackward"))
                m.repeatBackward = true;
            // A measure saved without a meter takes the piece's meter rather than 4/4.
            if (json.has("beats"))
                m.beats = json.getInt("beats");
            else
                m.beats = piece.beats;
            if (json.has("beatType"))
                m.beatType = json.getInt("beatType");
            else
                m.beatType = piece.beatType;
        } catch (JSONException e) {
        }
        return m;
    }

    /**
     * Score implements Cloneable, so Object.clone does not throw here and the null branch is not
     * reached.
     */
    public Score copyFor(Score2 piece) {
        Score m;
        try {
            // Object.clone copies fields shallowly. staffs and origin are replaced below, so the
            // copy is laid out apart from the source measure.
            m = (Score)clone();
            m.piece = piece;
            m.origin = new PointF(origin.x, origin.y);
            m.staffs = new ArrayList<BeamGroup>();
            // Each group is rebuilt by withContext with the copy as its measure and the same y, so
            // the copy's list holds no group of the source's list.
            for (BeamGroup group : staffs)
                m.staffs.add(group.withContext(m, group.y));
            m.beats = beats;
            m.beatType = beatType;
        } catch (CloneNotSupportedException e) {
            m = null;
        }
        return m;
    }

    /**
     * Widens nothing and adds nothing: it delegates to the shallow Object.clone, which copyFor
     * then patches.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * beats and beatType are always written, so fromJson never falls back to the piece's meter for
     * a measure saved here.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            int s = staffs.size();
            // This local array shadows the field; the field is reached through this.staffs inside
            // the loop.
            JSONArray staffs = new JSONArray();
            for (int i = 0; i < s; i++) {
                staffs.put(i, this.staffs.get(i).toJson());
            }
            json.put("staffs", staffs);
            if (repeatForward)
                json.put("repeatForward", 1);
            if (repeatBackward)
                json.put("repeatBackward", 1);
            json.put("beats", beats);
            json.put("beatType", beatType);
        } catch (JSONException e) {

        }
        return json;
    }

    /*
        Export XMl
     */

    public Element toMeasureXml(int soundLength, int divisions, int index, int staff, int staffCount, int beats, int beatType, int fifths) {
        // The measure holds the part made of staffs staff through staff + staffCount - 1, and
        // index is the 1-based measure number. Every call writes a full attributes block with
        // divisions, key, time, staff count and one clef per staff. The time values come from the
        // beats and beatType parameters, not from this measure's fields.
        Element measure = new Element("measure")
                .setAttribute("number", String.valueOf(index));
        Element attributes = new Element("attributes");
        attributes.addContent(new Element("divisions").setText(String.valueOf(divisions)));
        Element key = new Element("key");
        key.addContent(new Element("fifths").setText(String.valueOf(fifths)));
        // The mode text depends only on piece.major; fifths is taken from the caller.
        key.addContent(new Element("mode").setText(String.valueOf(piece.major ? "major" : "minor")));
        attributes.addContent(key);
        Element time = new Element("time");
        time.addContent(new Element("beats").setText(String.valueOf(beats)));
        time.addContent(new Element("beat-type").setText(String.valueOf(beatType)));
        attributes.addContent(time);
        attributes.addContent(new Element("staves").setText(String.valueOf(staffCount)));
        // Clef numbers restart at 1 within the part: with staff = 2 and staffCount = 2, staffs 2
        // and 3 get numbers 1 and 2.
        for (int i = staff; i < staff + staffCount; i++) {
            Element clef = new Element("clef").setAttribute("number", String.valueOf(i - staff + 1));
            Element sign, line;
            if (piece.clefs.get(i) instanceof Blank) {
                sign = new Element("sign").setText("G");
                line = new Element("line").setText("2");
            } else if (piece.clefs.get(i) instanceof AccentTrackConfig) {
                sign = new Element("sign").setText("F");
                line = new Element("line").setText("4");
            } else if (piece.clefs.get(i) instanceof AccidentalSymbol) {
                sign = new Element("sign").setText("C");
                line = new Element("line").setText("3");
            } else {
                sign = new Element("sign").setText("G");
                line = new Element("line").setText("2");
            }
            clef.addContent(sign);
            clef.addContent(line);
            attributes.addContent(clef);
        }
        measure.addContent(attributes);
        // A forward repeat is written before any note so that it sits at the left edge of the
        // measure.
        if (repeatForward) {
            Element barline = new Element("barline").setAttribute("location", "left");
            barline.addContent(new Element("repeat").setAttribute("direction", "forward"));
            measure.addContent(barline);
        }
        // Whether a voice of this bar has written notes yet.
        boolean written = false;
        for (int i = staff; i < staff + staffCount; i++) {
            // marks is per staff, and ix is this staff's cursor into it. The loop below stops at
            // the first mark placed past the current chord, so marks are expected in order of
            // relX.
            ArrayList<StrengthMark> marks = staffs.get(i).strengthMarks;
            int ix = 0, sz = 0;
            for (int j = 0; j < staffs.get(i).tracks.size(); j++) {
                // Every voice after one that wrote notes is rewound by soundLength, so it starts
                // again at the measure start: a voice that holds notes is filled with rests to
                // exactly soundLength divisions. Empty tracks emit nothing, so they need no
                // backup, and nothing is rewound before the first voice that writes notes.
                if (!(staffs.get(i).tracks.get(j).chords.isEmpty())) {
                    if (written) {
                        Element backup = new Element("backup");
                        backup.addContent(new Element("duration").setText(String.valueOf(soundLength)));
                        measure.addContent(backup);
                    }
                    written = true;
                }
                int size = staffs.get(i).tracks.get(j).chords.size();
                for (int k = 0; k < size; k++) {
                    Note chord = staffs.get(i).tracks.get(j).chords.get(k);
                    // Only voice 0 places dynamics and wedges. Each is emitted just before the
                    // first voice-0 chord whose xOffset reaches the item's position.
                    if (j == 0) {
                        if (marks != null) {
                            sz = marks.size();
                            // Example: relX 0.5 with width 200 gives 100, so the mark is written
                            // before the first voice-0 chord whose xOffset is at least 100.
                            for (; ix < sz && marks.get(ix).relX * width <= chord.xOffset; ix++) {
                                Element direction = new Element("direction")
                                        .setAttribute("placement", "above");
                                direction.addContent(new Element("direction-type")
                                        .addContent(new Element("dynamics")
                                                .addContent(marks.get(ix).toXml())));
                                direction.addContent(new Element("staff")
                                        .setText(String.valueOf(i - staff + 1)));
                                // The sound element carries the mark's getVolume value alongside
                                // the printed dynamic.
                                direction.addContent(new Element("sound")
                                        .setAttribute("dynamics", String.valueOf(marks.get(ix).getVolume())));
                                measure.addContent(direction);
                            }
                        }
                        if (!piece.wedges.isEmpty()) {
                            sz = piece.wedges.size();
                            // Hairpin.nextId and stopIndex are static cursors and are not
                            // reset here. Their values carry from one call to the next, so
                            // measures and staffs must be exported in the order the wedges are
                            // listed. startMeasure is 0-based while index is 1-based.
                            while (Hairpin.nextId < sz && piece.wedges.get(Hairpin.nextId).startMeasure == (index - 1)
                                    && piece.wedges.get(Hairpin.nextId).startScale * width <= chord.xOffset) {
                                Element direction = new Element("direction")
                                        .setAttribute("placement", "above");
                                ArrayList<Attribute> attrs = new ArrayList<Attribute>();
                                // A wedge that is not a Diminuendo is written as a crescendo.
                                attrs.add(new Attribute("type", String.valueOf(piece.wedges.get(Hairpin.nextId) instanceof Diminuendo ? "diminuendo" : "crescendo")));
                                attrs.add(new Attribute("number", String.valueOf(Hairpin.nextId + 1)));
                                direction.addContent(new Element("direction-type")
                                        .addContent(new Element("wedge").setAttributes(attrs)));
                                direction.addContent(new Element("staff")
                                        .setText(String.valueOf(i - staff + 1)));
                                measure.addContent(direction);
                                // The wedge keeps its number, its index in piece.wedges plus 1
                                // (the third wedge gets 3), so that the stop written later can
                                // carry the same number.
                                piece.wedges.get(Hairpin.nextId).number = Hairpin.nextId + 1;
                                Hairpin.nextId++;
                            }
                            // The loop is bounded by the wedge count, so Hairpin.sortedWedges must hold
                            // at least that many entries.
                            while (Hairpin.seqIndex < sz && Hairpin.sortedWedges.get(Hairpin.seqIndex).endMeasure == (index - 1)
                                    && Hairpin.sortedWedges.get(Hairpin.seqIndex).endScale * width <= chord.xOffset) {
                                // Stops follow sortedWedges through their own cursor, seqIndex,
                                // separate from nextId. The number written is the entry's number
                                // field, which the start loops set.
                                Element direction = new Element("direction")
                                        .setAttribute("placement", "above");
                                ArrayList<Attribute> attrs = new ArrayList<Attribute>();
                                attrs.add(new Attribute("type", "stop"));
                                attrs.add(new Attribute("number", String.valueOf(Hairpin.sortedWedges.get(Hairpin.seqIndex).number)));
                                direction.addContent(new Element("direction-type")
                                        .addContent(new Element("wedge").setAttributes(attrs)));
                                direction.addContent(new Element("staff")
                                        .setText(String.valueOf(i - staff + 1)));
                                measure.addContent(direction);
                                Hairpin.seqIndex++;
                            }
                        }
                    }
                    // The directions emitted above for this chord come before its note elements,
                    // so each direction precedes the chord it was placed against.
                    for (Element note : chord.toMusicXml(divisions, j, i - staff)) {//j->voice //i - staff->staff in the part
                        measure.addContent(note);
                    }
                }
                // Flush after voice 0: marks not yet written follow voice 0's last note. If voice
                // 0 has no chords, ix is still 0 and every mark of the staff lands here.
                if (j == 0) {
                    if (marks != null) {
                        sz = marks.size();
                        if (ix < sz) {
                            for (; ix < sz; ix++) { //for the rest of strength marks, nearing the end of measure
                                Element direction = new Element("direction")
                                        .setAttribute("placement", "above");
                                direction.addContent(new Element("direction-type")
                                        .addContent(new Element("dynamics")
                                                .addContent(marks.get(ix).toXml())));
                                direction.addContent(new Element("staff")
                                        .setText(String.valueOf(i - staff + 1)));
                                direction.addContent(new Element("sound")
                                        .setAttribute("dynamics", String.valueOf(marks.get(ix).getVolume())));
                                measure.addContent(direction);
                            }
                        }
                    }
                    if (!piece.wedges.isEmpty()) {
                        sz = piece.wedges.size();
                        // No x test here, so every wedge starting in this measure that remains at
                        // the cursor is started now. This flush runs first for the first staff of
                        // the range, so those wedges all carry staff 1, and later staffs find the
                        // cursor already past them.
                        while (Hairpin.nextId < sz && piece.wedges.get(Hairpin.nextId).startMeasure == (index - 1)) {
                            Element direction = new Element("direction")
                                    .setAttribute("placement", "above");
                            ArrayList<Attribute> attrs = new ArrayList<Attribute>();
                            attrs.add(new Attribute("type", String.valueOf(piece.wedges.get(Hairpin.nextId) instanceof Diminuendo ? "diminuendo" : "crescendo")));
                            attrs.add(new Attribute("number", String.valueOf(Hairpin.nextId + 1)));
                            direction.addContent(new Element("direction-type")
                                    .addContent(new Element("wedge").setAttributes(attrs)));
                            direction.addContent(new Element("staff")
                                    .setText(String.valueOf(i - staff + 1)));
                            measure.addContent(direction);
                            piece.wedges.get(Hairpin.nextId).number = Hairpin.nextId + 1;
                            Hairpin.nextId++;
                        }
                        // Stops ending in this measure are flushed in the same way, without regard
                        // to chord positions.
                        while (Hairpin.seqIndex < sz && Hairpin.sortedWedges.get(Hairpin.seqIndex).endMeasure == (index - 1)) {
                            Element direction = new Element("direction")
                                    .setAttribute("placement", "above");
                            ArrayList<Attribute> attrs = new ArrayList<Attribute>();
                            attrs.add(new Attribute("type", "stop"));
                            attrs.add(new Attribute("number", String.valueOf(Hairpin.sortedWedges.get(Hairpin.seqIndex).number)));
                            direction.addContent(new Element("direction-type")
                                    .addContent(new Element("wedge").setAttributes(attrs)));
                            direction.addContent(new Element("staff")
                                    .setText(String.valueOf(i - staff + 1)));
                            measure.addContent(direction);
                            Hairpin.seqIndex++;
                        }
                    }
                }
            }
        }
        // The backward repeat follows every voice of every staff so that it closes the measure on
        // the right.
        if (repeatBackward) {
            Element barline = new Element("barline").setAttribute("location", "right");
            barline.addContent(new Element("repeat").setAttribute("direction", "backward"));
            measure.addContent(barline);
        }
        return measure;
    }

    /*
        Layout
     */

    /**
     * Lays out the horizontal positions of the chords of all tracks in this Measure.
     */
    public void layoutSpacing(float newScale) {
        // The margin grows with the scale but never shrinks: baseSpacing 17 at scale 1.5 gives
        // 25.5, and at scale 0.8 it stays 17.
        float cx1 = baseSpacing * (newScale > 1.0f ? newScale : 1.0f);
        float layerAmend = 0;
        Note longestNote = null;
        // Sentinel for the smallest upcoming start time, reset after each step; start times must
        // stay below 1000 for the selection to pick anything.
        double lowestDur = 1000;
        // The following lists are parallel and indexed by running track: the track, the index of
        // its last placed chord, and the start time of its next chord.
        ArrayList<Note> startNotes = new ArrayList<Note>();
        ArrayList<Measure> runningMeasures = new ArrayList<Measure>();
        ArrayList<Integer> ixs = new ArrayList<Integer>();
        ArrayList<Double> positions = new ArrayList<Double>();
        //Put all notes at the beginning of each track in a list
        for (int i = 0; i < piece.staffCount; i++) { //for each staff
            for (int j = 0; j < staffs.get(i).tracks.size(); j++) {
                Measure track = staffs.get(i).tracks.get(j);
                if (!track.chords.isEmpty()) {
                    runningMeasures.add(track);
                    ixs.add(0);
                    // A track's first chord starts at 0, so its next chord starts at the first
                    // chord's duration.
                    positions.add(track.chords.get(0).getActualDuration());
                    Note curr = track.chords.get(0);
                    // layerAmend becomes the widest left padding among the first chords, so all of
                    // them share one x that clears that padding.
                    float fm = curr.getLeftPadding(newScale);
                    if (fm > layerAmend)
                        layerAmend = fm;
                    startNotes.add(curr);
                    // longestNote holds the first chord with the smallest actual duration,
                    // skipping a track whose first chord is also its last while isFull is false.
                    // Any track with a second chord has a first chord that qualifies, so
                    // longestNote is set whenever the loop below reaches its use.
                    if (((longestNote == null) || (longestNote.getActualDuration() > curr.getActualDuration()))
                            && !(track.chords.get(track.chords.size() - 1) == curr && !(track.isFull()))) {
                        longestNote = curr;
                    }
                }
            }
        }
        float posX = cx1 + layerAmend;
        for (Note n : startNotes)
            n.xOffset = posX;
        //Step through the notes in order of their time position
        Note temp;
        HashMap<Integer, Note> ahead = new HashMap<Integer, Note>();
        HashMap<Integer, Note> aheadAdjusted = new HashMap<Integer, Note>();
        while (true) {
            ahead.clear();
            aheadAdjusted.clear();
            for (int i = 0; i < runningMeasures.size(); i++) {
                // A track takes part while a chord follows its pointer; the loop ends once every
                // track is used up.
                if ((ixs.get(i) + 1) < runningMeasures.get(i).chords.size()) {
                    ahead.put(i, runningMeasures.get(i).chords.get(ixs.get(i) + 1));
                }
            }
            if (ahead.isEmpty())
                break;
            //Adjust pointer to chord with lowest x time position
            for (Map.Entry<Integer, Note> entry : ahead.entrySet()) {
                int i = entry.getKey();
                temp = entry.getValue();
                // Chords starting soonest win, and ties on exact double equality are all kept.
                // With start times 1.0, 0.5 and 0.5, the second and third tracks are placed at the
                // same x.
                if (positions.get(i) < lowestDur) {
                    lowestDur = positions.get(i);
                    aheadAdjusted.clear();
                    aheadAdjusted.put(i, temp);
                } else if (positions.get(i) == lowestDur) {
                    aheadAdjusted.put(i, temp);
                }
            }
            // The x advances by the width of the shortest chord placed in the previous step, then
            // by the widest left padding among the chords placed now.
            posX += longestNote.getWidth(newScale);
            layerAmend = 0;
            //Compute max layer offset
            for (Note n : aheadAdjusted.values()) {
                float fm = n.getLeftPadding(newScale);
                if (fm > layerAmend)
                    layerAmend = fm;
            }
            posX += layerAmend;
            //Compute new offsets of the ahead<> elements
            boolean first = true;
            for (Map.Entry<Integer, Note> entry : aheadAdjusted.entrySet()) {
                int i = entry.getKey();
                temp = entry.getValue();
                if (first) {
                    // longestNote becomes the shortest chord placed at this x, which sets the next
                    // step's advance.
                    longestNote = temp;
                    first = false;
                } else {
                    if (temp.getActualDuration() < longestNote.getActualDuration()) {
                        longestNote = temp;
                    }
                }
                temp.xOffset = posX;
                ixs.set(i, ixs.get(i) + 1);
                // The track's next start time moves past the placed chord.
                if (temp.tuplet == null) {
                    positions.set(i, positions.get(i) + temp.getActualDuration());
                } else {
                    int tupSize = temp.tuplet.notes.size();
                    // At a tuplet's last note, the running time is reset to the tuplet's start
                    // plus getDuration × (size - 1). Three triplet notes of duration 0.5 thus span
                    // 0.5 × 2 = 1.0, whatever their actual durations add up to.
                    if (temp.tuplet.notes.get(tupSize - 1) == temp) {
                        for (int j = 0; j < tupSize - 1; j++) {
                            positions.set(i, positions.get(i) - temp.tuplet.notes.get(j).getActualDuration());
                        }
                        positions.set(i, positions.get(i) + temp.getDuration() * (tupSize - 1));
                    } else {
                        positions.set(i, positions.get(i) + temp.getActualDuration());
                    }
                }
            }
            lowestDur = 1000;
        }
    }

    /**
     * Computes the beams for all the tracks in the Measure.
     */
    public void computeBeams() {
        // marker is the running time since the start of the track, compared against beat
        // boundaries.
        double marker; //Position within the track
        double beatLength = getBeatGroupLength();
        Beam pendingBeam; //Track the current active beam
        for (BeamGroup group : staffs) {
            for (Measure t : group.tracks) {
                marker = 0.0f;
                pendingBeam = new Beam();
                for (Note n : t.chords) {
                    // Each chord is cleared first, so a chord that ends up in no group of two or
                    // more has no beam.
                    n.beam = null;
                    // A tuplet counts 2 × its first note's duration, all added at the first note.
                    // A triplet of 0.5 notes adds 1.0 at once, and its later notes add nothing.
                    if (n.tuplet == null) {
                        marker += n.getDuration();
                    } else if (n.tuplet.notes.get(0) == n) {
                        marker += n.getDuration() * 2.0;
                    }
                    if (n.isBeamable()) {
                        n.beam = pendingBeam;
                        pendingBeam.notes.add(n);
                        // The boundary test is an exact modulo. With beatLength 1.0 and notes of
                        // 0.5, marker reaches 1.0 after the second note and the beam closes there
                        // with two notes.
                        if (marker % beatLength == 0.0) {
                            // Inside a tuplet the marker may already sit on a boundary after the
                            // first note, so the beam closes only at the tuplet's last note.
                            if (n.tuplet == null || n == n.tuplet.notes.get(n.tuplet.notes.size() - 1)) {
                                // A group holding at most one note is unbeamed, but applyDirection
                                // still runs on it.
                                if (pendingBeam.countNotes() <= 1) {
                                    for (Note np : pendingBeam.notes) {
                                        np.beam = null;
                                    }
                                }
                                pendingBeam.applyDirection();
                                pendingBeam = new Beam();
                            }
                        } else if ((n == t.chords.get(t.chords.size() - 1))) {//end of measure
                            for (Note np : pendingBeam.notes) {
                                np.beam = null;
                            }
                        }
                    } else {
                        // A non-beamable chord closes the pending group, and it keeps its own beam
                        // null.
                        if (pendingBeam.countNotes() <= 1) {
                            for (Note np : pendingBeam.notes) {
                                np.beam = null;
                            }
                        }
                        pendingBeam.applyDirection();
                        pendingBeam = new Beam();
                    }
                }
            }
        }
    }

    public double getBeatGroupLength() {
        // 4/4 gives 1.0, while 6/8 or any beatType above 4 gives 3.0.
        return beatType <= 4 ? 1.0 : 3.0;
    }

    //Returns { Note, Integer(staff index), Integer(track index) }
    public ArrayList findLastNote() {
        // Holds the chosen chord; despite its name, it is chosen by offset, not by length.
        Note longestNote = null;
        double offset = -1.0; //Must be -1 for zero x position notes
        double duration = 0;
        Integer staffX = null;
        Integer measureX = null;
        Double tempOffset;
        for (int i = 0; i < piece.staffCount; i++) {
            for (int j = 0; j < staffs.get(i).tracks.size(); j++) {
                Measure track = staffs.get(i).tracks.get(j);
                if (!track.chords.isEmpty()) {
                    Note curr = track.chords.get(track.chords.size() - 1);
                    tempOffset = staffs.get(i).tracks.get(j).offsetOf(curr);
                    // The last chord of each non-empty track competes: the largest offsetOf wins
                    // and ties go to the longer actual duration. A null offset is skipped, and if
                    // no track qualifies all three result entries are null.
                    if (tempOffset != null && (tempOffset > offset || (tempOffset == offset && curr.getActualDuration() > duration))) {
                        longestNote = curr;
                        staffX = i;
                        measureX = j;
                        offset = tempOffset;
                        duration = curr.getActualDuration();
                    }
                }
            }
        }
        // A raw list, so callers cast each entry, as getEndX does with element 0.
        ArrayList result = new ArrayList();
        result.add(longestNote);
        result.add(staffX);
        result.add(measureX);
        return result;
    }

    public float getEndX(float floor, boolean recomputed) {
        // The last chord is chosen before the optional relayout, and its xOffset is read after it.
        Note n = (Note)findLastNote().get(0);
        float x = baseSpacing;
        // Relayout at scale 1.0 overwrites the offsets set by resize, and they stay that way until
        // layoutSpacing runs again.
        if (recomputed)
            layoutSpacing(1.0f);
        if (n != null) {
            x = n.xOffset;
            x += n.getWidth(1.0f);
        }
        // Example: xOffset 150 and width 20 with floor 100 give 170; with no chords, the result is
        // the larger of baseSpacing and floor.
        return x > floor ? x : floor;
    }

    /**
     * Linear scales this Measure with the given ratio (this.width && scale).
     */
    public void resize(float newWidth, float originalWidth) {
        // Example: 300 / 200 gives scale 1.5. originalWidth must be nonzero, since float division
        // by zero yields an infinite or NaN scale rather than an exception.
        float ratio = newWidth / originalWidth;
        this.scale = ratio;
        this.width = newWidth;
        // Spacing and beams are both recomputed for the new scale, so chord positions and beam
        // groups match the new width.
        layoutSpacing(this.scale); //Compute layout here
        computeBeams();
    }

    /**
     * Strip excess accidentals on a per-staff basis.
     */
    public void assignAccidentals() {
        // sX is the staff index, used to find the part and so the key signature of each staff.
        int sX = 0;
        for (BeamGroup group : staffs) {
            // A positive k counts sharps and a negative k counts flats, as the SHARP_ORDER and
            // FLAT_ORDER checks below use it.
            int k = piece.keys.get(piece.partIndexOf(sX));
            // Keyed by note y, the line or space on the staff. Each list holds Tally entries of
            // start time and accidental in the order recorded, and it is rebuilt per staff on
            // every call, so accidentals do not carry into the next measure.
            HashMap<Float, LinkedList<Tally>> hist = new HashMap<Float, LinkedList<Tally>>();

            for (Measure track : group.tracks) {
                // duration is the start time of the current chord within its track.
                double duration = 0;
                for (Note chord : track.chords) {
                    for (com.fensanex.NotationPad.notes.Note n : chord.notes) {
                        if (n.accidental != null) {
                            if (hist.get(n.y) == null) {
                                hist.put(n.y, new LinkedList<Tally>());
                            }
                            if (hist.get(n.y).isEmpty()) {
                                // The first accidental on a line is dropped when the key already
                                // implies it. With k = 2, a sharp on a pitch among the first two
                                // SHARP_ORDER entries is not recorded; a natural there is
                                // recorded, since only sharps are checked when k > 0.
                                boolean ok = true;
                                //Compare against existing key
                                if (k > 0 && n.accidental == 1) {
                                    ok = !(piece.containsValue(Score2.SHARP_ORDER, k, n.pitch));
                                } else if (k < 0 && n.accidental == -1) {
                                    ok = !(piece.containsValue(Score2.FLAT_ORDER, -k, n.pitch));
                                }
                                if (ok) {
                                    hist.get(n.y).addLast(new Tally(duration, n.accidental));
                                }
                            } else {
                                // Later accidentals on a line are recorded only when they differ
                                // from the last recorded one, so a repeated sharp after a shown
                                // sharp stays hidden.
                                if (hist.get(n.y).getLast().count != n.accidental.intValue()) {
                                    hist.get(n.y).addLast(new Tally(duration, n.accidental));
                                }
                            }
                        }
                    }
                    duration += chord.getActualDuration();
                }
            }
            for (Measure track : group.tracks) {
                double duration = 0;
                for (Note chord : track.chords) {
                    for (com.fensanex.NotationPad.notes.Note n : chord.notes) {
                        // Second pass: an accidental is shown when the first pending entry for its
                        // line has exactly this chord's start time. That entry is then consumed,
                        // so the next one waits for its own time.
                        if ((n.accidental != null) && (hist.get(n.y) != null) &&
                                (!hist.get(n.y).isEmpty()) && (hist.get(n.y).getFirst().value == duration)) {
                            n.showAccidental = true;
                            hist.get(n.y).removeFirst();
                        } else {
                            n.showAccidental = false;
                        }
                    }
                    duration += chord.getActualDuration();
                    // Runs after every note of the chord has its showAccidental flag set for this
                    // pass.
                    chord.layoutAccidentals();
                }
            }
            sX++;
        }
    }


    /*
        Renderer
     */

    public void draw(Canvas context, Paint paint) {
        // Barlines come first, so notes and marks are painted over the staff lines. drawBarlines
        // leaves the paint in STROKE style at width 1 for the calls below.
        drawBarlines(context, paint);
        for (int i = 0; i < staffs.size(); i++) {
            BeamGroup group = staffs.get(i);
            //Render notes
            for (int j = 0; j < group.tracks.size(); j++) {
                // Voice 0 is drawn in black and every other voice in gray.
                if (j == 0)
                    paint.setColor(Color.BLACK);
                else
                    paint.setColor(0xFF555555);
                for (Note n : group.tracks.get(j).chords) {
                    n.draw(context, piece.staffY.get(i), paint);
                }
            }
            // Color is reset to black because the last track may have left it gray.
            paint.setColor(Color.BLACK);
            //Render strength marks
            group.drawStrengthMarks(context, piece.staffY.get(i), paint);
            group.drawPlaceholder(context, piece.staffY.get(i), paint);
        }
    }

    private void drawBarlines(Canvas context, Paint paint) {
        //Compute points, render once only
        Path pathapex = new Path();
        for (int i = 0; i < piece.staffCount; i++) {
            // Five lines per staff at staffSpace intervals: 0, 17, 34, 51 and 68 below the staff's
            // y at the default.
            for (int j = 0; j < 5; j++) {
                pathapex.moveTo(0.0f, piece.staffY.get(i) + j * staffSpace);
                pathapex.lineTo(this.width, piece.staffY.get(i) + j * staffSpace);
            }
        }
        if (this.repeatForward) {
            float offsetRight = 0;
            // The forward repeat is pushed right: 40 + 5 × staffSpace + maxAccidentalOffset in the
            // first measure of the piece, 5 × staffSpace + maxAccidentalOffset - 5 in a measure
            // that starts a drawn system, and 0 otherwise.
            if (piece.measures.get(0) == this) {
                offsetRight = 40 + (staffSpace * 5 + piece.maxAccidentalOffset());
            } else if (this.isBracketed()) {
                offsetRight = staffSpace * 5 + piece.maxAccidentalOffset() - 5;
            }
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < piece.staffCount; i++) {
                // 8.5 is half of the default staffSpace of 17, so the dots sit at 25.5 and 42.5
                // below the top line, midway in the second and third spaces.
                context.drawCircle(offsetRight + 13, piece.staffY.get(i) + staffSpace + 8.5f, 2.5f, paint);
                context.drawCircle(offsetRight + 13, piece.staffY.get(i) + staffSpace * 2 + 8.5f, 2.5f, paint);
            }
            //Render thick vertical bars
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
            // Each part gets one bar spanning from the top line of its first staff to the bottom
            // line of its last staff, which is staffSpace × 4 below that staff's y.
            for (ArrayList<Integer> part : piece.parts) {
                // The thin line goes into the path 7.5 units inside the thick 5-wide line drawn
                // now.
                pathapex.moveTo(offsetRight + 7.5f, piece.staffY.get(part.get(0)));
                pathapex.lineTo(offsetRight + 7.5f, piece.staffY.get(part.get(part.size() - 1)) + staffSpace * 4);
                context.drawLine(offsetRight, piece.staffY.get(part.get(0)), offsetRight, piece.staffY.get(part.get(part.size() - 1)) + staffSpace * 4, paint);
            }
        }
        // Mirrors the forward repeat at the right edge, with dots at width - 13 and the thin line
        // at width - 7.5.
        if (this.repeatBackward) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < piece.staffCount; i++) {
                context.drawCircle(this.width - 13, piece.staffY.get(i) + staffSpace + 8.5f, 2.5f, paint);
                context.drawCircle(this.width - 13, piece.staffY.get(i) + staffSpace * 2 + 8.5f, 2.5f, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
            for (ArrayList<Integer> part : piece.parts) {
                pathapex.moveTo(this.width - 7.5f, piece.staffY.get(part.get(0)));
                pathapex.lineTo(this.width - 7.5f, piece.staffY.get(part.get(part.size() - 1)) + staffSpace * 4);
                context.drawLine(this.width, piece.staffY.get(part.get(0)),
                        this.width, piece.staffY.get(part.get(part.size() - 1)) + staffSpace * 4, paint);
            }
        } else if (piece.measures.get(piece.measures.size() - 1) == this) {
            //Render thick vertical bars, regular, contiguous
            paint.setStyle(Paint.Style.STROKE);
            // The last measure of the piece without a backward repeat gets the same thick and thin
            // pair at its right edge.
            paint.setStrokeWidth(5f);
            for (ArrayList<Integer> part : piece.parts) {
                pathapex.moveTo(this.width - 7.5f, piece.staffY.get(part.get(0)));
                pathapex.lineTo(this.width - 7.5f, piece.staffY.get(part.get(part.size() - 1)) + staffSpace * 4);
                context.drawLine(this.width, piece.staffY.get(part.get(0)),
                        this.width, piece.staffY.get(part.get(part.size() - 1)) + staffSpace * 4, paint);
            }
        } else {
            // Any other measure gets only a thin bar at its right edge for each part.
            for (ArrayList<Integer> part : piece.parts) {
                //Render normal bars, which end the part defined by $part
                pathapex.moveTo(this.width, piece.staffY.get(part.get(0)));
                pathapex.lineTo(this.width, piece.staffY.get(part.get(part.size() - 1)) + staffSpace * 4);
            }
        }
        // Stroke width and style are reset before the path is drawn, so staff lines and thin bars
        // come out 1 wide whatever branch ran.
        paint.setStrokeWidth(1f); //Restore
        paint.setStyle(Paint.Style.STROKE);
        context.drawPath(pathapex, paint);
    }

    /**
     * Checks if the index of this measure matches the first measure of a system drawn by any of the score views.
     */
    public boolean isBracketed() {
        // indexOf gives -1 for a measure not in piece.measures, and then only a system with
        // firstMeasure -1 would match.
        int index = piece.measures.indexOf(this);
        for (ScoreView sv : piece.activity.scoreViews) {
            for (DrawState drawState : sv.systems) {
                if (index == drawState.firstMeasure) {
                    return true;
                }
            }
        }
        return false;
    }

    public RectF getContentBounds() {
        // The content area is inset by staffSpace on both sides. With 2 staffs its height is 12 ×
        // 17 × 2 - 8 × 17 = 272.
        return new RectF(origin.x + staffSpace, origin.y,
                origin.x + staffSpace + width - 2 * staffSpace, origin.y + 12 * staffSpace * piece.staffCount - 8 * staffSpace);
    }

    public RectF getBoundingBox() {
        // Each staff is given 12 staff spaces, starting 4 spaces above origin.y. With 2 staffs
        // that is 408 units tall, with the top at origin.y - 68.
        return new RectF(origin.x, origin.y - staffSpace * 4,
                origin.x + width, origin.y - staffSpace * 4 + 12 * staffSpace * piece.staffCount);
    }

    public void setMeter(int meterBeats, int meterBeatType) {
        // Both meters are compared as bar lengths, so 2/4 and 4/8 (both 2.0) return at once. beats
        // and beatType are not assigned in this method.
        double trueBars = (double)beats * 4.0 / beatType;
        double newBars = (double)meterBeats * 4.0 / meterBeatType;
        if (trueBars == newBars) {
            return;
        }
        // When the current bar is longer than the new one, each track runs fillWithRests;
        // otherwise each track runs trimTo.
        if (trueBars > newBars) {
            for (BeamGroup group : staffs) {
                for (Measure track : group.tracks) {
                    track.fillWithRests();
                }
            }
        } else {
            // The length difference is converted back to units of the current beatType: 3/4 to 4/4
            // gives 1 × 4 / 4 = 1.0, and 3/8 to 4/4 gives 2.5 × 8 / 4 = 5.0.
            double trimTo = (double)(newBars - trueBars) * beatType / 4.0;

            for (BeamGroup group : staffs) {
                for (Measure track : group.tracks) {
                    track.trimTo(trimTo);
                }
            }
        }
    }

}
