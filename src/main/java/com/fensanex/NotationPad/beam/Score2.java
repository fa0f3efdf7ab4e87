/*
 * Holds a whole multi-staff score and carries out the touch edits made on it: the measures (Score
 * objects) in order, the offset and clef of each staff, the instrument, key and volume of each
 * part, and the list of hairpins. A touch handler maps the activity's touch point through
 * toScoreSpace and hitTest to a system, a measure, a staff and an offset inside that measure,
 * finds the chord under the point and changes the model. Most edits first take a ScoreSnapshot,
 * widened by collectLinked to measures joined by ties or slurs, and record it with pushUndo. They
 * then reset the selection through setSelectedMeasures and ask the activity to redraw. The same
 * object saves and loads itself as JSON and exports MusicXML through JDOM. It also adds, removes
 * and swaps staves and parts, keeping the staff indices in parts, clefs, measures and hairpins in
 * step.
 */
package com.fensanex.NotationPad.beam;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fensanex.NotationPad.EditActivity;
import com.fensanex.NotationPad.Instruments;
import com.fensanex.NotationPad.R;
import com.fensanex.NotationPad.ScoreView;
import com.fensanex.NotationPad.mark.AccentTrackConfig;
import com.fensanex.NotationPad.mark.AccidentalSymbol;
import com.fensanex.NotationPad.mark.Blank;
import com.fensanex.NotationPad.mark.Mark;
import com.fensanex.NotationPad.tie.Beam;
import com.fensanex.NotationPad.tie.Tie;
import com.fensanex.NotationPad.tie.TieGroup;
import com.fensanex.NotationPad.data.DrawState;
import com.fensanex.NotationPad.data.ImageLoader;
import com.fensanex.NotationPad.data.NoteType;
import com.fensanex.NotationPad.data.PadMode2;
import com.fensanex.NotationPad.data.ScoreSnapshot;
import com.fensanex.NotationPad.data.UnlockManager;
import com.fensanex.NotationPad.hairpin.Crescendo;
import com.fensanex.NotationPad.hairpin.Diminuendo;
import com.fensanex.NotationPad.hairpin.FortissimoGlyph;
import com.fensanex.NotationPad.hairpin.FortissimoTripleGlyph;
import com.fensanex.NotationPad.hairpin.ForteGlyph;
import com.fensanex.NotationPad.hairpin.Hairpin;
import com.fensanex.NotationPad.hairpin.MezzoForteGlyph;
import com.fensanex.NotationPad.hairpin.MezzoPianoGlyph;
import com.fensanex.NotationPad.hairpin.PianissimoGlyph;
import com.fensanex.NotationPad.hairpin.PianissimoTripleGlyph;
import com.fensanex.NotationPad.hairpin.PianoGlyph;
import com.fensanex.NotationPad.hairpin.StrengthMark;
import com.fensanex.NotationPad.notes.EighthNote;
import com.fensanex.NotationPad.notes.EighthRest;
import com.fensanex.NotationPad.notes.EighthRestGlyph;
import com.fensanex.NotationPad.notes.HalfNote;
import com.fensanex.NotationPad.notes.HalfRest;
import com.fensanex.NotationPad.notes.Note128th;
import com.fensanex.NotationPad.notes.NoteSixteenth;
import com.fensanex.NotationPad.notes.NoteThirtySecond;
import com.fensanex.NotationPad.notes.OneTwentyEighthRestGlyph;
import com.fensanex.NotationPad.notes.QuarterNote;
import com.fensanex.NotationPad.notes.QuarterRestGlyph;
import com.fensanex.NotationPad.notes.RestNote;
import com.fensanex.NotationPad.notes.RestNote16th;
import com.fensanex.NotationPad.notes.RestNote64th;
import com.fensanex.NotationPad.notes.SixtyFourthNote;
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
import com.fensanex.NotationPad.ornaments.TrillMark;
import com.fensanex.NotationPad.ornaments.Turn;
import com.fensanex.NotationPad.ornaments.Wedge;
import com.fensanex.NotationPad.ornaments.Zigzag;
import com.fensanex.NotationPad.ornaments.ZigzagBar;
import com.fensanex.NotationPad.annotation.Chord;
import com.fensanex.NotationPad.annotation.Label;
import com.fensanex.NotationPad.config.DisplaySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom2.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Score2 {
	/**
	 * Measures in score order. A measure's position in this list is the index that hairpins
	 * (startMeasure, endMeasure), selStart, selEnd and strengthMeasure refer to, so inserting or
	 * removing here must shift those indices too.
	 */
	public ArrayList<Score> measures;
	/**
	 * Vertical offset of each staff inside a system, one entry per staff. rebuildStaffY spaces
	 * them 12 staff spaces apart, and pitch calculation measures the touch height from this value.
	 */
	public ArrayList<Float> staffY;
	/**
	 * One mark per staff. Whether it is a Blank, an AccentTrackConfig or an AccidentalSymbol picks
	 * the reference height used to turn a touch height into pitch and octave.
	 */
	public ArrayList<Mark> clefs;
	/**
	 * One entry per part, an index into Instruments.instrumentNames that gives the MusicXML part
	 * name.
	 */
	public ArrayList<Integer> partInstruments;
	/**
	 * One key per part. A positive value counts entries of SHARP_ORDER in force, a negative value
	 * counts entries of FLAT_ORDER, and zero means neither.
	 */
	public ArrayList<Integer> keys;
	/**
	 * One playback volume per part, written to JSON in part order.
	 */
	public ArrayList<Float> volumes;
	/**
	 * Index of the track inside each staff that edits act on. The placement code treats 0 and 1 as
	 * the two voices, and lyric and chord-symbol editing run only when this is 0.
	 */
	public int voice;
	public float tempo;
	public String title;
	public String author;
	public int staffCount;
	/**
	 * Default meter of the score; new measures copy the meter of a neighbouring measure instead.
	 */
	public int beats;
	public int beatType;
	/**
	 * Hairpins of the whole score, ordered by start measure and then by start position, because
	 * addHairpin inserts each new one before the first that starts later.
	 */
	public ArrayList<Hairpin> wedges;
	/** The key's mode, as MusicXML writes it. */
	public boolean major = true;
	public boolean enabled;

	/**
	 * Chord whose chord symbol is open for editing; setChordNote commits the spinner values to the
	 * previous chord when this changes.
	 */
	public Note chordNote;
	/**
	 * Chord whose lyric is open in rawLabel; setLyricNote commits the typed text to the previous
	 * chord when this changes.
	 */
	public Note lyricNote;
	/**
	 * First and last measure index of the range chosen by selectRange and copied by pasteMeasures;
	 * both null means no range is pending.
	 */
	public Integer selStart;
	public Integer selEnd;
	/**
	 * Hairpin picked by selectAt in WEDGE mode and removed by deleteWedge.
	 */
	public Hairpin selectedHairpin;
	/**
	 * Strength mark picked by selectAt in POWER mode; strengthMeasure and strengthStaff say which
	 * list holds it.
	 */
	public StrengthMark selectedStrength;
	// a list of each instrument
	public ArrayList<ArrayList<Integer>> parts;
	/**
	 * Selection state written by selectAt and read by the delete methods, each of which acts only
	 * in the mode it expects.
	 */
	public PadMode2 mode;
	/**
	 * Chords picked by selectAt and removed by deleteSelection.
	 */
	public ArrayList<Note> selectedNotes;
	// for deletion
	public int strengthMeasure, strengthStaff;

	// deal with lyric/chord text edit
	public boolean textEditing;
	public boolean chordEditing;

	/**
	 * Tracks shown as selected. Replacing this list through setSelectedMeasures calls
	 * fillWithRests on every track that drops out of it.
	 */
	public ArrayList<Measure> selectedMeasures;
	/**
	 * Drag rectangle in score space set by selectAt and then reused by selectRange to pick whole
	 * measures.
	 */
	public RectF selRect;

	/**
	 * Host activity that supplies the touch points, button state, views, undo stacks and text
	 * widgets; every edit goes through it to redraw.
	 */
	public EditActivity activity;

	/**
	 * Builds a new blank score: two staves in one part, instrument 0, key 0, volume 1, a Blank
	 * clef on staff 0 and an AccentTrackConfig clef on staff 1, and 50 empty measures in 4/4 at
	 * tempo 120.
	 */
	public Score2(EditActivity activity) {
		this.activity = activity;
		this.staffY = new ArrayList<Float>();
		this.clefs = new ArrayList<Mark>();
		this.keys = new ArrayList<Integer>();
		this.measures = new ArrayList<Score>();
		this.parts = new ArrayList<ArrayList<Integer>>();
		this.partInstruments = new ArrayList<Integer>();
		this.volumes = new ArrayList<Float>();
		this.voice = 0;
		this.beats = 4;
		this.beatType = 4;
		this.wedges = new ArrayList<Hairpin>();
		this.tempo = 120f;
		this.enabled = true;
		this.selectedNotes = new ArrayList<Note>();
		this.strengthMeasure = 0;
		this.strengthStaff = 0;
		this.textEditing = false;
		this.chordEditing = false;
		this.selectedMeasures = new ArrayList<Measure>();
		this.selRect = new RectF(0, 0, 0, 0);
		this.mode = PadMode2.NONE;
		// staffCount must be set before rebuildStaffY, which sizes staffY from it: two staves give
		// offsets 0 and 12 staff spaces.
		staffCount = 2;
		rebuildStaffY();
		clefs.add(new Blank());
		clefs.add(new AccentTrackConfig());
		// Both staves belong to part 0, which matches the single entries added to partInstruments,
		// keys and volumes.
		ArrayList<Integer> faStaffs = new ArrayList<Integer>();
		faStaffs.add(0);
		faStaffs.add(1);
		parts.add(faStaffs);
		partInstruments.add(0);
		keys.add(0);
		volumes.add(1.0f);

		for (int i = 0; i < 50; i++) {
			measures.add(new Score(this));
		}

		// With key 0, maxAccidentalOffset is 0, so the leading measure width becomes 320 and the
		// base width 262.
		updateStaffSpacing();
	}

	// song file to open
	public Score2(JSONObject song, EditActivity a) {
		// Only the containers and defaults are set here. staffCount, staffY, parts, clefs, keys
		// and measures stay empty until fromJson fills them, so this object is not ready to draw
		// on its own.
		this.staffY = new ArrayList<Float>();
		this.clefs = new ArrayList<Mark>();
		this.keys = new ArrayList<Integer>();
		this.measures = new ArrayList<Score>();
		this.parts = new ArrayList<ArrayList<Integer>>();
		this.partInstruments = new ArrayList<Integer>();
		this.volumes = new ArrayList<Float>();
		this.voice = 0;
		this.beats = 4;
		this.beatType = 4;
		this.wedges = new ArrayList<Hairpin>();
		this.tempo = 120f;
		this.enabled = true;
		this.selectedNotes = new ArrayList<Note>();
		this.strengthMeasure = 0;
		this.strengthStaff = 0;
		this.textEditing = false;
		this.chordEditing = false;
		this.selectedMeasures = new ArrayList<Measure>();
		this.selRect = new RectF(0, 0, 0, 0);
		this.mode = PadMode2.NONE;
		this.activity = a;
	}

	/**
	 * Commits the lyric typed for the previous note when the edited note changes, as one undo
	 * step. The commit runs only while textEditing is false. When there was no previous note, or
	 * the same note is set again, nothing is written.
	 */
	public void setLyricNote(Note lyricNote) {
		Note oldValue = this.lyricNote;
		this.lyricNote = lyricNote;
		if (!this.textEditing) {
			this.textEditing = false;

			if (oldValue != null && oldValue != this.lyricNote) {
				// An empty text box yields a null label, so clearing the text removes the lyric.
				Label value = null;
				if (this.activity.rawLabel.getText() != null) {
					if (!this.activity.rawLabel.getText().toString().equals("")) {
						value = new Label(this.activity.rawLabel.getText().toString());
					}
				}

				// A change is detected when either side is non-null and the two differ. When both
				// are null nothing is recorded, so moving between notes without typing adds no
				// undo step.
				if ((value != null && !value.equals(oldValue.lyrics)) || (oldValue.lyrics != null && !oldValue.lyrics.equals(value))) {
					// The selected tracks' measures are added because setSelectedMeasures below
					// fills dropped tracks with rests, and undo must restore those measures as
					// well.
					ArrayList<Score> measures = new ArrayList<Score>();
					measures.add(oldValue.measure);
					for (Measure m : this.selectedMeasures) {
						if (!measures.contains(m.staff.measure)) {
							measures.add(m.staff.measure);
						}
					}

					// The snapshot is taken before the lyric is assigned, so undo brings back the
					// old text.
					ScoreSnapshot restore = this.snapshotOf(measures);
					oldValue.lyrics = value;
					this.pushUndo(restore);

					ArrayList<Measure> selMeasure = new ArrayList<Measure>();
					// Selects the current voice's track on the staff holding the edited note,
					// found by locating that note's BeamGroup within its measure.
					selMeasure.add(oldValue.measure.staffs.get(oldValue.measure.staffs.indexOf(oldValue.staff.staff)).tracks.get(this.voice));
					this.setSelectedMeasures(selMeasure);
					// The page view and the render view each keep a cached drawing, so both caches
					// are rebuilt after the score refresh.
					this.activity.refreshScore();
					this.activity.scoreViews.get(this.activity.currentPage).innerView.refreshCache();
					this.activity.renderView.refreshCache();
				}
			}
		}
	}

	/**
	 * Chord-symbol counterpart of setLyricNote. It commits the three spinner choices to the
	 * previous chord when chordNote changes, and only while chordEditing is false.
	 */
	public void setChordNote(Note value) {
		Note oldValue = this.chordNote;
		this.chordNote = value;
		if (!this.chordEditing) {
			this.chordEditing = false;

			if (oldValue != null && oldValue != this.chordNote) {
				Chord newVal = null;
				// Root position 0 means no chord, so position n picks NOTE_NAMES[n - 1]; for
				// example, position 3 picks NOTE_NAMES[2]. The extension spinner indexes the list
				// that belongs to the chosen quality.
				if (this.activity.rawChordRoot.getSelectedItemPosition() != 0) {
					String quality = Chord.QUALITIES[this.activity.rawChordQuality.getSelectedItemPosition()];
					newVal = new Chord(Chord.NOTE_NAMES[this.activity.rawChordRoot.getSelectedItemPosition() - 1], quality, Chord.EXTENSIONS.get(quality)[this.activity.rawChordExt.getSelectedItemPosition()]);
				}

				// Uses the same two-sided change test as lyrics; choosing root 0 on a chord that
				// had a symbol counts as a change and removes it.
				if ((newVal != null && !newVal.equals(oldValue.chordSymbol)) || (oldValue.chordSymbol != null && !oldValue.chordSymbol.equals(newVal))) {
					ArrayList<Score> measures = new ArrayList<Score>();
					measures.add(oldValue.measure);
					for (Measure m : this.selectedMeasures) {
						if (!measures.contains(m.staff.measure)) {
							measures.add(m.staff.measure);
						}
					}

					ScoreSnapshot restore = this.snapshotOf(measures);
					oldValue.chordSymbol = newVal;
					this.pushUndo(restore);

					ArrayList<Measure> selMeasure = new ArrayList<Measure>();
					selMeasure.add(oldValue.measure.staffs.get(oldValue.measure.staffs.indexOf(oldValue.staff.staff)).tracks.get(this.voice));
					this.setSelectedMeasures(selMeasure);
					this.activity.refreshScore();
					this.activity.scoreViews.get(this.activity.currentPage).innerView.refreshCache();
					this.activity.renderView.refreshCache();
				}
			}
		}
	}

	/**
	 * Each previously selected track that is missing from the new list gets fillWithRests before
	 * the list is replaced, so moving the selection pads the track left behind. The argument must
	 * not be null; callers pass a new, possibly empty, list to clear the selection.
	 */
	public void setSelectedMeasures(ArrayList<Measure> value) {
		for (final Measure m : this.selectedMeasures) {
			if (!value.contains(m)) {
				m.fillWithRests();
			}
		}

		this.selectedMeasures = value;
	}

	/**
	 * Reads a score written by toJson. Title and author are optional; every other key is required.
	 * Keys are read before updateStaffSpacing, and measures are read before wedges and slurs. A
	 * JSONException ends reading at that point, and the partly filled score is returned.
	 */
	public static Score2 fromJson(EditActivity activity, JSONObject json) {
		int count = 0;
		Score2 ret = new Score2(json, activity);
		try {
			if (json.has("title")) {
				ret.title = json.getString("title");
			}

			if (json.has("author")) {
				ret.author = json.getString("author");
			}

			ret.tempo = (float) json.getDouble("tempo");
			ret.staffCount = json.getInt("staffCount");
			ret.beats = json.getInt("beats");
			ret.beatType = json.getInt("beatType");

			JSONArray partsJson = json.getJSONArray("parts");
			// count stays at the part count for the instrument loop, so partInstrument needs at
			// least one entry per part.
			count = partsJson.length();
			for (int i = 0; i < count; i++) {
				JSONArray tP = partsJson.getJSONArray(i);
				int countInner = tP.length();
				ArrayList<Integer> part = new ArrayList<Integer>();
				for (int j = 0; j < countInner; j++) {
					part.add(tP.getInt(j));
				}
				ret.parts.add(part);
			}

			JSONArray partsInstrumentJson = json.getJSONArray("partInstrument");
			for (int i = 0; i < count; i++) {
				ret.partInstruments.add(partsInstrumentJson.getInt(i));
			}

			JSONArray clefsJson = json.getJSONArray("clefs");
			count = clefsJson.length();
			for (int i = 0; i < count; i++) {
				ret.clefs.add(Mark.fromJson(clefsJson.getJSONObject(i)));
			}

			JSONArray keysJson = json.getJSONArray("keys");
			count = keysJson.length();
			for (int i = 0; i < count; i++) {
				ret.keys.add(keysJson.getInt(i));
			}
			// Measure widths depend on the widest key signature, so they are set as soon as the
			// keys are known.
			ret.updateStaffSpacing();

			JSONArray volsJson = json.getJSONArray("volumes");
			// count still holds the number of keys here, so one volume is read per key entry.
			for (int i = 0; i < count; i++) {
				ret.volumes.add((float) volsJson.getDouble(i));
			}

			JSONArray staffJson = json.getJSONArray("staffY");
			count = staffJson.length();
			for (int i = 0; i < count; i++) {
				ret.staffY.add((float) staffJson.getDouble(i));
			}

			JSONArray measuresJson = json.getJSONArray("measures");
			count = measuresJson.length();
			for (int i = 0; i < count; i++) {
				// Each measure is built with ret already holding parts, clefs, keys and staffY.
				ret.measures.add(Score.fromJson(ret, measuresJson.getJSONObject(i)));
			}


			// Hairpins and slurs are read last, once every measure is in ret.measures.
			JSONArray wedgesJson = json.getJSONArray("wedges");
			count = wedgesJson.length();
			for (int i = 0; i < count; i++) {
				Hairpin.fromJson(ret, wedgesJson.getJSONObject(i));
			}

			JSONArray slursJson = json.getJSONArray("slurs");
			count = slursJson.length();
			for (int i = 0; i < count; i++) {
				Tie.fromJson(ret, slursJson.getJSONObject(i));
			}
		} catch (JSONException e) {
		}

		return ret;
	}

	/**
	 * Writes everything fromJson reads back. A JSONException stops the writing and returns the
	 * object as built so far.
	 */
	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		int count = 0;

		// Tie.instances is emptied here and read only after the wedges and measures are
		// serialized, so the slurs array holds exactly what those calls added during this save.
		Tie.instances.clear();

		try {
			ret.put("title", title)
					.put("author", author)
					.put("tempo", tempo);

			JSONArray staffArray = new JSONArray();
			// staffY is written for staffCount entries, so it must have at least that many.
			for (int i = 0; i < staffCount; i++) {
				staffArray.put(i, staffY.get(i));
			}

			ret.put("staffY", staffArray)
					.put("staffCount", staffCount)
					.put("beats", beats)
					.put("beatType", beatType);

			count = this.parts.size();
			JSONArray parts = new JSONArray();
			for (int i = 0; i < count; i++) {
				JSONArray temp = new JSONArray();
				int countJ = this.parts.get(i).size();
				for (int j = 0; j < countJ; j++) {
					temp.put(j, this.parts.get(i).get(j));
				}
				parts.put(i, temp);
			}
			ret.put("parts", parts);

			JSONArray instruments = new JSONArray();
			for (int i = 0; i < count; i++) {
				instruments.put(i, this.partInstruments.get(i));
			}
			ret.put("partInstrument", instruments);

			count = clefs.size();
			JSONArray marks = new JSONArray();
			for (int i = 0; i < count; i++) {
				marks.put(i, clefs.get(i).toJson());
			}
			ret.put("clefs", marks);

			// Keys and volumes are written per part, using the part count.
			count = this.parts.size();
			JSONArray keys = new JSONArray();
			for (int i = 0; i < count; i++) {
				keys.put(i, this.keys.get(i));
			}
			ret.put("keys", keys);

			JSONArray volumes = new JSONArray();
			for (int i = 0; i < count; i++) {
				volumes.put(i, this.volumes.get(i));
			}
			ret.put("volumes", volumes);

			count = this.wedges.size();
			JSONArray wedges = new JSONArray();
			for (int i = 0; i < count; i++) {
				wedges.put(i, this.wedges.get(i).toJson());
			}
			ret.put("wedges", wedges);

			count = measures.size();
			JSONArray m = new JSONArray();
			for (int i = 0; i < count; i++) {
				m.put(i, measures.get(i).toJson());
			}
			ret.put("measures", m);

			count = Tie.instances.size();
			JSONArray slurs = new JSONArray();
			for (int i = 0; i < count; i++) {
				slurs.put(i, Tie.instances.get(i).toJson());
			}
			ret.put("slurs", slurs);
		} catch (JSONException e) {
		}

		return ret;
	}

	/**
	 * Builds a MusicXML score-partwise tree. It holds a part-list naming each part by its
	 * instrument, then one part element per part containing every measure. Static Hairpin and Tie
	 * state is prepared before the measures are written and reset afterwards.
	 */
	public Element toMusicXml() {
		// A sorted copy goes into the static Hairpin.sortedWedges for the duration of the export;
		// the score's own wedges list keeps its order.
		Hairpin.sortedWedges = new ArrayList<Hairpin>(this.wedges);
		Collections.sort(Hairpin.sortedWedges);
		int countP = 0, countM = 0;
		Element ret = new Element("score-partwise")
		.setAttribute("version", "3.0");

		Element partList = new Element("part-list");
		countP = parts.size();
		for (int i = 0; i < countP; i++) {
			// The ids P1, P2 and so on are reused by the matching part elements written below.
			Element scorePart = new Element("score-part").setAttribute("id", ("P" + (i + 1)));
			Element partName = new Element("part-name");
			partName.setText(Instruments.instrumentNames[partInstruments.get(i)]);

			scorePart.addContent(partName);
			partList.addContent(scorePart);
		}
		ret.addContent(partList);

		countM = measures.size();
		for (int i = 0; i < countP; i++) {
			ArrayList<Integer> part = parts.get(i);
			Element eleP = new Element("part").setAttribute("id", ("P" + (i + 1)));
			for (int j = 0; j < countM; j++) {
				// Each part passes its first staff index, its staff count and its key, so every
				// measure is written once per part. Each measure's length in divisions comes from
				// its own meter: 4/4 gives 1536 / 4 * 4 = 1536, 6/8 gives 192 * 6 = 1152.
				eleP.addContent(measures.get(j).toMeasureXml(1536 / measures.get(j).beatType * measures.get(j).beats, 384, j + 1, part.get(0), part.size(), measures.get(j).beats, measures.get(j).beatType, this.keys.get(i)));
			}
			ret.addContent(eleP);
		}

		// Resets the static counters and clears the sorted copy, so the next export starts from
		// the same state.
		Tie.counter = 1;
		Hairpin.nextId = 0;
		Hairpin.seqIndex = 0;
		Hairpin.sortedWedges.clear();
		return ret;
	}

	/**
	 * Snapshot of the whole score, used by edits that add, remove or move measures, since those
	 * shift every later index.
	 */
	public ScoreSnapshot snapshot() {
		return new ScoreSnapshot(this);
	}

	/**
	 * Widens the list to every measure joined to it by a tie or slur that crosses a bar line, so
	 * undo restores both ends of such a link together.
	 */
	public ScoreSnapshot snapshotOf(ArrayList<Score> measures) {
		measures = this.collectLinked(measures);
		return new ScoreSnapshot(this, measures);
	}

	/**
	 * Snapshot of the hairpin list, taken before a hairpin is added or removed.
	 */
	public ScoreSnapshot snapshotWithWedges(ArrayList<Hairpin> wedges, boolean withWedges) {
		return new ScoreSnapshot(this, wedges, true);
	}

	/**
	 * Records one undo step: it marks the document modified, stores the snapshot and clears the
	 * redo stack, so any new edit drops the redo history. Callers take the snapshot before they
	 * change the score.
	 */
	public void pushUndo(ScoreSnapshot undo) {
		ImageLoader.instance.setModified(true);
		this.activity.undoStack.add(undo);
		this.activity.updateUndoButton();
		this.activity.redoStack.clear();
		this.activity.updateRedoButton();
	}

	/**
	 * Returns the input measures plus every measure reached through cross-measure ties and slurs,
	 * repeating until a pass finds nothing new. Ties come from each chord's two-slot ties array,
	 * where a slot may be null. Example: from [5], a tie 5→6 adds 6; the pass over [5, 6] finds a
	 * tie 6→7 and adds 7; the pass over [5, 6, 7] adds nothing. The contains checks keep the
	 * result free of duplicates and make the recursion stop.
	 */
	public ArrayList<Score> collectLinked(ArrayList<Score> measures) {
		ArrayList<Score> linked = new ArrayList<Score>();
		for (Score m : measures) {
			for (BeamGroup staff : m.staffs) {
				for (Measure track : staff.tracks) {
					for (Note chord : track.chords) {
						if (chord.ties != null) {
							for (TieGroup hDash : chord.ties) {
								if (hDash != null) {
									if (hDash.startChord.measure != hDash.endChord.measure) {
										// add both
										if (!measures.contains(hDash.startChord.measure) && !linked.contains(hDash.startChord.measure)) {
											linked.add(hDash.startChord.measure);
										}

										if (!measures.contains(hDash.endChord.measure) && !linked.contains(hDash.endChord.measure)) {
											linked.add(hDash.endChord.measure);
										}
									}
								}
							}
						}

						if (chord.slurs != null) {
							for (Tie tailDash : chord.slurs) {
								if (tailDash.startChord.measure != tailDash.endChord.measure) {
									// add both
									if (!measures.contains(tailDash.startChord.measure) && !linked.contains(tailDash.startChord.measure)) {
										linked.add(tailDash.startChord.measure);
									}

									if (!measures.contains(tailDash.endChord.measure) && !linked.contains(tailDash.endChord.measure)) {
										linked.add(tailDash.endChord.measure);
									}
								}
							}
						}
					}
				}
			}
		}

		// Recursion happens only when something new was found; otherwise the list passed in is
		// returned as it is.
		if (!linked.isEmpty()) {
			ArrayList<Score> n = new ArrayList<Score>();
			n.addAll(measures);
			n.addAll(linked);
			measures = this.collectLinked(n);
		}

		return measures;
	}

	/**
	 * Staff i sits 12 staff spaces below staff i - 1, starting at 0, so three staves give 0, 12
	 * and 24 staff spaces. hitTest uses the same 12-space step when it maps a height to a staff.
	 */
	public void rebuildStaffY() {
		this.staffY.clear();
		float y = 0;
		for (int i = 0; i < this.staffCount; i++) {
			this.staffY.add(y);
			y += Score.staffSpace * 12;
		}
	}

	/**
	 * Handles a tap (single) or a drag. A tap tries, in order: a strength mark on the touched
	 * staff (POWER); a hairpin on that staff when the touch lies in the band just above it
	 * (WEDGE); and a current-voice chord under the touch (CHORDS). A drag collects every
	 * current-voice chord, on all staves, whose bounds meet the rectangle from touchStart to
	 * touchEnd. Returns true when something is selected, or when an earlier selection was just
	 * cleared, so the caller knows to redraw.
	 */
	public boolean selectAt(boolean single) {
		boolean ret = false;
		PadMode2 oldMode = this.mode;
		// Any previous selection is dropped first, so a tap on empty space deselects.
		this.selectedNotes.clear();
		this.selectedStrength = null;
		this.selectedHairpin = null;
		this.mode = PadMode2.NONE;
		PointF p0 = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p0);
		DrawState system = (DrawState) hit.get(0);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (single) {
			// The measure is null when the touch is outside every measure; staff and offset are
			// then unusable, so nothing is selected.
			if (measure != null) {
				ArrayList<StrengthMark> strengthMarks = measure.staffs.get(staff).strengthMarks;
				if (strengthMarks != null) {
					for (StrengthMark mark : strengthMarks) {
						if (mark.getBounds(measure, staff).contains(offset.x, offset.y)) {
							this.mode = PadMode2.POWER;
							this.selectedStrength = mark;
							this.strengthMeasure = this.measures.indexOf(measure);
							this.strengthStaff = staff;
							break;
						}
					}
				}

				// The band runs from 30 units above the staff's offset down to that offset. With
				// staffY 0, a touch at offset.y -12 is inside the band, while one at -40 or +5 is
				// not.
				if (this.mode == PadMode2.NONE && offset.y - this.staffY.get(staff) > -30f && offset.y - this.staffY.get(staff) < 0) {
					for (Hairpin wedge : this.wedges) {
						if (wedge.staff == staff) {
							// Hairpin start and end are measure indices in the whole score,
							// compared here with the touched measure's index and with the system's
							// measure range.
							int m = this.measures.indexOf(measure);
							// The three cases are: the wedge lies wholly in
							// this system, only starts here, or only ends here. startScale and
							// endScale are fractions of measure width, so width 300 and startScale
							// 0.5 make the wedge begin at x 150.
							if (wedge.startMeasure >= system.firstMeasure && wedge.endMeasure < system.firstMeasure + system.measureCount) {
								if (m > wedge.startMeasure && m < wedge.endMeasure) {
									this.mode = PadMode2.WEDGE;
									this.selectedHairpin = wedge;
									break;
								} else if (m == wedge.startMeasure && offset.x >= this.measures.get(wedge.startMeasure).width * wedge.startScale) {
									this.mode = PadMode2.WEDGE;
									this.selectedHairpin = wedge;
									break;
								} else if (m == wedge.endMeasure && offset.x <= this.measures.get(wedge.endMeasure).width * wedge.endScale) {
									this.mode = PadMode2.WEDGE;
									this.selectedHairpin = wedge;
									break;
								}
							} else if (wedge.startMeasure >= system.firstMeasure && wedge.startMeasure < system.firstMeasure + system.measureCount) {
								if (m > wedge.startMeasure) {
									this.mode = PadMode2.WEDGE;
									this.selectedHairpin = wedge;
									break;
								} else if (m == wedge.startMeasure && offset.x >= this.measures.get(wedge.startMeasure).width * wedge.startScale) {
									this.mode = PadMode2.WEDGE;
									this.selectedHairpin = wedge;
									break;
								}
							} else if (wedge.endMeasure >= system.firstMeasure && wedge.endMeasure < system.firstMeasure + system.measureCount) {
								if (m < wedge.endMeasure) {
									this.mode = PadMode2.WEDGE;
									this.selectedHairpin = wedge;
									break;
								} else if (m == wedge.endMeasure && offset.x <= this.measures.get(wedge.endMeasure).width * wedge.endScale) {
									this.mode = PadMode2.WEDGE;
									this.selectedHairpin = wedge;
									break;
								}
							}
						}
					}
				}

				if (this.mode == PadMode2.NONE) {
					Note hitChord = null;
					// A chord's hit area starts at its xOffset and is 1.5 staff spaces wide; the
					// first chord in track order whose area holds the touch x wins. Every tap
					// handler below uses this same test to pick its chord.
					for (Note note : measure.staffs.get(staff).tracks.get(this.voice).chords) {
						if (offset.x >= note.xOffset && offset.x <= note.xOffset + Score.staffSpace * 1.5f) {
							hitChord = note;
							break;
						}
					}

					if (hitChord != null) {
						this.mode = PadMode2.CHORDS;
						this.selectedNotes.add(hitChord);
					}
				}
			}
		} else {
			this.mode = PadMode2.CHORDS;
			// touchEnd gives the other corner. Both corners go through toScoreSpace, so the
			// rectangle is in the same space as the chord bounds.
			PointF p1 = this.toScoreSpace(this.activity.touchEnd);
			ArrayList hit2 = this.hitTest(p1);
			DrawState system2 = (DrawState) hit2.get(0);
			this.selRect = new RectF(Math.min(p0.x, p1.x), Math.min(p0.y, p1.y),
					Math.max(p0.x, p1.x), Math.max(p0.y, p1.y));
			ScoreView pv = this.activity.scoreViews.get(this.activity.currentPage);
			int si = pv.systems.indexOf(system);
			int ei = pv.systems.indexOf(system2);
			// Ordering the two systems lets the drag go up the page as well as down.
			if (si > ei) {
				int t = si;
				si = ei;
				ei = t;
			}
			for (int i = si; i <= ei; i++) {
				DrawState sS = pv.systems.get(i);
				// Every measure of every system in the range is tested, so the intersection test
				// alone decides which chords fall inside the rectangle.
				for (int j = sS.firstMeasure; j < sS.firstMeasure + sS.measureCount; j++) {
					for (BeamGroup group : this.measures.get(j).staffs) {
						for (Note selChord : group.tracks.get(this.voice).chords) {
							RectF b = selChord.getBounds();
							if (this.selRect.intersects(b.left, b.top, b.right, b.bottom)) {
								this.selectedNotes.add(selChord);
							}
						}
					}
				}
			}

			if (this.selectedNotes.isEmpty()) {
				this.mode = PadMode2.NONE;
			}
		}

		// Every branch clears Tie.lastChord, so any selection cancels a slur whose first end was
		// already tapped in addSlur.
		switch (this.mode) {
			case NONE:
				this.activity.hideSelectionTools();
				Tie.lastChord = null;
				// Returning whether the mode changed means a tap on empty space with nothing
				// selected reports no change.
				ret = this.mode != oldMode;
				break;
			case CHORDS:
				this.activity.showSelectionTools();
				if (!single) {
					this.activity.selectionPanel.setVisibility(View.VISIBLE);
				}
				Tie.lastChord = null;
				ret = true;
				break;
			case POWER:
				this.activity.showSelectionTools();
				Tie.lastChord = null;
				ret = true;
				break;
			case WEDGE:
				this.activity.showSelectionTools();
				Tie.lastChord = null;
				ret = true;
				break;
		}

		return ret;
	}

	/**
	 * Removes the hairpin selected in WEDGE mode. Does nothing while the player is busy; the
	 * hairpin list is snapshotted before the removal so undo restores it.
	 */
	public boolean deleteWedge() {
		boolean ret = false;
		if (this.mode == PadMode2.WEDGE && this.selectedHairpin != null) {
			if (!Instruments.player.isBusy()) {
				ScoreSnapshot restore = this.snapshotWithWedges(this.wedges, true);
				this.pushUndo(restore);
				this.wedges.remove(this.selectedHairpin);
				this.activity.refreshScore();
				this.mode = PadMode2.NONE;
				this.selectedHairpin = null;
				this.activity.hideSelectionTools();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Removes the strength mark picked in POWER mode, using strengthMeasure and strengthStaff from
	 * selectAt. Does nothing while the player is busy.
	 */
	public boolean deleteNote() {
		boolean ret = false;
		if (this.mode == PadMode2.POWER && this.selectedStrength != null) {
			if (!Instruments.player.isBusy()) {
				ArrayList<Score> measures = new ArrayList<Score>();
				// The snapshot covers the mark's measure, widened by collectLinked, and is pushed
				// before the mark is removed.
				measures.add(this.measures.get(this.strengthMeasure));
				ScoreSnapshot restore = this.snapshotOf(measures);
				this.pushUndo(restore);
				ArrayList<StrengthMark> strengthMarks = this.measures.get(this.strengthMeasure).staffs.get(this.strengthStaff).strengthMarks;
				// ret becomes true once the staff has a mark list, whether or not the selected
				// mark is still in it.
				if (strengthMarks != null) {
					ret = true;
					int index = strengthMarks.indexOf(this.selectedStrength);
					if (index != -1) {
						strengthMarks.remove(index);
						// An emptied list is set back to null; addStrengthMark creates it again on
						// demand, and selectAt skips staves whose list is null.
						if (strengthMarks.isEmpty()) {
							this.measures.get(this.strengthMeasure).staffs.get(this.strengthStaff).strengthMarks = null;
						}
					}
					this.activity.refreshScore();
					this.mode = PadMode2.NONE;
					this.selectedStrength = null;
					this.activity.hideSelectionTools();
				}
			}
		}
		return ret;
	}

	/**
	 * Deletes each chord picked by selectAt after unhooking everything that points at it: beam,
	 * appoggiatura, ornament, ties in both directions, slurs at both ends and its tuplet group.
	 * The whole change is one undo step covering the chords' measures, the measures linked to them
	 * and the currently selected tracks. Does nothing while the player is busy or when nothing is
	 * selected.
	 */
	public boolean deleteSelection() {
		boolean ret = false;

		if (!this.selectedNotes.isEmpty()) {
			if (!Instruments.player.isBusy()) {
				ret = true;

				ArrayList<Score> measures = new ArrayList<Score>();
				for (Note note : this.selectedNotes) {
					if (!measures.contains(note.measure)) {
						measures.add(note.measure);
					}
				}

				// The selected tracks' measures are included because setSelectedMeasures below
				// fills tracks that leave the selection with rests, and undo must restore them
				// too.
				ArrayList<Score> linked = new ArrayList<Score>();
				linked.addAll(measures);
				for (Measure m : this.selectedMeasures) {
					if (!linked.contains(m.staff.measure)) {
						linked.add(m.staff.measure);
					}
				}

				ScoreSnapshot restore = this.snapshotOf(linked);
				this.pushUndo(restore);
				ArrayList<Measure> selMeasure = new ArrayList<Measure>();

				for (Note note : this.selectedNotes) {
					// A chord that is no longer in its track (index -1) is skipped.
					int index = note.staff.chords.indexOf(note);
					if (index != -1) {
						note.beam = null;
						note.appoggiatura = null;
						note.ornament = null;

						// ties[0] is the tie arriving from the previous chord and ties[1] the one
						// leaving for the next chord. The neighbour loses only its slot facing
						// this chord, and its array becomes null once both slots are empty.
						if (note.ties != null) {
							TieGroup hDash = note.ties[0];
							if (hDash != null) {
								hDash.startChord.ties[1] = null;
								if (hDash.startChord.ties[0] == null) {
									hDash.startChord.ties = null;
								}

								hDash.startNotes.clear();
								hDash.endNotes.clear();
							}

							TieGroup tailDash = note.ties[1];
							if (tailDash != null) {
								tailDash.endChord.ties[0] = null;
								if (tailDash.endChord.ties[1] == null) {
									tailDash.endChord.ties = null;
								}

								tailDash.startNotes.clear();
								tailDash.endNotes.clear();
							}

							note.ties[0] = null;
							note.ties[1] = null;
							note.ties = null;
						}

						if (note.slurs != null) {
							// Each slur is removed from the chord at its other end. That chord's
							// list becomes null when emptied, matching how addSlur creates the
							// lists on demand.
							for (Tie tie : note.slurs) {
								if (tie.startChord == note) {
									tie.endChord.slurs.remove(tie);
									if (tie.endChord.slurs.isEmpty()) {
										tie.endChord.slurs = null;
									}
								}

								if (tie.endChord == note) {
									tie.startChord.slurs.remove(tie);
									if (tie.startChord.slurs.isEmpty()) {
										tie.startChord.slurs = null;
									}
								}
							}

							note.slurs.clear();
							note.slurs = null;
						}

						// The whole tuplet is dissolved: every member loses its tuplet, not only
						// the deleted chord.
						if (note.tuplet != null) {
							Beam beam = note.tuplet;
							for (Note n : beam.notes) {
								n.tuplet = null;
							}
							beam.notes.clear();
						}

						note.staff.chords.remove(index);
						if (!selMeasure.contains(note.staff)) {
							selMeasure.add(note.staff);
						}

						// addNote and addRest set the other voice to LOWER or UPPER; when a track
						// becomes empty here, the other voice's track goes back to DEFAULT.
						if (note.staff.chords.isEmpty()) {
							if (note.staff.placement == Placement.UPPER) {
								if (note.staff.staff.tracks.get(1).placement != Placement.DEFAULT) {
									note.staff.staff.tracks.get(1).setPlacement(Placement.DEFAULT);
								}
							} else if (note.staff.placement == Placement.LOWER) {
								if (note.staff.staff.tracks.get(0).placement != Placement.DEFAULT) {
									note.staff.staff.tracks.get(0).setPlacement(Placement.DEFAULT);
								}
							}
						}
					}
				}

				// Accidentals are recomputed for each affected measure, since removing a head can
				// change whether later heads need a sign.
				for (Score m : measures) {
					m.assignAccidentals();
				}

				this.setSelectedMeasures(selMeasure);
				this.activity.refreshScore();
				this.selectedNotes.clear();
				this.mode = PadMode2.NONE;
				this.activity.hideSelectionTools();
			}
		}

		return ret;
	}

	/**
	 * Picks a run of consecutive measures on the current page whose content bounds meet selRect
	 * from the last drag. The first hit sets selStart, later hits extend selEnd while they follow
	 * on without a gap, and the first gap stops the scan. Example: hits at 3, 4 and 6 give
	 * selStart 3 and selEnd 4. Returns true unless the player is busy; with no hit, both stay
	 * null.
	 */
	public boolean selectRange() {
		boolean ret = false;
		this.selStart = null;
		this.selEnd = null;

		if (!Instruments.player.isBusy()) {
			ArrayList<Score> selMeasures = new ArrayList<Score>();
			Integer prev = null;
			boolean flag = true;
			for (DrawState system : this.activity.scoreViews.get(this.activity.currentPage).systems) {
				// flag turns false at a gap inside a system, which also ends the scan over the
				// later systems.
				if (!flag) {
					break;
				}

				for (int m = system.firstMeasure; m < system.firstMeasure + system.measureCount; m++) {
					RectF b = measures.get(m).getContentBounds();
					if (this.selRect.intersects(b.left, b.top, b.right, b.bottom)) {
						this.selEnd = m;

						if (prev == null) {
							this.selStart = m;
							prev = m;
						} else {
							if (prev + 1 == m) {
								prev = m;
							} else {
								flag = false;
								this.selEnd = prev;
								break;
							}
						}

						selMeasures.add(this.measures.get(m));
					}
				}
			}

			this.selectedNotes.clear();
			this.activity.hideSelectionTools();
			ret = true;
		}

		return ret;
	}

	/**
	 * Inserts a copy of measures selStart..selEnd built by ScoreSnapshot. A tap on a measure
	 * inserts the copy before it. A tap in the right half of the last system of the last page,
	 * past its measures, appends it. Any other tap just drops the pending range. Each of these
	 * paths clears selStart and selEnd and returns true; with no range pending, the method returns
	 * false.
	 */
	public boolean pasteMeasures() {
		boolean ret = false;
		if (this.selStart != null && this.selEnd != null) {
			PointF p = this.toScoreSpace(this.activity.touchStart);
			ArrayList hit = this.hitTest(p);
			DrawState system = (DrawState) hit.get(0);
			Score measure = (Score) hit.get(1);

			if (measure == null) {
				ScoreView pv = this.activity.scoreViews.get(this.activity.currentPage);
				// Cancels when the page is not the last one, the system is not on it, or x lies in
				// the left half of the frame for this staff count.
				if ((pv != this.activity.scoreViews.get(this.activity.scoreViews.size() - 1)) || (pv.systems.indexOf(system) == -1) || (p.x <= ScoreView.frameSizes[this.staffCount - 1].x / 2.0f)) {
					this.selStart = null;
					this.selEnd = null;
					ret = true;
				} else {
					// A whole-score snapshot, since appending or inserting measures changes the
					// list itself.
					ScoreSnapshot restore = this.snapshot();
					this.pushUndo(restore);
					this.setSelectedMeasures(new ArrayList<Measure>());
					ScoreSnapshot slice = new ScoreSnapshot(this, this.selStart, this.selEnd);
					this.measures.addAll(slice.measures);
					this.selStart = null;
					this.selEnd = null;
					this.activity.refreshScore();
					this.activity.refreshScore();
					ret = true;
				}
			} else {
				int m = this.measures.indexOf(measure);
				ScoreSnapshot restore = this.snapshot();
				this.pushUndo(restore);
				this.setSelectedMeasures(new ArrayList<Measure>());
				// A tie across the insertion point would end up spanning the inserted copy. So the
				// previous measure's last chords lose their outgoing tie and the tapped measure's
				// first chords lose their incoming one. At index 0 there is no previous measure
				// and nothing is cut.
				if (m > 0) {
					for (final BeamGroup staff : measures.get(m - 1).staffs) {
						for (final Measure track : staff.tracks) {
							if (!track.chords.isEmpty()) {
								Note chord = track.chords.get(track.chords.size() - 1);
								if (chord.ties != null) {
									chord.ties[1] = null;
									if (chord.ties[0] == null) {
										chord.ties = null;
									}

								}

							}
						}
					}

					for (final BeamGroup staff : measure.staffs) {
						for (final Measure track : staff.tracks) {
							if (!track.chords.isEmpty()) {
								Note chord = track.chords.get(0);
								if (chord.ties != null) {
									chord.ties[0] = null;
									if (chord.ties[1] == null) {
										chord.ties = null;
									}
								}
							}
						}
					}
				}

				ScoreSnapshot slice = new ScoreSnapshot(this, this.selStart, this.selEnd);
				// The copied measures go in at m, pushing the tapped measure and everything after
				// it back.
				this.measures.addAll(m, slice.measures);
				this.selStart = null;
				this.selEnd = null;
				this.activity.refreshScore();
				this.activity.refreshScore();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Adds a head of the type chosen on noteButton at the touch point. Tapping a chord of the same
	 * head type adds a head to that chord. Tapping a rest or a chord of another type replaces it
	 * with a new chord, and tapping between chords inserts a new one. Pitch comes from the touch
	 * height and the staff's clef. Returns false when the type is not a note type or the change
	 * does not fit; otherwise true.
	 */
	public boolean addNote() {
		boolean ret = false;

		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);

		if (measure != null) {
			Note chord = null;
			Note replaced = null;
			boolean isRest = true;
			// isRest here means that a new chord is being inserted; it stays true only while no
			// chord lies under the touch.
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					isRest = false;
					chord = ch;
					break;
				}
			}

			if (chord == null) {
				chord = new Note(measure, measure.staffs.get(staff).tracks.get(this.voice));
			}

			com.fensanex.NotationPad.notes.Note note;

			switch (this.activity.noteButton.type) {
				case NoteWhole:
					note = new WholeNote(chord);
					break;
				case NoteHalf:
					note = new HalfNote(chord);
					break;
				case NoteQuarter:
					note = new QuarterNote(chord);
					break;
				case NoteEighth:
					note = new EighthNote(chord);
					break;
				case Note16th:
					note = new NoteSixteenth(chord);
					break;
				case Note32nd:
					note = new NoteThirtySecond(chord);
					break;
				case Note64th:
					note = new SixtyFourthNote(chord);
					break;
				case Note128th:
					note = new Note128th(chord);
					break;
				default:
					return false;
			}


			double duration = com.fensanex.NotationPad.notes.Note.getDuration(this.activity.noteButton.type, measure);
			int index = 0;
			// index counts the chords that start at or before the touch x, which is where a new
			// chord is inserted. With chords at x 10, 40 and 70 and a touch at 50, index is 2.
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset) {
					index++;
				}
			}

			ArrayList<Score> measures = new ArrayList<Score>();
			measures.add(measure);
			for (Measure m : this.selectedMeasures) {
				if (!measures.contains(m.staff.measure)) {
					measures.add(m.staff.measure);
				}
			}

			// Taken before any replacement so undo restores the replaced chord; it is pushed only
			// once the new head is accepted.
			ScoreSnapshot restore = this.snapshotOf(measures);
			// Replacement is needed when the head type differs from the chord's first head or when
			// the chord is a rest; a chord of the same type just gains a head.
			if ((!chord.notes.isEmpty() && note.getClass() != chord.notes.get(0).getClass()) || chord.isRest) {
				if (chord.tuplet != null) {
					return false;
				}

				// The growth must fit in what is left of the track: replacing a chord of value 1
				// with one of value 2 needs at least 1 remaining.
				if (duration - chord.getActualDuration() > measure.staffs.get(staff).tracks.get(this.voice).remainingDuration()) {
					return false;
				}

				// The replaced chord is unhooked exactly as in deleteSelection, so nothing keeps
				// pointing at it.
				chord.beam = null;
				chord.appoggiatura = null;
				chord.ornament = null;
				if (chord.ties != null) {
					TieGroup hDash = chord.ties[0];
					if (hDash != null) {
						hDash.startChord.ties[1] = null;
						if (hDash.startChord.ties[0] == null) {
							hDash.startChord.ties = null;
						}
						hDash.startNotes.clear();
						hDash.endNotes.clear();
					}

					TieGroup tailDash = chord.ties[1];
					if (tailDash != null) {
						tailDash.endChord.ties[0] = null;
						if (tailDash.endChord.ties[1] == null) {
							tailDash.endChord.ties = null;
						}

						tailDash.startNotes.clear();
						tailDash.endNotes.clear();
					}

					chord.ties = null;
				}

				if (chord.slurs != null) {
					for (Tie tie : chord.slurs) {
						if (tie.startChord == chord) {
							tie.endChord.slurs.remove(tie);
							if (tie.endChord.slurs.isEmpty()) {
								tie.endChord.slurs = null;
							}

						}

						if (tie.endChord == chord) {
							tie.startChord.slurs.remove(tie);
							if (tie.startChord.slurs.isEmpty()) {
								tie.startChord.slurs = null;
							}

						}
					}

					chord.slurs.clear();
					chord.slurs = null;
				}

				if (chord.tuplet != null) {
					for (Note n : chord.tuplet.notes) {
						n.tuplet = null;
					}

					chord.tuplet.notes.clear();
				}

				chord.staff.chords.remove(chord);
				replaced = chord;

				// The head and the chord variable both move to a fresh empty chord, and index
				// steps back because the replaced chord has left the list.
				chord = note.measure = new Note(measure, measure.staffs.get(staff).tracks.get(this.voice));
				isRest = true;
				index--;
			}

			// duration now holds the new value plus every chord still in the track; for a new
			// chord this total must not exceed measure.beats.
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				duration += ch.getActualDuration();
			}

			if (isRest && duration > measure.beats) {
				return false;
			}

			// Reference height for the clef: 5 staff spaces for Blank, -1 for AccentTrackConfig, 2
			// for AccidentalSymbol, and 0 for any other mark.
			Mark clef = this.clefs.get(staff);
			float y = 0;
			if (clef instanceof Blank) {
				y = Score.staffSpace * 5;
			} else if (clef instanceof AccentTrackConfig) {
				y = -Score.staffSpace;
			} else if (clef instanceof AccidentalSymbol) {
				y = Score.staffSpace * 2;
			}

			// nV counts half staff spaces upward from the reference. With staffY 0, a Blank clef
			// and a touch 6 staff spaces down, nV = round(-1 / 0.5) = -2. The pitch is -2 % 7 =
			// -2, which is corrected to 5, and octave 0 becomes -1.
			int nV = Math.round((this.staffY.get(staff) + y - offset.y) / (Score.staffSpace / 2));
			note.pitch = nV % 7;
			note.octave = nV / 7;
			if (note.pitch < 0) {
				note.pitch += 7;
				note.octave--;
			}

			// The head's y is rebuilt from the rounded pitch and octave, which snaps it to the
			// nearest line or space. In the example above, 4.5 + 3.5 - 2.5 gives 5.5 staff spaces.
			if (clef instanceof Blank) {
				note.y = (4.5f - 3.5f * note.octave - 0.5f * note.pitch) * Score.staffSpace;
			} else if (clef instanceof AccentTrackConfig) {
				note.y = (-1.5f - 3.5f * note.octave - 0.5f * note.pitch) * Score.staffSpace;
			} else if (clef instanceof AccidentalSymbol) {
				note.y = (1.5f - 3.5f * note.octave - 0.5f * note.pitch) * Score.staffSpace;
			}

			// Heads more than 14 staff spaces below or 11 above staffY are refused, and the chord
			// they were to replace goes back in its place.
			if (note.y > Score.staffSpace * 14 || note.y < -Score.staffSpace * 11) {
				// When the head was to replace a chord, the removed chord goes back in at index,
				// so a refused height leaves the track as it was.
				if (replaced != null) {
					replaced.staff.chords.add(index, replaced);
				}
				return false;
			}

			// The stored octave is 4 higher than the one computed here.
			note.octave += 4;
			// Stem direction follows the track's placement: UPPER gives UP, LOWER gives DOWN, and
			// DEFAULT leaves it DEFAULT.
			Direction dir = Direction.DEFAULT;
			if (measure.staffs.get(staff).tracks.get(this.voice).placement != Placement.DEFAULT) {
				dir = measure.staffs.get(staff).tracks.get(this.voice).placement == Placement.UPPER ? Direction.UP : Direction.DOWN;
			}

			if (chord.addNote(note, dir)) {
				if (isRest) {
					// A new chord inserted between two members of one tuplet joins it. The types
					// must match, the tuplet's last member leaves the group, and the new chord
					// goes right after its left neighbour, so the group keeps its size.
					if (index > 0 && index < measure.staffs.get(staff).tracks.get(this.voice).chords.size()) {
						Note last = measure.staffs.get(staff).tracks.get(this.voice).chords.get(index - 1);
						Note cur = measure.staffs.get(staff).tracks.get(this.voice).chords.get(index);
						if (last.tuplet != null && last.tuplet == cur.tuplet) {
							if (last.getDuration() != chord.getDuration()) {
								Toast.makeText(this.activity, R.string.WARNING_NOTE_CAN_NOT_ADD_IN_TUPLET_WITH_DIFFERENT_TYPE, Toast.LENGTH_SHORT).show();
								return false;
							}

							last.tuplet.notes.get(last.tuplet.notes.size() - 1).tuplet = null;
							last.tuplet.notes.remove(last.tuplet.notes.size() - 1);

							int ind = last.tuplet.notes.indexOf(last);
							last.tuplet.notes.add(ind + 1, chord);
							chord.tuplet = last.tuplet;
						}
					}

					measure.staffs.get(staff).tracks.get(this.voice).chords.add(index, chord);
				}

				chord.resolveAccidental(note, staff);
				measure.assignAccidentals();
				this.pushUndo(restore);

				ArrayList<Measure> selMeasure = new ArrayList<Measure>();
				selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
				this.setSelectedMeasures(selMeasure);

				// Inserting a chord in one voice sets the other voice's placement: track 1 becomes
				// LOWER when voice 0 is edited, and track 0 becomes UPPER otherwise.
				if (isRest) {
					if (this.voice == 0) {
						if (measure.staffs.get(staff).tracks.get(1).placement != Placement.LOWER) {
							measure.staffs.get(staff).tracks.get(1).setPlacement(Placement.LOWER);
						}
					} else {
						if (measure.staffs.get(staff).tracks.get(0).placement != Placement.UPPER) {
							measure.staffs.get(staff).tracks.get(0).setPlacement(Placement.UPPER);
						}
					}
				}

				Instruments.player.playChord(chord);
			}

			// Runs even when chord.addNote refused the head. A new chord breaks the tie between
			// the chords on either side of it, while a head added to an existing chord re-pairs
			// that chord's ties.
			this.relinkNeighbours(chord, isRest, staff, index);
			this.activity.refreshScore();
			ret = true;
		}
		return ret;
	}

	/**
	 * Adds a rest of the type chosen on noteButton. Tapping a chord replaces it with the rest, and
	 * tapping between chords inserts the rest. It is refused when the rest does not fit the
	 * remaining duration, when the tapped chord is in a tuplet, or when that chord already has the
	 * same class.
	 */
	public boolean addRest() {
		boolean ret = false;

		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			Note chord = null;
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					chord = ch;
					break;
				}
			}

			int index = 0;
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset) {
					index++;
				}
			}

			double duration;
			// The remaining duration is read before anything changes, so both fit checks below use
			// the track as it was.
			double remaining = measure.staffs.get(staff).tracks.get(this.voice).remainingDuration();
			Note note;
			switch (this.activity.noteButton.type) {
				case RestNoteWhole:
					note = new RestNote(measure, measure.staffs.get(staff).tracks.get(this.voice));
					break;
				case RestNoteHalf:
					note = new HalfRest(measure, measure.staffs.get(staff).tracks.get(this.voice));
					break;
				case RestNoteQuarter:
					note = new QuarterRestGlyph(measure, measure.staffs.get(staff).tracks.get(this.voice));
					break;
				case RestNoteEighth:
					note = new EighthRestGlyph(measure, measure.staffs.get(staff).tracks.get(this.voice));
					break;
				case RestNote16th:
					note = new RestNote16th(measure, measure.staffs.get(staff).tracks.get(this.voice));
					break;
				case RestNote32nd:
					note = new EighthRest(measure, measure.staffs.get(staff).tracks.get(this.voice));
					break;
				case RestNote64th:
					note = new RestNote64th(measure, measure.staffs.get(staff).tracks.get(this.voice));
					break;
				case RestNote128th:
					note = new OneTwentyEighthRestGlyph(measure, measure.staffs.get(staff).tracks.get(this.voice));
					break;
				default:
					return false;
			}
			duration = com.fensanex.NotationPad.notes.Note.getDuration(this.activity.noteButton.type, measure);

			// With no chord hit, the whole rest must fit; with a chord hit, only its growth over
			// that chord must fit.
			if ((chord == null && remaining < note.getActualDuration())
					|| (chord != null && duration - chord.getActualDuration() > remaining)
					|| (chord != null && chord.tuplet != null)
					|| (chord != null && chord.getClass() == note.getClass())) {
				return false;
			}

			// The snapshot is taken before the tuplet changes and pushed only after success.
			ArrayList<Score> measures = new ArrayList<Score>();
			measures.add(measure);
			for (Measure m : this.selectedMeasures) {
				if (!measures.contains(m.staff.measure)) {
					measures.add(m.staff.measure);
				}
			}
			ScoreSnapshot restore = this.snapshotOf(measures);

			if (index > 0 && index < measure.staffs.get(staff).tracks.get(this.voice).chords.size()) {
				// insert the new rest in tuplet
				Note last = measure.staffs.get(staff).tracks.get(this.voice).chords.get(index - 1);
				Note cur = measure.staffs.get(staff).tracks.get(this.voice).chords.get(index);
				if (last.tuplet != null && last.tuplet == cur.tuplet) {
					if (last.getDuration() != note.getDuration()) {
						Toast.makeText(this.activity, R.string.WARNING_NOTE_CAN_NOT_ADD_IN_TUPLET_WITH_DIFFERENT_TYPE, Toast.LENGTH_SHORT).show();
						return false;
					}

					// Example: with tuplet [a, b, c] and the rest inserted between a and b, c
					// leaves the group and it becomes [a, rest, b].
					Note little = last.tuplet.notes.get(last.tuplet.notes.size() - 1);
					little.tuplet = null;
					last.tuplet.notes.remove(little);

					int ind = last.tuplet.notes.indexOf(last);
					last.tuplet.notes.add(ind + 1, note);
					note.tuplet = last.tuplet;
				}
			}

			this.pushUndo(restore);

			ArrayList<Measure> selMeasure = new ArrayList<Measure>();
			selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
			this.setSelectedMeasures(selMeasure);

			// The replaced chord is unhooked as in deleteSelection and then removed, and index
			// steps back because it sat before the insertion point.
			if (chord != null) {
				chord.beam = null;
				chord.appoggiatura = null;
				chord.ornament = null;
				if (chord.ties != null) {
					TieGroup hDash = chord.ties[0];
					if (hDash != null) {
						hDash.startChord.ties[1] = null;
						if (hDash.startChord.ties[0] == null) {
							hDash.startChord.ties = null;
						}

						hDash.startNotes.clear();
						hDash.endNotes.clear();
					}

					TieGroup tailDash = chord.ties[1];
					if (tailDash != null) {
						tailDash.endChord.ties[0] = null;
						if (tailDash.endChord.ties[1] == null) {
							tailDash.endChord.ties = null;
						}

						tailDash.startNotes.clear();
						tailDash.endNotes.clear();
					}

					chord.ties[1] = null;
					chord.ties[0] = null;
					chord.ties = null;
				}

				if (chord.slurs != null) {
					for (Tie tie : chord.slurs) {
						if (tie.startChord == chord) {
							tie.endChord.slurs.remove(tie);
							if (tie.endChord.slurs.isEmpty()) {
								tie.endChord.slurs = null;
							}
						}

						if (tie.endChord == chord) {
							tie.startChord.slurs.remove(tie);
							if (tie.startChord.slurs.isEmpty()) {
								tie.startChord.slurs = null;
							}
						}
					}

					chord.slurs.clear();
					chord.slurs = null;
				}

				if (chord.tuplet != null) {
					for (Note n : note.tuplet.notes) {
						n.tuplet = null;
					}

					chord.tuplet.notes.clear();
				}

				chord.staff.chords.remove(chord);
				index--;
			}

			// The rest goes in at index, and the other voice's placement is then set as in
			// addNote.
			measure.staffs.get(staff).tracks.get(this.voice).chords.add(index, note);
			if (this.voice == 0) {
				if (measure.staffs.get(staff).tracks.get(1).placement != Placement.LOWER) {
					measure.staffs.get(staff).tracks.get(1).setPlacement(Placement.LOWER);
				}
			} else {
				if (measure.staffs.get(staff).tracks.get(0).placement != Placement.UPPER) {
					measure.staffs.get(staff).tracks.get(0).setPlacement(Placement.UPPER);
				}
			}

			this.relinkNeighbours(note, true, staff, index);
			this.activity.refreshScore();
			ret = true;
		}

		return ret;
	}

	/**
	 * With addOrRemove true, finds the current-voice chords on either side of chord, crossing into
	 * the previous or next measure at the edges. It then cuts the tie between them, since chord
	 * now sits in between. i is chord's index in its track and is used only when chord is neither
	 * first nor last. With false, each of chord's ties re-pairs its notes.
	 */
	private void relinkNeighbours(Note chord, boolean addOrRemove, int staff, int i) {
		if (addOrRemove) {
			Note m0 = null, m1 = null;
			Score measure = chord.measure;

			// The first chord's left neighbour is the last chord of the previous measure; measure
			// 0 has no previous measure.
			if (chord == measure.staffs.get(staff).tracks.get(this.voice).chords.get(0)) {
				if (this.measures.get(0) != measure) {
					int index = this.measures.indexOf(measure);
					Score mp = this.measures.get(index - 1);
					if (!mp.staffs.get(staff).tracks.get(this.voice).chords.isEmpty()) {
						m0 = mp.staffs.get(staff).tracks.get(this.voice).chords.get(mp.staffs.get(staff).tracks.get(this.voice).chords.size() - 1);
					}

				}
				if (measure.staffs.get(staff).tracks.get(this.voice).chords.size() > 1) {
					m1 = measure.staffs.get(staff).tracks.get(this.voice).chords.get(1);
				}
			} else if (chord == measure.staffs.get(staff).tracks.get(this.voice).chords.get(measure.staffs.get(staff).tracks.get(this.voice).chords.size() - 1)) {
				if (measure.staffs.get(staff).tracks.get(this.voice).chords.size() > 1) {
					m0 = measure.staffs.get(staff).tracks.get(this.voice).chords.get(measure.staffs.get(staff).tracks.get(this.voice).chords.size() - 2);
				}

				if (this.measures.get(this.measures.size() - 1) != measure) {
					int index = this.measures.indexOf(measure);
					Score mp = this.measures.get(index + 1);
					if (!mp.staffs.get(staff).tracks.get(this.voice).chords.isEmpty()) {
						m1 = mp.staffs.get(staff).tracks.get(this.voice).chords.get(0);
					}

				}
			} else {
				m0 = measure.staffs.get(staff).tracks.get(this.voice).chords.get(i - 1);
				m1 = measure.staffs.get(staff).tracks.get(this.voice).chords.get(i + 1);
			}

			// a chord now sits between the two neighbours, so their tie is broken
			if (m0 != null && m1 != null) {
				// Only the facing slots are cleared: m0 loses its outgoing tie and m1 its incoming
				// one, and each array becomes null once both its slots are empty.
				if (m0.ties != null) {
					m0.ties[1] = null;
					if (m0.ties[0] == null) {
						m0.ties = null;
					}
				}

				if (m1.ties != null) {
					m1.ties[0] = null;
					if (m1.ties[1] == null) {
						m1.ties = null;
					}
				}
			}
		} else if (chord.ties != null) {
			for (TieGroup hDash : chord.ties) {
				if (hDash != null) {
					hDash.pairNotes();
				}
			}
		}
	}

	/**
	 * Gives the tapped chord one or two dots from modifierButton: Dot means 1, and any other type
	 * means 2. Nothing happens when the chord already has that count, and tuplet members are
	 * refused with a message. The new count is tried and reverted when the longer value no longer
	 * fits: a rise from 1 to 1.5 needs 0.5 remaining.
	 */
	public boolean toggleDot() {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			Note chord = null;
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					chord = ch;
					break;
				}
			}

			if (chord == null) {
				return false;
			} else if (chord.tuplet != null) {
				Toast.makeText(this.activity, R.string.WARNING_DOT_CAN_NOT_ADD_BECAUSE_TUPLET, Toast.LENGTH_SHORT).show();
			} else {
				int dotCount = chord.dotCount;
				double duration = chord.getActualDuration();
				NoteType t = this.activity.modifierButton.type;
				int count = t == NoteType.Dot ? 1 : 2;
				if (count != chord.dotCount) {
					ArrayList<Score> measures = new ArrayList<Score>();
					measures.add(measure);
					for (Measure m : this.selectedMeasures) {
						if (!measures.contains(m.staff.measure)) {
							measures.add(m.staff.measure);
						}
					}

					ScoreSnapshot restore = this.snapshotOf(measures);
					// The remaining duration is read before dotCount changes, so the growth is
					// compared with the room the chord did not already use.
					double remaining = measure.staffs.get(staff).tracks.get(this.voice).remainingDuration();
					chord.dotCount = count;
					if (chord.getActualDuration() - duration > remaining) {
						chord.dotCount = dotCount;
						Toast.makeText(this.activity, R.string.WARNING_DOT_OVER_BEAT, Toast.LENGTH_SHORT).show();
					} else {
						this.pushUndo(restore);
						ArrayList<Measure> selMeasure = new ArrayList<Measure>();
						selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
						this.setSelectedMeasures(selMeasure);
						this.activity.refreshScore();
						ret = true;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Sets, changes or clears the accidental of the head under the touch, adjusts the signs of
	 * later heads on the same line, and records one undo step. Sharp, Flat, DoubleSharp and
	 * DoubleFlat give 1, -1, 2 and -2; any other modifier means a natural, 0. A rest or a miss
	 * does nothing and returns false.
	 */
	public boolean toggleAccidental() {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			Note chord = null;
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					chord = ch;
					break;
				}
			}

			if (chord != null && !chord.isRest) {
				// find the note head under the touch point
				com.fensanex.NotationPad.notes.Note selNote = null;
				for (com.fensanex.NotationPad.notes.Note n : chord.notes) {
					// A head is hit when the touch, measured from the staff's offset, lies between
					// the head's y and one staff space below it.
					if (offset.y - this.staffY.get(staff) < n.y + Score.staffSpace) {
						if (offset.y - this.staffY.get(staff) >= n.y)
						{
							selNote = n;
							break;
						}
					}
				}

				if (selNote == null) {
					return ret;
				}

				Integer accidental = 0;
				if (this.activity.modifierButton.type == NoteType.Sharp) {
					accidental = 1;
				} else if (this.activity.modifierButton.type == NoteType.Flat) {
					accidental = -1;
				} else if (this.activity.modifierButton.type == NoteType.DoubleSharp) {
					accidental = 2;
				} else if (this.activity.modifierButton.type == NoteType.DoubleFlat) {
					accidental = -2;
				}

				ArrayList<Score> measures = new ArrayList<Score>();
				measures.add(measure);
				for (Measure m : this.selectedMeasures) {
					if (!measures.contains(m.staff.measure)) {
						measures.add(m.staff.measure);
					}
				}

				ScoreSnapshot restore = this.snapshotOf(measures);

				// 音符本身已经有升降音样式，并且选择的符号和其自身一致 do nothing
				if (selNote.accidental != null && selNote.accidental.intValue() == accidental.intValue()) {
					return ret;
				}

				// Position of the chord in its track, used to compare with later heads; null means
				// the chord was not found there.
				Double offset0 = measure.staffs.get(staff).tracks.get(this.voice).offsetOf(chord);


				if (offset0 == null) {
					return ret;
				}

				// For a natural, pickBestNote looks for an earlier related head on the staff.
				// Without one, the key decides. In key 2, pitches 3 and 0 (the first two entries
				// of SHARP_ORDER) get an explicit natural, 0, and any other pitch gets null.
				if (accidental == 0) {

					com.fensanex.NotationPad.notes.Note first = measure.staffs.get(staff).pickBestNote(selNote, offset0);
					if (first == null) {
						int k = this.keys.get(this.partIndexOf(staff));
						if (k > 0) {
							if (this.containsValue(Score2.SHARP_ORDER, k, selNote.pitch)) {
								selNote.accidental = 0;
							} else {
								selNote.accidental = null;
							}
						} else if (k < 0) {
							if (this.containsValue(Score2.FLAT_ORDER, -k, selNote.pitch)) {
								selNote.accidental = 0;
							} else {
								selNote.accidental = null;
							}
						} else {
							selNote.accidental = null;
						}

					} else {
						// With an earlier head found, a missing sign on that head leaves this one
						// null too, and any sign there makes this one an explicit natural.
						if (first.accidental == null) {
							selNote.accidental = null;
						} else {
							selNote.accidental = 0;
						}
					}
				} else {
					selNote.accidental = accidental;

				}

				// When the head ends up without a sign, later heads at the same height in every
				// track of the staff lose their signs as well.
				if (selNote.accidental == null) {
					for (Measure tra : measure.staffs.get(staff).tracks) {
						double pos = 0;
						Iterator it = tra.chords.iterator();
						Note ch;
						while (it.hasNext()) {
							ch = (Note) it.next();
							for (com.fensanex.NotationPad.notes.Note nn : ch.notes) {
								if (pos > offset0 && nn.y == selNote.y) {
									nn.accidental = null;
								}
							}

							pos += ch.getActualDuration();
						}
					}
				} else {
					// Otherwise findFirstElementFrom is run on every track, and the earliest
					// result, compared by its chord's position, gets an explicit natural if it had
					// no sign.
					com.fensanex.NotationPad.notes.Note first = null;
					for (Measure tra : measure.staffs.get(staff).tracks) {
						if (first == null) {
							first = tra.findFirstElementFrom(selNote, offset0);
						} else {
							com.fensanex.NotationPad.notes.Note second = tra.findFirstElementFrom(selNote, offset0);
							if (second != null && second.measure.staff.offsetOf(second.measure) < first.measure.staff.offsetOf(first.measure)) {
								first = second;
							}
						}
					}

					if (first != null && first.accidental == null) {
						first.accidental = 0;
					}
				}

				measure.assignAccidentals();
				this.pushUndo(restore);
				ArrayList<Measure> selMeasure = new ArrayList<Measure>();
				selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
				this.setSelectedMeasures(selMeasure);
				this.activity.refreshScore();
				ret = true;

			}
		}


		return ret;
	}

	/**
	 * True when pitch is among the first k entries of order. k is capped at the array length, and
	 * k of 0 or less gives false: with SHARP_ORDER and k 2, only 3 and 0 match.
	 */
	public boolean containsValue(int[] order, int k, int pitch) {
		boolean ret = false;
		for (int i = 0; i < k && i < order.length; i++) {
			if (order[i] == pitch) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Pitch classes in the order a key signature takes them in: key k uses the first k entries of
	 * SHARP_ORDER, and key -k the first k of FLAT_ORDER. FLAT_ORDER is SHARP_ORDER reversed.
	 */
	public static final int[] SHARP_ORDER = new int[]{3, 0, 4, 1, 5, 2, 6};
	public static final int[] FLAT_ORDER = new int[]{6, 2, 5, 1, 4, 0, 3};

	/**
	 * Ties the tapped chord to the next chord in the same voice, or to the first chord of the next
	 * measure when it is the track's last chord. Both must be note chords sharing at least one
	 * head at the same y, and a tie across the bar line also needs the tapped track to be full.
	 * The tie fills the tapped chord's outgoing slot, ties[1], and the next chord's incoming slot,
	 * ties[0], creating either array when needed; a tie already in those slots is overwritten.
	 */
	public boolean addTie() {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			Note chord = null;
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					chord = ch;
					break;
				}
			}

			if (chord == null) {
				return false;
			} else if (chord.isRest) {
				Toast.makeText(this.activity, R.string.WARNING_TIE_CAN_NOT_ADD_TO_RESTNOTE, Toast.LENGTH_SHORT).show();
			} else {
				Note endNote = null;
				Score endMeasure = null;
				if (chord == measure.staffs.get(staff).tracks.get(this.voice).chords.get(measure.staffs.get(staff).tracks.get(this.voice).chords.size() - 1)) {
					// The last chord of the last measure has nothing to tie to.
					if (measure == this.measures.get(this.measures.size() - 1)) {
						Toast.makeText(this.activity, R.string.WARNING_TIE_CAN_NOT_ADD, Toast.LENGTH_SHORT).show();
					} else {
						int index = this.measures.indexOf(measure);
						endMeasure = this.measures.get(index + 1);
						if (!endMeasure.staffs.get(staff).tracks.get(this.voice).chords.isEmpty()) {
							endNote = endMeasure.staffs.get(staff).tracks.get(this.voice).chords.get(0);
						}

						if (!measure.staffs.get(staff).tracks.get(this.voice).isFull()) {
							Toast.makeText(this.activity, R.string.WARNING_TIE_CAN_NOT_ADD_BLANK_BEAT, Toast.LENGTH_SHORT).show();
						} else if (endNote != null) {
							if (endNote.isRest) {
								Toast.makeText(this.activity, R.string.WARNING_TIE_CAN_NOT_ADD_TO_RESTNOTE, Toast.LENGTH_SHORT).show();
							} else {
								boolean found = false;
								// At least one pair of heads at the same y is required; otherwise
								// the method returns false without a message.
								for (com.fensanex.NotationPad.notes.Note n1 : chord.notes) {
									for (com.fensanex.NotationPad.notes.Note n2 : endNote.notes) {
										if (n1.y == n2.y) {
											found = true;
											break;
										}
									}

									if (found) {
										break;
									}
								}

								if (found) {
									ArrayList<Score> measures = new ArrayList<Score>();
									measures.add(measure);
									if (endMeasure != null) {
										measures.add(endMeasure);
									}

									for (Measure m : this.selectedMeasures) {
										if (!measures.contains(m.staff.measure)) {
											measures.add(m.staff.measure);
										}
									}

									// The snapshot covers both measures, so undo removes the tie
									// from both ends.
									this.pushUndo(this.snapshotOf(measures));
									ArrayList<Measure> selMeasure = new ArrayList<Measure>();
									selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
									this.setSelectedMeasures(selMeasure);
									TieGroup hDash = new TieGroup(chord, endNote);
									if (chord.ties == null) {
										chord.ties = new TieGroup[]{null, hDash};
									} else {
										chord.ties[1] = hDash;
									}

									if (endNote.ties == null) {
										endNote.ties = new TieGroup[]{hDash, null};
									} else {
										endNote.ties[0] = hDash;
									}

									this.activity.refreshScore();
									ret = true;
								}
							}
						} else {
							Toast.makeText(this.activity, R.string.WARNING_TIE_CAN_NOT_ADD, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					int index = measure.staffs.get(staff).tracks.get(this.voice).chords.indexOf(chord);
					// index + 1 exists because the tapped chord is not the last in its track.
					endNote = measure.staffs.get(staff).tracks.get(this.voice).chords.get(index + 1);
					if (endNote.isRest) {
						Toast.makeText(this.activity, R.string.WARNING_TIE_CAN_NOT_ADD_TO_RESTNOTE, Toast.LENGTH_SHORT).show();
					} else {
						boolean found = false;
						for (com.fensanex.NotationPad.notes.Note n1 : chord.notes) {
							for (com.fensanex.NotationPad.notes.Note n2 : endNote.notes) {
								if (n1.y == n2.y) {
									found = true;
									break;
								}
							}

							if (found) {
								break;
							}
						}

						if (found) {
							ArrayList<Score> measures = new ArrayList<Score>();
							measures.add(measure);
							if (endMeasure != null) {
								measures.add(endMeasure);
							}

							for (Measure m : this.selectedMeasures) {
								if (!measures.contains(m.staff.measure)) {
									measures.add(m.staff.measure);
								}
							}

							this.pushUndo(this.snapshotOf(measures));
							ArrayList<Measure> selMeasure = new ArrayList<Measure>();
							selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
							this.setSelectedMeasures(selMeasure);
							TieGroup tie = new TieGroup(chord, endNote);
							if (chord.ties == null) {
								chord.ties = new TieGroup[]{null, tie};
							} else {
								chord.ties[1] = tie;
							}

							if (endNote.ties == null) {
								endNote.ties = new TieGroup[]{tie, null};
							} else {
								endNote.ties[0] = tie;
							}

							this.activity.refreshScore();
							ret = true;
						}
					}

				}
			}
		}

		return ret;
	}

	/**
	 * Draws a slur with two taps. The first tap on a note chord stores it in Tie.lastChord. The
	 * second tap, on another chord, orders the two by position and links them with a Tie added to
	 * both chords' slur lists. A pair already slurred in that order, or chords on different
	 * staves, get a message and the pending chord is cleared. Tapping the same chord twice does
	 * nothing and returns false.
	 */
	public boolean addSlur() {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);

		if (measure != null) {
			Note chord = null;
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					chord = ch;
					break;
				}
			}

			if (chord == null) {
				return false;
			} else if (chord.isRest) {
				Toast.makeText(this.activity, R.string.WARNING_SLUR_CAN_NOT_ADD_TO_RESTNOTE, Toast.LENGTH_SHORT).show();
			} else {
				if (Tie.lastChord == null) {
					Tie.lastChord = chord;
					this.selectedNotes.clear();
					this.activity.hideSelectionTools();
					ret = true;
				} else if (chord != Tie.lastChord) {
					Note first, second;
					// Within one measure, order is by position in the chord list; across measures,
					// it is by measure index.
					if (chord.measure == Tie.lastChord.measure) {
						if (chord.staff.chords.indexOf(chord) > Tie.lastChord.staff.chords.indexOf(Tie.lastChord)) {
							first = Tie.lastChord;
							second = chord;
						} else {
							first = chord;
							second = Tie.lastChord;
						}
					} else {
						if (this.measures.indexOf(chord.measure) > this.measures.indexOf(Tie.lastChord.measure)) {
							first = Tie.lastChord;
							second = chord;
						} else {
							first = chord;
							second = Tie.lastChord;
						}
					}

					boolean found = false;
					// Only the earlier chord's list is searched, for a slur that ends at the later
					// chord.
					if (first.slurs != null) {
						for (Tie s : first.slurs) {
							if (s.endChord == second) {
								found = true;
								break;
							}
						}
					}

					if (found) {
						Toast.makeText(this.activity, R.string.WARNING_SLUR_ALREADY_EXIST, Toast.LENGTH_SHORT).show();
						Tie.lastChord = null;
					} else if (first.measure.staffs.indexOf(first.staff.staff) != second.measure.staffs.indexOf(second.staff.staff)) {
						Toast.makeText(this.activity, R.string.WARNING_SLUR_NOTE_IN_DIFFERENT_STAFF, Toast.LENGTH_SHORT).show();
						Tie.lastChord = null;
					} else {
						ArrayList<Score> measures = new ArrayList<Score>();
						measures.add(first.measure);
						if (first.measure != second.measure) {
							measures.add(second.measure);
						}

						for (Measure m : this.selectedMeasures) {
							if (!measures.contains(m.staff.measure)) {
								measures.add(m.staff.measure);
							}
						}

						ScoreSnapshot restore = this.snapshotOf(measures);
						this.pushUndo(restore);
						ArrayList<Measure> selMeasure = new ArrayList<Measure>();
						selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
						this.setSelectedMeasures(selMeasure);
						Tie tailDash = new Tie(first, second);
						if (first.slurs == null) {
							first.slurs = new ArrayList<Tie>();
						}

						first.slurs.add(tailDash);
						if (second.slurs == null) {
							second.slurs = new ArrayList<Tie>();
						}

						second.slurs.add(tailDash);
						Tie.lastChord = null;
						this.activity.refreshScore();
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Makes a three-chord tuplet in the current voice. Tapping between two equal chords inserts a
	 * copy of the left one, with its pitch taken from the touch height, and groups the three.
	 * Tapping a chord groups it with the next two chords when all three share the same actual
	 * duration. Returns true only when a group is made; failures on the tap path show a message.
	 */
	public boolean addTuplet() {
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			Measure track = measure.staffs.get(staff).tracks.get(this.voice);
			Note chord = null;
			for (Note ch : track.chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					chord = ch;
					break;
				}
			}

			if (chord == null) {
				// no chord hit: insert a chord of the same kind between two equal chords and group the three
				ArrayList<Note> chords = track.chords;
				int index = 0;
				for (Note ch : track.chords) {
					if (offset.x >= ch.xOffset) {
						index++;
					}
				}

				// index from 1 to size - 1 means the touch lies between two chords; both must have
				// the same actual duration and neither may be in a tuplet.
				if (index > 0 && index < chords.size()) {
					if (chords.get(index - 1).getActualDuration() != chords.get(index).getActualDuration()) {
						return false;
					}

					if (chords.get(index - 1).tuplet == null && chords.get(index).tuplet == null) {
						ArrayList<Score> measures = new ArrayList<Score>();
						measures.add(measure);
						for (Measure m : this.selectedMeasures) {
							if (!measures.contains(m.staff.measure)) {
								measures.add(m.staff.measure);
							}
						}

						ScoreSnapshot restore = this.snapshotOf(measures);
						Note prev = chords.get(index - 1);
						Note newChord;
						// A rest copy uses the same rest class as its left neighbour; any class
						// not listed here is refused.
						if (prev.isRest) {
							if (prev instanceof RestNote) {
								newChord = new RestNote(measure, track);
							} else if (prev instanceof HalfRest) {
								newChord = new HalfRest(measure, track);
							} else if (prev instanceof QuarterRestGlyph) {
								newChord = new QuarterRestGlyph(measure, track);
							} else if (prev instanceof EighthRestGlyph) {
								newChord = new EighthRestGlyph(measure, track);
							} else if (prev instanceof RestNote16th) {
								newChord = new RestNote16th(measure, track);
							} else if (prev instanceof EighthRest) {
								newChord = new EighthRest(measure, track);
							} else if (prev instanceof RestNote64th) {
								newChord = new RestNote64th(measure, track);
							} else {
								if (!(prev instanceof OneTwentyEighthRestGlyph)) {
									return false;
								}
								newChord = new OneTwentyEighthRestGlyph(measure, track);
							}

							track.chords.add(index, newChord);
						} else {
							// A note copy uses the same head class as the left neighbour's first
							// head, with its pitch taken from the touch height by the same rule as
							// addNote.
							newChord = new Note(measure, track);
							com.fensanex.NotationPad.notes.Note head = prev.notes.get(0);
							com.fensanex.NotationPad.notes.Note note;
							if (head instanceof WholeNote) {
								note = new WholeNote(newChord);
							} else if (head instanceof HalfNote) {
								note = new HalfNote(newChord);
							} else if (head instanceof QuarterNote) {
								note = new QuarterNote(newChord);
							} else if (head instanceof EighthNote) {
								note = new EighthNote(newChord);
							} else if (head instanceof NoteSixteenth) {
								note = new NoteSixteenth(newChord);
							} else if (head instanceof NoteThirtySecond) {
								note = new NoteThirtySecond(newChord);
							} else if (head instanceof SixtyFourthNote) {
								note = new SixtyFourthNote(newChord);
							} else {
								if (!(head instanceof Note128th)) {
									return false;
								}
								note = new Note128th(newChord);
							}

							float y = 0;
							if (this.clefs.get(staff) instanceof Blank) {
								y = Score.staffSpace * 5;
							} else if (this.clefs.get(staff) instanceof AccentTrackConfig) {
								y = -Score.staffSpace;
							} else if (this.clefs.get(staff) instanceof AccidentalSymbol) {
								y = Score.staffSpace * 2;
							}

							int nV = Math.round((this.staffY.get(staff) + y - offset.y) / (Score.staffSpace / 2));
							note.pitch = nV % 7;
							note.octave = nV / 7;
							if (note.pitch < 0) {
								note.pitch += 7;
								note.octave--;
							}

							if (this.clefs.get(staff) instanceof Blank) {
								note.y = (4.5f - 3.5f * note.octave - 0.5f * note.pitch) * Score.staffSpace;
							} else if (this.clefs.get(staff) instanceof AccentTrackConfig) {
								note.y = (-1.5f - 3.5f * note.octave - 0.5f * note.pitch) * Score.staffSpace;
							} else if (this.clefs.get(staff) instanceof AccidentalSymbol) {
								note.y = (1.5f - 3.5f * note.octave - 0.5f * note.pitch) * Score.staffSpace;
							}

							if (note.y > Score.staffSpace * 14 || note.y < -Score.staffSpace * 11) {
								return false;
							}

							note.octave += 4;
							// Stem direction here comes from the voice and from whether track 1
							// holds chords: voice 1 points down, and voice 0 points up when track
							// 1 has chords.
							Direction dir = this.voice == 1 ? Direction.DOWN
									: measure.staffs.get(staff).tracks.size() > 1
									&& !measure.staffs.get(staff).tracks.get(1).chords.isEmpty() ? Direction.UP : Direction.DEFAULT;
							if (newChord.addNote(note, dir)) {
								track.chords.add(index, newChord);
								newChord.resolveAccidental(note, staff);
								measure.assignAccidentals();
								ArrayList<Measure> selMeasure = new ArrayList<Measure>();
								selMeasure.add(track);
								this.setSelectedMeasures(selMeasure);
								Instruments.player.playChord(newChord);
							}
						}

						// The group is the left neighbour, the new chord and the right neighbour,
						// at index - 1, index and index + 1.
						ArrayList<Note> group = new ArrayList<Note>();
						group.add(track.chords.get(index - 1));
						group.add(newChord);
						group.add(track.chords.get(index + 1));
						Beam tuplet = new Beam(group);
						track.chords.get(index - 1).tuplet = tuplet;
						newChord.tuplet = tuplet;
						track.chords.get(index + 1).tuplet = tuplet;
						// The new chord copies the left neighbour's dots, so all three have the
						// same value.
						newChord.dotCount = track.chords.get(index - 1).dotCount;
						this.relinkNeighbours(newChord, true, staff, index);
						this.pushUndo(restore);
						this.activity.refreshScore();
						return true;
					}
					return false;
				}
				return false;
			}

			if (chord.tuplet != null) {
				Toast.makeText(this.activity, R.string.WARNING_TUPLET_ALREADY_HAVE, Toast.LENGTH_SHORT).show();
				return false;
			}

			ArrayList<Note> group = new ArrayList<Note>();
			group.add(chord);
			// chord.staff is the chord's track, so the next two chords in the same voice are
			// checked against the tapped chord's actual duration.
			int next = chord.staff.chords.indexOf(chord) + 1;
			if (next < chord.staff.chords.size()) {
				Note second = chord.staff.chords.get(next);
				if (second.getActualDuration() == chord.getActualDuration()) {
					group.add(second);
					next++;
					if (next < chord.staff.chords.size()) {
						Note third = chord.staff.chords.get(next);
						if (third.getActualDuration() == second.getActualDuration()) {
							group.add(third);
							ArrayList<Score> measures = new ArrayList<Score>();
							measures.add(measure);
							for (Measure m : this.selectedMeasures) {
								if (!measures.contains(m.staff.measure)) {
									measures.add(m.staff.measure);
								}
							}

							this.pushUndo(this.snapshotOf(measures));
							ArrayList<Measure> selMeasure = new ArrayList<Measure>();
							selMeasure.add(track);
							this.setSelectedMeasures(selMeasure);
							Beam tuplet = new Beam(group);
							for (Note n : group) {
								n.tuplet = tuplet;
							}
							this.activity.refreshScore();
							return true;
						}
						Toast.makeText(this.activity, R.string.WARNING_TUPLET_CAN_NOT_ADD, Toast.LENGTH_SHORT).show();
						return false;
					}
					Toast.makeText(this.activity, R.string.WARNING_TUPLET_NOT_ENOUGH_NOTES, Toast.LENGTH_SHORT).show();
					return false;
				}
				Toast.makeText(this.activity, R.string.WARNING_TUPLET_CAN_NOT_ADD, Toast.LENGTH_SHORT).show();
				return false;
			}
			Toast.makeText(this.activity, R.string.WARNING_TUPLET_NOT_ENOUGH_NOTES, Toast.LENGTH_SHORT).show();
			return false;
		}
		return false;
	}

	/**
	 * Adds an appoggiatura to the tapped note chord. It goes in front when the touch lies in the
	 * left half of the chord's 1.5-space hit area, and after the chord otherwise. Its pitch comes
	 * from the touch height, as for a new head, and its y is set a quarter staff space lower. A
	 * height outside the allowed range leaves the chord without it. Returns true only when the
	 * appoggiatura is set.
	 */
	public boolean addStem() {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			Note chord = null;
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					chord = ch;
					break;
				}
			}

			if (chord != null && !chord.isRest) {

				ArrayList<Score> measures = new ArrayList<Score>();
				measures.add(measure);
				for (Measure m : this.selectedMeasures) {
					if (!measures.contains(m.staff.measure)) {
						measures.add(m.staff.measure);
					}
				}

				ScoreSnapshot restore = this.snapshotOf(measures);
				this.pushUndo(restore);
				ArrayList<Measure> selMeasure = new ArrayList<Measure>();
				selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
				this.setSelectedMeasures(selMeasure);

				Appoggiatura newVal = new Appoggiatura(chord);
				if (offset.x < chord.xOffset + Score.staffSpace * 0.75f) {
					chord.appoggiaturaInFront = true;
				} else {
					chord.appoggiaturaInFront = false;
				}

				float y = 0;
				if (this.clefs.get(staff) instanceof Blank) {
					y = Score.staffSpace * 5;
				} else if (this.clefs.get(staff) instanceof AccentTrackConfig) {
					y = -Score.staffSpace;
				} else if (this.clefs.get(staff) instanceof AccidentalSymbol) {
					y = Score.staffSpace * 2;
				}

				int nV = Math.round((this.staffY.get(staff) + y - offset.y) / (Score.staffSpace / 2));
				newVal.pitch = nV % 7;
				newVal.octave = nV / 7;
				if (newVal.pitch < 0) {
					newVal.pitch += 7;
					newVal.octave--;
				}

				if (this.clefs.get(staff) instanceof Blank) {
					newVal.y = (4.5f - 3.5f * newVal.octave - 0.5f * newVal.pitch) * Score.staffSpace + Score.staffSpace / 4;
				} else if (this.clefs.get(staff) instanceof AccentTrackConfig) {
					newVal.y = (-1.5f - 3.5f * newVal.octave - 0.5f * newVal.pitch) * Score.staffSpace + Score.staffSpace / 4;
				} else if (this.clefs.get(staff) instanceof AccidentalSymbol) {
					newVal.y = (1.5f - 3.5f * newVal.octave - 0.5f * newVal.pitch) * Score.staffSpace + Score.staffSpace / 4;
				}

				if (!(newVal.y > Score.staffSpace * 14 || newVal.y < -Score.staffSpace * 11)) {
					newVal.octave += 4;
					chord.appoggiatura = newVal;
					this.activity.refreshScore();
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Sets the chord's single ornament from type, so a new ornament replaces any other. Each case
	 * refuses a rest and a chord that already has that same ornament class. Types without a case
	 * leave the chord unchanged but still record an undo step and return true.
	 */
	public boolean addArticulation(NoteType type) {
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			Note chord = null;
			for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
				if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
					chord = ch;
					break;
				}
			}

			if (chord == null) {
				return false;
			}

			ArrayList<Score> measures = new ArrayList<Score>();
			measures.add(measure);
			for (Measure m : this.selectedMeasures) {
				if (!measures.contains(m.staff.measure)) {
					measures.add(m.staff.measure);
				}
			}

			ScoreSnapshot restore = this.snapshotOf(measures);

			switch (type) {
				case Forte:
					if (chord.isRest || chord.ornament instanceof Chevron) {
						return false;
					}
					chord.ornament = new Chevron(chord);
					break;
				case Staccato:
					if (chord.isRest || chord.ornament instanceof Dot) {
						return false;
					}
					chord.ornament = new Dot(chord);
					break;
				case Staccato2:
					if (chord.isRest || chord.ornament instanceof Diamond) {
						return false;
					}
					chord.ornament = new Diamond(chord);
					break;
				case Shake:
					if (chord.isRest || chord.ornament instanceof Arrowhead) {
						return false;
					}
					chord.ornament = new Arrowhead(chord);
					break;
				case Shake2:
					if (chord.isRest || chord.ornament instanceof DoubleArrowhead) {
						return false;
					}
					chord.ornament = new DoubleArrowhead(chord);
					break;
				case Tenuto:
					if (chord.isRest || chord.ornament instanceof Fermata) {
						return false;
					}
					chord.ornament = new Fermata(chord);
					break;
				case Tremolo:
					if (chord.isRest || chord.ornament instanceof TrillMark) {
						return false;
					}
					chord.ornament = new TrillMark(chord);
					break;
				case Mordent:
					if (chord.isRest || chord.ornament instanceof Zigzag) {
						return false;
					}
					chord.ornament = new Zigzag(chord);
					break;
				case Mordent2:
					if (chord.isRest || chord.ornament instanceof ZigzagBar) {
						return false;
					}
					chord.ornament = new ZigzagBar(chord);
					break;
				case Echo:
					if (chord.isRest || chord.ornament instanceof Turn) {
						return false;
					}
					chord.ornament = new Turn(chord);
					break;
				case Echo2:
					if (chord.isRest || chord.ornament instanceof Marker) {
						return false;
					}
					chord.ornament = new Marker(chord);
					break;
				case Sostenuto:
					if (chord.isRest || chord.ornament instanceof HorizontalLine) {
						return false;
					}
					chord.ornament = new HorizontalLine(chord);
					break;
				case ArpeggioUp:
					if (chord.isRest || chord.ornament instanceof Clef) {
						return false;
					}
					chord.ornament = new Clef(chord);
					break;
				case ArpeggioDown:
					if (chord.isRest || chord.ornament instanceof Wedge) {
						return false;
					}
					chord.ornament = new Wedge(chord);
					break;
				default:
					break;
			}

			this.pushUndo(restore);
			ArrayList<Measure> selMeasure = new ArrayList<Measure>();
			selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
			this.setSelectedMeasures(selMeasure);
			this.activity.refreshScore();
			return true;
		}
		return false;
	}

	/**
	 * Places a dynamic mark on the touched staff at the touch x. Each staff's list is created on
	 * first use and kept in ascending relX order: with marks at relX 10 and 50, a new mark at 30
	 * goes to index 1, and a mark equal to an existing relX goes before it. Types without a case
	 * return false. The undo step is pushed before the list changes.
	 */
	public boolean addStrengthMark(NoteType type) {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			StrengthMark newVal = null;
			switch (type) {

				case MF:
					newVal = new MezzoForteGlyph(offset.x, measure);
					break;
				case F:
					newVal = new ForteGlyph(offset.x, measure);
					break;
				case FF:
					newVal = new FortissimoGlyph(offset.x, measure);
					break;
				case FFF:
					newVal = new FortissimoTripleGlyph(offset.x, measure);
					break;
				case MP:
					newVal = new MezzoPianoGlyph(offset.x, measure);
					break;
				case P:
					newVal = new PianoGlyph(offset.x, measure);
					break;
				case PP:
					newVal = new PianissimoGlyph(offset.x, measure);
					break;
				case PPP:
					newVal = new PianissimoTripleGlyph(offset.x, measure);
					break;
			}

			if (newVal != null) {
				ArrayList<Score> measures = new ArrayList<Score>();
				measures.add(measure);
				this.pushUndo(this.snapshotOf(measures));
				if (measure.staffs.get(staff).strengthMarks == null) {
					measure.staffs.get(staff).strengthMarks = new ArrayList<StrengthMark>();
				}

				int index = 0;
				for (int i = 0; i < measure.staffs.get(staff).strengthMarks.size(); i++) {
					if (newVal.relX > measure.staffs.get(staff).strengthMarks.get(i).relX) {
						index++;
					} else {
						break;
					}
				}

				measure.staffs.get(staff).strengthMarks.add(index, newVal);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Draws a hairpin with two taps, using static pending fields on Hairpin. The first tap stores
	 * the measure index, the staff and x. A second tap on the same staff builds a Diminuendo for
	 * Dim, or a Crescendo otherwise, running from the earlier point to the later one. A second tap
	 * on another staff restarts with that point.
	 */
	public boolean addHairpin(NoteType type) {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		PointF offset = (PointF) hit.get(3);
		if (measure != null) {
			if (Hairpin.pendingStaff == null) {
				Hairpin.pendingMeasure = this.measures.indexOf(measure);
				Hairpin.pendingStaff = staff;
				Hairpin.pendingX = offset.x;
				this.activity.scoreViews.get(this.activity.currentPage).innerView.refreshCache();
			} else {
				if (Hairpin.pendingStaff == staff) {
					int endMeasureIndex = this.measures.indexOf(measure);
					int startMeasureIndex;
					float startX, endX;
					// In the same measure the two x values are put in order; across measures,
					// whichever tap lies in the earlier measure gives the start.
					if (Hairpin.pendingMeasure == endMeasureIndex) {
						startMeasureIndex = endMeasureIndex;
						startX = Math.min(Hairpin.pendingX, offset.x);
						endX = Math.max(Hairpin.pendingX, offset.x);
					} else if (Hairpin.pendingMeasure < endMeasureIndex) {
						startMeasureIndex = Hairpin.pendingMeasure;
						startX = Hairpin.pendingX;
						endX = offset.x;
					} else {
						startMeasureIndex = endMeasureIndex;
						endMeasureIndex = Hairpin.pendingMeasure;
						startX = offset.x;
						endX = Hairpin.pendingX;
					}

					Hairpin.pendingX = null;
					Hairpin.pendingStaff = null;
					Hairpin.pendingMeasure = null;
					Hairpin newVal;
					if (type == NoteType.Dim) {
						newVal = new Diminuendo(this, startX, endX, startMeasureIndex, endMeasureIndex, staff);
					} else {
						newVal = new Crescendo(this, startX, endX, startMeasureIndex, endMeasureIndex, staff);
					}

					ScoreSnapshot restore = this.snapshotWithWedges(this.wedges, true);
					int index;
					// The new hairpin goes before the first one that starts in a later measure, or
					// in the same measure further right. With width 300 and startX 90, the start
					// fraction is 0.3, so it goes ahead of a hairpin there with startScale 0.5.
					for (index = 0; index < this.wedges.size(); index++) {
						if ((startMeasureIndex == this.wedges.get(index).startMeasure &&
								startX / this.measures.get(startMeasureIndex).width < this.wedges.get(index).startScale) ||
								startMeasureIndex < this.wedges.get(index).startMeasure) {
							this.pushUndo(restore);
							this.wedges.add(index, newVal);
							this.activity.refreshScore();
							return true;
						}
					}

					this.pushUndo(restore);
					this.wedges.add(newVal);
					this.activity.refreshScore();
					ret = true;
				} else {
					Hairpin.pendingMeasure = this.measures.indexOf(measure);
					Hairpin.pendingStaff = staff;
					Hairpin.pendingX = offset.x;
					this.activity.scoreViews.get(this.activity.currentPage).innerView.refreshCache();
				}
			}
		}
		return ret;
	}

	/**
	 * Adds an empty measure. A tap on a measure inserts one before it, using the previous
	 * measure's meter, or the first measure's at index 0. A tap in the right half of the last
	 * system of the last page, past its measures, appends one with the last measure's meter. Any
	 * other tap returns false. Both adding paths record a whole-score snapshot.
	 */
	public boolean insertMeasure() {
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		DrawState system = (DrawState) hit.get(0);
		Score measure = (Score) hit.get(1);
		boolean ret;
		if (measure == null) {
			ScoreView pv = this.activity.scoreViews.get(this.activity.currentPage);
			if (pv != this.activity.scoreViews.get(this.activity.scoreViews.size() - 1)) {
				ret = false;
			} else if (pv.systems.indexOf(system) != -1 && p.x > ScoreView.frameSizes[this.staffCount - 1].x / 2.0f) {
				this.pushUndo(this.snapshot());
				this.setSelectedMeasures(new ArrayList<Measure>());
				Score last = this.measures.get(this.measures.size() - 1);
				Score added = new Score(this);
				added.beats = last.beats;
				added.beatType = last.beatType;
				this.measures.add(added);
				this.activity.refreshScore();
				this.activity.refreshScore();
				ret = true;
			} else {
				ret = false;
			}
		} else {
			int index = this.measures.indexOf(measure);
			this.pushUndo(this.snapshot());
			this.setSelectedMeasures(new ArrayList<Measure>());
			// Ties across the place where the new measure goes are cut, as in pasteMeasures.
			if (index > 0) {
				for (BeamGroup staff : this.measures.get(index - 1).staffs) {
					for (Measure track : staff.tracks) {
						if (!track.chords.isEmpty() && track.chords.get(track.chords.size() - 1).ties != null) {
							TieGroup[] ties = track.chords.get(track.chords.size() - 1).ties;
							ties[1] = null;
							if (ties[0] == null) {
								track.chords.get(track.chords.size() - 1).ties = null;
							}
						}
					}
				}

				for (BeamGroup staff : measure.staffs) {
					for (Measure track : staff.tracks) {
						if (!track.chords.isEmpty() && track.chords.get(0).ties != null) {
							track.chords.get(0).ties[0] = null;
							if (track.chords.get(0).ties[1] == null) {
								track.chords.get(0).ties = null;
							}
						}
					}
				}
			}

			Score added = new Score(this);
			Score previous;
			if (index == 0) {
				previous = this.measures.get(0);
			} else {
				previous = this.measures.get(index - 1);
			}
			added.beats = previous.beats;
			added.beatType = previous.beatType;
			this.measures.add(index, added);
			// Hairpins from the tapped measure on move along with their measures.
			for (Hairpin wedge : this.wedges) {
				// Example: a hairpin over measures 3..5 becomes 3..6 when a measure is inserted at
				// 4, and 4..6 when one is inserted at 3.
				if (wedge.startMeasure >= index) {
					wedge.startMeasure++;
				}
				if (wedge.endMeasure >= index) {
					wedge.endMeasure++;
				}
			}
			this.activity.refreshScore();
			this.activity.refreshScore();
			ret = true;
		}
		return ret;
	}

	/**
	 * Removes the tapped measure unless it is the only one, as one whole-score undo step. Links
	 * into the measure are cut first so no chord elsewhere keeps pointing at its chords.
	 */
	public boolean deleteMeasure() {
		boolean ret = false;
		Score measure = (Score) this.hitTest(this.toScoreSpace(this.activity.touchStart)).get(1);
		if (measure != null && this.measures.size() > 1) {
			int index = this.measures.indexOf(measure);
			this.pushUndo(this.snapshot());
			this.setSelectedMeasures(new ArrayList<Measure>());
			// Hairpins after the deleted measure move back along with their measures.
			for (Hairpin wedge : this.wedges) {
				if (wedge.startMeasure > index) {
					wedge.startMeasure--;
				}
				if (wedge.endMeasure > index) {
					wedge.endMeasure--;
				}
			}
			// For each track, ties into and out of the measure are unhooked from the neighbouring
			// measures' chords, and slurs to chords in other measures are removed from those
			// chords' lists. Every chord's ties, slurs, tuplet and beam are then cleared.
			for (BeamGroup staff : measure.staffs) {
				for (Measure track : staff.tracks) {
					if (!track.chords.isEmpty() && track.chords.get(0).ties != null) {
						TieGroup hDash = track.chords.get(0).ties[0];
						if (hDash != null) {
							hDash.startChord.ties[1] = null;
							if (hDash.startChord.ties[0] == null) {
								hDash.startChord.ties = null;
							}
							hDash.startNotes.clear();
							hDash.endNotes.clear();
						}
						track.chords.get(0).ties[0] = null;
						track.chords.get(0).ties[1] = null;
						track.chords.get(0).ties = null;
					}

					if (!track.chords.isEmpty() && track.chords.get(track.chords.size() - 1).ties != null) {
						TieGroup[] ties = track.chords.get(track.chords.size() - 1).ties;
						if (ties[1] != null) {
							ties[1].endChord.ties[0] = null;
							if (ties[1].endChord.ties[1] == null) {
								ties[1].endChord.ties = null;
							}
							ties[1].startNotes.clear();
							ties[1].endNotes.clear();
						}
						ties[0] = null;
						ties[1] = null;
						track.chords.get(track.chords.size() - 1).ties = null;
					}

					for (Note chord : track.chords) {
						if (chord.slurs != null) {
							for (Tie tie : chord.slurs) {
								if (tie.startChord.measure != tie.endChord.measure) {
									Note other;
									if (tie.startChord == chord) {
										other = tie.endChord;
									} else {
										other = tie.startChord;
									}
									if (other.slurs != null) {
										other.slurs.remove(tie);
									}
								}
							}
							chord.slurs.clear();
							chord.slurs = null;
						}

						if (chord.ties != null) {
							if (chord.ties[0] != null) {
								chord.ties[0].startNotes.clear();
							}
							if (chord.ties[1] != null) {
								chord.ties[1].startNotes.clear();
							}
							chord.ties[0] = null;
							chord.ties[1] = null;
							chord.ties = null;
						}

						if (chord.slurs != null) {
							chord.slurs.clear();
							chord.slurs = null;
						}

						if (chord.tuplet != null) {
							chord.tuplet.notes.clear();
							chord.tuplet = null;
						}

						if (chord.beam != null) {
							chord.beam.notes.clear();
							chord.beam = null;
						}
					}

					// Hairpins left past the last measure once this one is removed are dropped.
					int i = 0;
					// With 10 measures, a hairpin is kept only if its start and end are both at
					// most 8, the highest index left after the removal.
					while (i < this.wedges.size()) {
						if (this.wedges.get(i).startMeasure < this.measures.size() - 1 && this.wedges.get(i).endMeasure < this.measures.size() - 1) {
							i++;
							continue;
						}
						this.wedges.remove(i);
					}
				}
			}

			this.measures.remove(index);
			this.activity.refreshScore();
			ret = true;
		}
		return ret;
	}

	/**
	 * Flips the tapped measure's backward-repeat flag as one undo step; toggleRepeatForward does
	 * the same for the forward flag.
	 */
	public boolean toggleRepeatBackward() {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		if (measure != null) {

			ArrayList<Score> measures = new ArrayList<Score>();
			measures.add(measure);
			for (Measure m : this.selectedMeasures) {
				if (!measures.contains(m.staff.measure)) {
					measures.add(m.staff.measure);
				}
			}

			ScoreSnapshot restore = this.snapshotOf(measures);
			measure.repeatBackward = !measure.repeatBackward;
			this.pushUndo(restore);
			ArrayList<Measure> selMeasure = new ArrayList<Measure>();
			selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
			this.setSelectedMeasures(selMeasure);
			this.activity.refreshScore();
			ret = true;
		}
		return ret;
	}

	/**
	 * For voice 0, opens the lyric editor on the tapped chord. setLyricNote first commits any text
	 * typed for the previous note; rawLabel then shows the chord's lyric, takes focus and raises
	 * the soft keyboard. If no chord is hit, the editor opens for the earlier lyricNote when there
	 * is one. Always returns false.
	 */
	public boolean editLyric() {
		if (this.voice == 0) {
			PointF p = this.toScoreSpace(this.activity.touchStart);
			ArrayList hit = this.hitTest(p);
			Score measure = (Score) hit.get(1);
			Integer staff = (Integer) hit.get(2);
			PointF offset = (PointF) hit.get(3);
			if (measure != null) {
				for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
					if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
						this.setLyricNote(ch);
						break;
					}
				}

				if (this.lyricNote != null) {
					if (this.lyricNote.lyrics != null) {
						this.activity.rawLabel.setText(this.lyricNote.lyrics.text);
					} else {
						this.activity.rawLabel.setText("");
					}
					// show the label
					this.activity.rawLabel.setVisibility(View.VISIBLE);
					this.activity.rawLabel.requestFocus();
					InputMethodManager imm = (InputMethodManager) this.activity.rawLabel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(this.activity.rawLabel, 0);
				}
			}
		}
		return false;
	}

	/**
	 * Sets textEditing and then calls setLyricNote(null); with value false this commits the
	 * pending text before the editor and keyboard are hidden.
	 */
	public void setTextEditing(boolean value) {
		this.textEditing = value;
		this.setLyricNote(null);
		this.activity.rawLabel.setVisibility(View.INVISIBLE);
		if (this.activity.rawLabel.hasFocus()) {
			this.activity.rawLabel.clearFocus();
		}
		InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.activity.rawLabel.getApplicationWindowToken(), 0);
	}

	public boolean toggleRepeatForward() {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		Integer staff = (Integer) hit.get(2);
		if (measure != null) {
			ArrayList<Score> measures = new ArrayList<Score>();
			measures.add(measure);
			for (Measure m : this.selectedMeasures) {
				if (!measures.contains(m.staff.measure)) {
					measures.add(m.staff.measure);
				}
			}

			ScoreSnapshot restore = this.snapshotOf(measures);
			measure.repeatForward = !measure.repeatForward;
			this.pushUndo(restore);
			ArrayList<Measure> selMeasure = new ArrayList<Measure>();
			selMeasure.add(measure.staffs.get(staff).tracks.get(this.voice));
			this.setSelectedMeasures(selMeasure);
			this.activity.refreshScore();
			ret = true;
		}
		return ret;
	}

	/**
	 * Chord-symbol counterpart of editLyric. The spinner listeners are detached while the spinners
	 * are set from code, so chordSpinnerListener does not fire for those changes, and are attached
	 * again afterwards. Root position is the name's index plus 1, since 0 means no chord, and a
	 * chord without a symbol sets all three spinners to 0. Always returns false.
	 */
	public boolean editChordSymbol() {
		if (this.voice == 0) {
			PointF p = this.toScoreSpace(this.activity.touchStart);
			ArrayList hit = this.hitTest(p);
			Score measure = (Score) hit.get(1);
			Integer staff = (Integer) hit.get(2);
			PointF offset = (PointF) hit.get(3);
			if (measure != null) {
				for (Note ch : measure.staffs.get(staff).tracks.get(this.voice).chords) {
					if (offset.x >= ch.xOffset && offset.x <= ch.xOffset + Score.staffSpace * 1.5f) {
						this.setChordNote(ch);
						break;
					}
				}

				if (this.chordNote != null) {
					this.activity.rawChordRoot.setOnItemSelectedListener(null);
					this.activity.rawChordQuality.setOnItemSelectedListener(null);
					this.activity.rawChordExt.setOnItemSelectedListener(null);
					if (this.chordNote.chordSymbol != null) {
						this.activity.setChordSpinners(
								Arrays.asList(Chord.NOTE_NAMES).indexOf(chordNote.chordSymbol.root) + 1,
								Arrays.asList(Chord.QUALITIES).indexOf(chordNote.chordSymbol.quality),
								Arrays.asList(Chord.EXTENSIONS.get(chordNote.chordSymbol.quality)).indexOf(chordNote.chordSymbol.extension)
						);
					} else {
						this.activity.setChordSpinners(0, 0, 0);
					}
					this.activity.rawChordRoot.setOnItemSelectedListener(this.activity.chordSpinnerListener);
					this.activity.rawChordQuality.setOnItemSelectedListener(this.activity.chordSpinnerListener);
					this.activity.rawChordExt.setOnItemSelectedListener(this.activity.chordSpinnerListener);
					this.activity.rawLDialogue.setVisibility(View.VISIBLE);
				}
			}
		}
		return false;
	}

	/**
	 * Like setTextEditing: with value false, setChordNote(null) commits the spinner choice before
	 * the dialog is hidden.
	 */
	public void setChordEditing(boolean value) {
		this.chordEditing = value;
		this.setChordNote(null);
		this.activity.rawLDialogue.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the tapped measure, and each following measure with the same meter, to the
	 * DisplaySettings default meter when it differs, as one whole-score undo step. setMeter
	 * receives the measure's previous meter after beats and beatType already hold the default.
	 * Example: with measures 4 to 7 in 3/4, measure 8 in 6/8 and a default of 4/4, a tap on 5
	 * resets 5 to 7 and leaves 4 and 8.
	 */
	public boolean resetTimeSignature() {
		boolean ret = false;
		PointF p = this.toScoreSpace(this.activity.touchStart);
		ArrayList hit = this.hitTest(p);
		Score measure = (Score) hit.get(1);
		if (measure != null) {
			if (measure.beats != DisplaySettings.beats || measure.beatType != DisplaySettings.beatType) {
				UnlockManager.getInstance(this.activity).showPurchaseDialog(this.activity, "extra_package");
				boolean r = false;
				if (!r) {
					this.pushUndo(this.snapshot());
					this.setSelectedMeasures(new ArrayList<Measure>());
					int index = this.measures.indexOf(measure);
					int beats = measure.beats;
					int beatType = measure.beatType;
					measure.beats = DisplaySettings.beats;
					measure.beatType = DisplaySettings.beatType;
					measure.setMeter(beats, beatType);
					// following measures with the same meter are reset too
					index++;
					int count = this.measures.size();
					while (index < count && beats == this.measures.get(index).beats && beatType == this.measures.get(index).beatType) {
						this.measures.get(index).beats = DisplaySettings.beats;
						this.measures.get(index).beatType = DisplaySettings.beatType;
						this.measures.get(index).setMeter(beats, beatType);
						index++;
					}
					this.activity.refreshScore();
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Marks each measure dirty when its meter differs from the one before it. The first measure is
	 * compared with itself, so it is never dirty. Example: 4/4, 4/4, 3/4, 3/4 gives false, false,
	 * true, false.
	 */
	public void updateMeasureBreaks() {
		int newBeats = this.measures.get(0).beats;
		int newBeatType = this.measures.get(0).beatType;
		for (Score m : this.measures) {
			if (m.beats == newBeats && m.beatType == newBeatType) {
				m.dirty = false;
			} else {
				m.dirty = true;
			}

			newBeats = m.beats;
			newBeatType = m.beatType;
		}
	}

	/**
	 * Removes the current page's zoom: at zoom 2, a touch at (200, 100) maps to (100, 50).
	 */
	public PointF toScoreSpace(PointF pos) {
		float zoom = this.activity.scoreViews.get(this.activity.currentPage).zoom;
		return new PointF(pos.x / zoom, pos.y / zoom);
	}

	/**
	 * Returns a four-item list: the system, the measure, the staff index, and the offset inside
	 * the measure measured from the system's top. The system is the first whose next neighbour
	 * starts more than 5.65 staff spaces below the point, or else the last. Outside the system's
	 * width, or past its last measure, the measure and staff are null and the offset is zero, so
	 * callers must check the measure before using the staff. The page must hold at least one
	 * system.
	 */
	public ArrayList hitTest(PointF p) {
		ArrayList ret = new ArrayList();
		DrawState system = null;
		ScoreView pv = this.activity.scoreViews.get(this.activity.currentPage);
		int count = pv.systems.size();
		for (int i = 1; i < count; i++) {
			if (p.y < pv.systems.get(i).position.y - 5.65f * Score.staffSpace) {
				system = pv.systems.get(i - 1);
				break;
			}
		}

		if (system == null) {
			system = pv.systems.get(count - 1);
		}

		PointF offset = new PointF(0, 0);
		if (p.x < system.position.x || p.x > system.position.x + system.width) {
			ret.add(system);
			ret.add(null);
			ret.add(null);
			ret.add(offset);
			return ret;
		}

		Score measure = null;
		float acc = system.position.x;

		for (int m = system.firstMeasure; m < system.firstMeasure + system.measureCount; m++) {
			acc += this.measures.get(m).width;
			if (p.x < acc) {
				measure = this.measures.get(m);
				offset = new PointF(p.x - (acc - measure.width), p.y - system.position.y);
				break;
			}
		}

		Integer staff = null;
		if (measure != null) {
			for (int i = 0; i < this.staffCount; i++) {
				// Staff i covers offsets up to 8 + 12·i staff spaces, and a point further down
				// falls to the last staff. Example: offset.y of 15 staff spaces is past 8 but
				// under 20, so it selects staff 1.
				if (offset.y < Score.staffSpace * 8 + i * 12 * Score.staffSpace) {
					staff = i;
					break;
				}
			}

			if (staff == null) {
				staff = this.staffCount - 1;
			}
		}

		ret.add(system);
		ret.add(measure);
		ret.add(staff);
		ret.add(offset);

		return ret;
	}

	/**
	 * Searches every page for the system holding the measure's index, and returns the last system
	 * of the last page when none does.
	 */
	public DrawState systemOf(Score measure) {
		int index = this.measures.indexOf(measure);
		for (ScoreView pv : this.activity.scoreViews) {
			for (DrawState system : pv.systems) {
				if (index >= system.firstMeasure && index < system.firstMeasure + system.measureCount) {
					return system;
				}
			}
		}

		// fallback to last system
		return this.activity.scoreViews.get(this.activity.scoreViews.size() - 1).systems.get(this.activity.scoreViews.get(this.activity.scoreViews.size() - 1).systems.size() - 1);
	}

	/**
	 * Room needed for the widest key signature, at 18 units per sharp and 16 per flat: keys 3 and
	 * -4 give max(54, 64) = 64.
	 */
	public float maxAccidentalOffset() {
		float maxOffset = 0;
		for (int k : this.keys) {
			if (k > 0) {
				maxOffset = Math.max(maxOffset, k * 18);
			} else if (k < 0) {
				maxOffset = Math.max(maxOffset, -k * 16);
			}
		}

		return maxOffset;
	}

	/**
	 * The widths are static on ScoreView and so apply to every page: an offset of 64 gives 384 for
	 * the leading measure and 326 for the others.
	 */
	public void updateStaffSpacing() {
		float accOffset = this.maxAccidentalOffset();
		ScoreView.leadingMeasureWidth = 320 + accOffset;
		ScoreView.measureBaseWidth = 262 + accOffset;
	}

	/**
	 * Index of the first part holding the staff, or 0 if no part does.
	 */
	public int partIndexOf(int staff) {
		for (int i = 0; i < this.parts.size(); i++) {
			ArrayList<Integer> part = this.parts.get(i);
			if (part.contains(staff)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * staffA and staffB are used as part indices. Instruments, volumes and keys trade places, and
	 * the later part's clefs and BeamGroups move in front of the earlier part's first staff.
	 * Hairpin staves and both parts' index lists are then shifted to match.
	 */
	public void swapStaves(int staffA, int staffB) {
		// swap the joint instruments, volumes, keys, clefs, and all measures
		Collections.swap(this.partInstruments, staffA, staffB);
		Collections.swap(this.volumes, staffA, staffB);
		Collections.swap(this.keys, staffA, staffB);

		int staffMin = Math.min(staffA, staffB);
		int staffMax = Math.max(staffA, staffB);
		ArrayList<Integer> partMin = this.parts.get(staffMin);
		ArrayList<Integer> partMax = this.parts.get(staffMax);
		int indexEMax = partMax.get(partMax.size() - 1);
		ArrayList<Mark> clefSub = new ArrayList<Mark>();
		for (int j = partMax.get(0); j <= indexEMax; j++) {
			clefSub.add(this.clefs.get(j));
		}

		// The later part's clefs are cut out and reinserted at the earlier part's first staff.
		// With parts [[0], [1, 2]], the clef order 0, 1, 2 becomes 1, 2, 0.
		this.clefs.removeAll(clefSub);
		this.clefs.addAll(partMin.get(0), clefSub);

		ArrayList<BeamGroup> sub = new ArrayList<BeamGroup>();
		// Each measure's BeamGroups move the same way, so each staff's content follows its clef.
		for (Score m : this.measures) {
			sub.clear();
			for (int j = partMax.get(0); j <= indexEMax; j++) {
				sub.add(m.staffs.get(j));
			}

			m.staffs.removeAll(sub);
			m.staffs.addAll(partMin.get(0), sub);
		}

		// In the example, a hairpin on staff 0 moves to 2 and one on staff 2 moves to 1.
		for (Hairpin wedge : this.wedges) {
			if (partMin.contains(wedge.staff)) {
				wedge.staff += partMax.size();
			} else if (partMax.contains(wedge.staff)) {
				wedge.staff -= partMin.size();
			}
		}

		// 设置 partMin, offset = partMax.size();
		int offset = partMax.size();
		for (int j = 0; j < partMin.size(); j++) {
			this.parts.get(staffMin).set(j, this.parts.get(staffMin).get(j) + offset);
		}

		// 设置 partMax, offset = partMin.size();
		offset = partMin.size();
		for (int j = 0; j < partMax.size(); j++) {
			this.parts.get(staffMax).set(j, this.parts.get(staffMax).get(j) - offset);
		}

		// After the index updates, the example's parts are [2] and [0, 1]; swapping them puts them
		// back in staff order as [[0, 1], [2]].
		Collections.swap(this.parts, staffMin, staffMax);
	}

	/**
	 * Removes part partIndex and its staves. The last remaining part cannot be removed.
	 */
	public void removeStaff(int partIndex) {
		if (this.parts.size() > 1) {
			this.partInstruments.remove(partIndex);
			this.volumes.remove(partIndex);
			this.keys.remove(partIndex);
			ArrayList<Integer> part = this.parts.get(partIndex);
			// Removing at the part's first index once per staff takes the whole block, since each
			// removal shifts the next staff into that index: for part [2, 3], the clef at 2 is
			// removed twice. staffY loses entries from its end, since its offsets depend only on
			// position.
			for (int i = 0; i < part.size(); i++) {
				this.staffY.remove(this.staffY.size() - 1);
				this.clefs.remove(part.get(0).intValue());
			}

			// The BeamGroups of every measure are removed in the same way.
			for (Score m : this.measures) {
				for (int i = 0; i < part.size(); i++) {
					m.staffs.remove(part.get(0).intValue());
				}
			}
			int i = 0;
			// Hairpins on the removed staves are dropped, and those below the part move up by its
			// staff count.
			while (i < this.wedges.size()) {
				if (part.contains(this.wedges.get(i).staff)) {
					this.wedges.remove(i);
				} else {
					if (this.wedges.get(i).staff > part.get(part.size() - 1)) {
						this.wedges.get(i).staff -= part.size();
					}

					i++;
				}
			}

			this.staffCount -= part.size();
			// Later parts' staff indices drop by the number of staves removed.
			for (int j = partIndex + 1; j < this.parts.size(); j++) {
				for (int k = 0; k < this.parts.get(j).size(); k++) {
					this.parts.get(j).set(k, this.parts.get(j).get(k) - part.size());
				}
			}

			this.parts.remove(partIndex);

			// calculate the minimum dimensions requirement.
			final Display d = this.activity.getWindowManager().getDefaultDisplay();
			Point sizePad = new Point();
			d.getSize(sizePad);
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);

			// The minimum zoom fits the frame for the new staff count into the display width.
			// Every page is reset to it and laid out again, and the activity layout and the render
			// view's size follow.
			ScoreView.minScale = (float) metrics.widthPixels / ScoreView.frameSizes[this.staffCount - 1].x;

			for (ScoreView pv : this.activity.scoreViews) {
				pv.zoom = ScoreView.minScale;
				pv.layoutSystems();
			}

			this.activity.updateLayout();

			Point framesize = this.activity.magnifier.getInnerViewFrame();
			this.activity.renderView.setLayoutParams(new ViewGroup.LayoutParams(framesize.x, framesize.y));



		}
	}

	/**
	 * Appends a one-staff part at the bottom, up to 8 staves in all. The part gets instrument 0,
	 * volume 1, key 0 and a Blank clef, and every measure gets an empty BeamGroup at the new
	 * staff's offset. The view is then laid out again as in removeStaff.
	 */
	public void addStaff() {
		if (this.staffCount < 8) {
			this.partInstruments.add(0);
			this.volumes.add(1.0f);
			this.keys.add(0);
			this.staffCount++;
			// rebuildStaffY runs after the count grows, so the last staffY entry is the new
			// staff's offset.
			this.rebuildStaffY();
			this.clefs.add(new Blank());
			for (Score m : this.measures) {
				m.staffs.add(new BeamGroup(m, this.staffY.get(this.staffY.size() - 1)));
			}

			ArrayList<Integer> part = new ArrayList<Integer>();
			part.add(this.staffCount - 1);
			this.parts.add(part);

			// calculate the minimum dimensions requirement.
			final Display d = this.activity.getWindowManager().getDefaultDisplay();
			Point sizePad = new Point();
			d.getSize(sizePad);
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);

			ScoreView.minScale = (float) metrics.widthPixels / ScoreView.frameSizes[this.staffCount - 1].x;

			for (ScoreView pv : this.activity.scoreViews) {
				pv.zoom = ScoreView.minScale;
				pv.layoutSystems();
			}

			this.activity.updateLayout();

			Point framesize = this.activity.magnifier.getInnerViewFrame();
			this.activity.renderView.setLayoutParams(new ViewGroup.LayoutParams(framesize.x, framesize.y));

		}
	}

	/**
	 * Gives a one-staff part a second staff directly below its first; parts with two or more
	 * staves, and scores already at 8 staves, are left alone. Staves, clefs and hairpins from that
	 * index down shift by one, as do later parts' indices. Example: parts [[0], [1]] with
	 * addStaffLine(0) give [[0, 1], [2]], and a hairpin on staff 1 moves to 2.
	 */
	public void addStaffLine(int part) {
		if (this.staffCount < 8) {
			if (this.parts.get(part).size() <= 1) {
				this.staffCount++;
				this.rebuildStaffY();
				int index = this.parts.get(part).get(0) + 1;
				this.clefs.add(index, new Blank());
				for (Score m : this.measures) {
					m.staffs.add(index, new BeamGroup(m, this.staffY.get(index)));
				}

				for (Hairpin wedge : this.wedges) {
					if (wedge.staff >= index) {
						wedge.staff++;
					}
				}

				this.parts.get(part).add(index);
				for (int j = part + 1; j < this.parts.size(); j++) {
					for (int k = 0; k < this.parts.get(j).size(); k++) {
						this.parts.get(j).set(k, this.parts.get(j).get(k) + 1);
					}
				}

				// calculate the minimum dimensions requirement.
				final Display d = this.activity.getWindowManager().getDefaultDisplay();
				Point sizePad = new Point();
				d.getSize(sizePad);
				DisplayMetrics metrics = new DisplayMetrics();
				d.getMetrics(metrics);

				ScoreView.minScale = (float) metrics.widthPixels / ScoreView.frameSizes[this.staffCount - 1].x;

				for (ScoreView pv : this.activity.scoreViews) {
					pv.zoom = ScoreView.minScale;
					pv.layoutSystems();
				}

				this.activity.updateLayout();

				Point framesize = this.activity.magnifier.getInnerViewFrame();
				this.activity.renderView.setLayoutParams(new ViewGroup.LayoutParams(framesize.x, framesize.y));
			}
		}
	}

	/**
	 * Removes the last staff of a part that has more than one, together with its clef, its
	 * BeamGroups and its hairpins. Hairpins below it shift up, and later parts' indices drop by 1.
	 * Example: parts [[0, 1], [2]] with removeStaffLine(0) give [[0], [1]].
	 */
	public void removeStaffLine(int part) {
		if (this.parts.get(part).size() > 1) {
			this.staffCount--;
			this.rebuildStaffY();
			int index = this.parts.get(part).get(this.parts.get(part).size() - 1);
			this.clefs.remove(index);

			for (Score m : this.measures) {
				m.staffs.remove(index);
			}

			int i = 0;
			while (i < this.wedges.size()) {
				if (index == this.wedges.get(i).staff) {
					this.wedges.remove(i);
					continue;
				}

				if (this.wedges.get(i).staff > index) {
					this.wedges.get(i).staff--;
				}

				i++;
			}

			this.parts.get(part).remove(this.parts.get(part).size() - 1);
			for (int j = part + 1; j < this.parts.size(); j++) {
				for (int k = 0; k < this.parts.get(j).size(); k++) {
					this.parts.get(j).set(k, this.parts.get(j).get(k) - 1);
				}
			}

			// calculate the minimum dimensions requirement.
			final Display d = this.activity.getWindowManager().getDefaultDisplay();
			Point sizePad = new Point();
			d.getSize(sizePad);
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);

			ScoreView.minScale = (float) metrics.widthPixels / ScoreView.frameSizes[this.staffCount - 1].x;

			for (ScoreView pv : this.activity.scoreViews) {
				pv.zoom = ScoreView.minScale;
				pv.layoutSystems();
			}

			this.activity.updateLayout();

			Point framesize = this.activity.magnifier.getInnerViewFrame();
			this.activity.renderView.setLayoutParams(new ViewGroup.LayoutParams(framesize.x, framesize.y));

		}
	}

	/**
	 * For each listed staff index, every measure's BeamGroup is attached to that staff's clef.
	 * Each measure's beams are then recomputed once, after its staves are updated. An empty list
	 * does nothing.
	 */
	public void attachClefs(ArrayList<Integer> clefs) {
		if (!clefs.isEmpty()) {
			for (Score m : this.measures) {
				for (int i : clefs) {
					m.staffs.get(i).attachTo(this.clefs.get(i));
				}

				m.computeBeams();
			}
		}
	}

	/**
	 * Updates the written accidentals on every staff of the listed parts for a change between two
	 * key values per part, adds.get(i) and keys.get(i). It builds the set of pitch classes whose
	 * sign differs between the two values. Heads of those pitches get the sign of the keys value:
	 * null for 0, 1 for positive and -1 for negative. Each measure is then recomputed.
	 */
	public void applyKeyAccidentals(ArrayList<Integer> affectedParts, ArrayList<Integer> adds) {
		if (!affectedParts.isEmpty()) {
			// Fifteen entries: FLAT_ORDER reversed at 0 to 6, null at 7, and SHARP_ORDER at 8 to
			// 14. Entry k + 7 is the last pitch key k adds: key 2 gives SHARP_ORDER[1], key -2
			// gives FLAT_ORDER[1], and key 0 gives null.
			ArrayList<Integer> quarterAccidentalOrder = new ArrayList<Integer>();
			for (int i = 6; i >= 0; i--) {
				quarterAccidentalOrder.add(Score2.FLAT_ORDER[i]);
			}

			quarterAccidentalOrder.add(null);
			for (int i = 0; i <= 6; i++) {
				quarterAccidentalOrder.add(Score2.SHARP_ORDER[i]);
			}

			HashMap<Integer, HashSet<Integer>> offsetAccidentals = new HashMap<Integer, HashSet<Integer>>();

			// clear the original accidental at first
			for (int i : affectedParts) {
				HashSet<Integer> keySet = new HashSet<Integer>();
				// Entries for every key from the lower value to the higher are collected. Example:
				// values 1 and 3 give entries 8 to 10, which are pitches 3, 0 and 4.
				for (int j = Math.min(adds.get(i), this.keys.get(i));
					 j <= Math.max(adds.get(i), this.keys.get(i)); j++) {
					if (quarterAccidentalOrder.get(j + 7) != null) {
						keySet.add(quarterAccidentalOrder.get(j + 7));
					}
				}

				// When both values have the same sign, the smaller key's own pitch is in both
				// signatures and leaves the set: for 1 and 3, pitch 3 is removed, leaving 0 and 4.
				// With opposite signs, such as -1 and 2, nothing is removed and the set is 6, 3
				// and 0.
				if (adds.get(i) * this.keys.get(i) > 0) {
					if (Math.abs(adds.get(i)) < Math.abs(this.keys.get(i))) {
						keySet.remove(quarterAccidentalOrder.get(adds.get(i) + 7));
					} else {
						keySet.remove(quarterAccidentalOrder.get(this.keys.get(i) + 7));
					}
				}

				// All staves of a part share the same set object.
				for (int j : this.parts.get(i)) {
					offsetAccidentals.put(j, keySet);
				}
			}

			// re set the adds
			ArrayList<Integer> partAdds = new ArrayList<Integer>();
			// partAdds holds one key value per staff, in part order and then staff order, and is
			// read below by staff number.
			for (int i = 0; i < this.parts.size(); i++) {
				for (int l : this.parts.get(i)) {
					partAdds.add(this.keys.get(i));
				}
			}
			for (Score m : this.measures) {
				for (int k : offsetAccidentals.keySet()) {
					for (Measure track : m.staffs.get(k).tracks) {
						for (Note ch : track.chords) {
							for (com.fensanex.NotationPad.notes.Note n : ch.notes) {
								if (offsetAccidentals.get(k).contains(n.pitch)) {
									if (partAdds.get(k) == 0) {
										n.accidental = null;
									} else if (partAdds.get(k) > 0) {
										n.accidental = 1;
									} else if (partAdds.get(k) < 0) {
										n.accidental = -1;
									}

								}
							}
						}
					}
				}

				m.assignAccidentals();
			}
		}
	}
}
