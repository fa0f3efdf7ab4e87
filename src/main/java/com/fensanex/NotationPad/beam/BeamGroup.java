/*
 * Holds tracks of chords and optional strength marks, placed at vertical offset y inside the Score
 * stored as measure. A group is built with a default pair of tracks, read by fromJson, or copied
 * into another Score by withContext. toJson writes the same keys that fromJson reads. attachTo
 * places every chord's notes on a Mark and sets stems from each track's placement, drawPlaceholder
 * draws a whole rest when every track is empty, and pickBestNote chooses among the tracks'
 * candidates by offset.
 */
package com.fensanex.NotationPad.beam;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.mark.Mark;
import com.fensanex.NotationPad.hairpin.StrengthMark;
import com.fensanex.NotationPad.notes.RestNote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeamGroup implements Cloneable {
	public Score measure;
	public float y;
	
	/**
	 * Each Measure is one track, and its placement decides the stem direction that attachTo
	 * applies.
	 */
	public ArrayList<Measure> tracks = new ArrayList<Measure>();
	/**
	 * Null when there are no marks; toJson then omits the key and drawStrengthMarks draws nothing.
	 */
	public ArrayList<StrengthMark> strengthMarks;

	/** 创建默认值 */
	public BeamGroup(Score measure, float y) {
		this.measure = measure;
		this.y = y;
		
		// A new group starts with two empty tracks, DEFAULT and LOWER.
		this.tracks.add(new Measure(this, Placement.DEFAULT));
		this.tracks.add(new Measure(this, Placement.LOWER));
	}
	
	/** 创建空对象，内容由 fromJson 填充 */
	public BeamGroup(JSONObject data, Score measure, float y) {
		this.measure = measure;
		this.y = y;
	}
	
	/** 从json创建 */
	public static BeamGroup fromJson(Score measure, float y, JSONObject data) {
		BeamGroup obj = new BeamGroup(data, measure, y);
		
		try {
			// Marks that StrengthMark.fromJson returns as null are skipped.
			if (data.has("strengthMarks")) {
				obj.strengthMarks = new ArrayList<StrengthMark>();
				JSONArray array = data.getJSONArray("strengthMarks");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					StrengthMark sm = StrengthMark.fromJson(measure, array.getJSONObject(i));
					if(sm != null) {
						obj.strengthMarks.add(sm);
					}
				}
			}

			// A missing or malformed tracks array raises a JSONException, which is swallowed, so
			// the group keeps whatever was read before the failure.
			JSONArray array = data.getJSONArray("tracks");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				// Every stored track is read with DEFAULT placement.
				obj.tracks.add(Measure.fromJson(obj, Placement.DEFAULT, array.getJSONObject(i)));
			}
			
			// A single stored track gets a partner: DEFAULT if it has no chords, LOWER otherwise.
			if(length == 1) {
				if(obj.tracks.get(0).chords.isEmpty()) {
					obj.tracks.add(new Measure(obj, Placement.DEFAULT));
				}
				else {
					obj.tracks.add(new Measure(obj, Placement.LOWER));
				}
			}
		} catch (JSONException e) {}
		
		return obj;
	}
	
	/** 创建深度复制 */
	public BeamGroup withContext(Score measure, float y) {
		BeamGroup obj = null;
		
		try {
			// clone copies fields shallowly, so the tracks and strengthMarks lists are replaced
			// next. Each track is rebound to the copy, and each mark is rebound to the new Score
			// at the same relX.
			obj = (BeamGroup)clone();
			
			obj.measure = measure;
			obj.y = y;
			
			obj.tracks = new ArrayList<Measure>();
			for (Measure track : this.tracks) {
				obj.tracks.add(track.copyFor(obj, track.placement));
			}
		
			if (this.strengthMarks != null) {
				obj.strengthMarks = new ArrayList<StrengthMark>();
				for(StrengthMark sm : this.strengthMarks) {
					obj.strengthMarks.add(sm.copyFor(sm.relX, measure));
				}
			}
		} catch (CloneNotSupportedException e) {}
		
		return obj;
	}
	
	/** 克隆 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/** 对象转化为json对象 */
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		
		try {
			// strengthMarks is written only when non-null, which matches fromJson leaving it null
			// when the key is absent.
			if (this.strengthMarks != null) {
				int length = this.strengthMarks.size();
				JSONArray array = new JSONArray();
				for (int i = 0; i < length; i++) {
					array.put(i, this.strengthMarks.get(i).toJson());
				}

				data.put("strengthMarks", array);
			}
			
			int length = this.tracks.size();
			JSONArray array = new JSONArray();
			for (int i = 0; i < length; i++) {
				array.put(i, this.tracks.get(i).toJson());
			}

			data.put("tracks", array);
		} catch (JSONException e) {}
		
		return data;
	}
	
	public void drawStrengthMarks(Canvas canvas, float y, Paint paint) {
		if(this.strengthMarks != null) {
			for(StrengthMark sm : this.strengthMarks) {
				sm.draw(canvas, this.measure, y, paint);
			}
		}
	}
	
	public void drawPlaceholder(Canvas canvas, float y, Paint paint) {
		for(Measure track : this.tracks) {
			// Any track with chords ends the method, so the rest appears only when every track is
			// empty.
			if(!track.chords.isEmpty()) {
				return;
			}
		}
		
		canvas.save();
		float x;
		// In a bracketed score the rest is centred in the width past baseSpacing minus one staff
		// space. Otherwise it sits at width / 2 - 12.
		if(this.measure.isBracketed()) {
			x =
				this.measure.baseSpacing - Score.staffSpace + (this.measure.width - this.measure.baseSpacing + Score.staffSpace) / 2 - 24;
		} else {
			x = this.measure.width / 2 - 24 / 2; 
		}
		canvas.translate(x, y + Score.staffSpace);
		// The rest is drawn at 16/50 scale, which is 0.32. save and restore keep this translate
		// and scale away from later drawing.
		canvas.scale(16f / 50, 16f / 50);
		
		// Draw rest
		RestNote.drawWholeRest(canvas, paint);
		
		canvas.restore();
	}
	
	public void attachTo(Mark mark) {
		for(Measure track : this.tracks) {
			Direction stemDir;
			switch(track.placement) {
			case DEFAULT: stemDir = Direction.DEFAULT; break;
			case UPPER: stemDir = Direction.UP; break;
			case LOWER: stemDir = Direction.DOWN; break;
			default: stemDir = Direction.DEFAULT; break;
			}
			
			for(Note chord : track.chords) {
				if(!chord.isRest) {
					for(com.fensanex.NotationPad.notes.Note note : chord.notes) {
						note.placeOn(mark);
					}
				}
				// The grace note is placed like the chord's notes, then lowered by a quarter of a
				// staff space.
				if(chord.appoggiatura != null) {
					chord.appoggiatura.placeOn(mark);
					chord.appoggiatura.y += Score.staffSpace / 4;
				}
				
				// Rests also receive the stem direction and the stem-end update.
				chord.applyStemDirection(stemDir);
				chord.updateStemEnd();
			}	
		}
	}
	
	/**
	 * Picks across tracks by offset. A null pick is replaced by the next track's candidate, whose
	 * offset becomes bestTime; after that, a candidate replaces it only with a non-null offset
	 * strictly greater than bestTime.
	 */
	public com.fensanex.NotationPad.notes.Note pickBestNote(com.fensanex.NotationPad.notes.Note currentNote, double currentTime) {
		// Starts as null, so with no tracks, or only null candidates, the result is null.
		double bestTime = 0;
		com.fensanex.NotationPad.notes.Note bestNote = null;
		for(Measure track : this.tracks) {
			com.fensanex.NotationPad.notes.Note candidate = track.findLastElementBefore(currentNote, currentTime);
			if(bestNote == null) {
				bestNote = candidate;
				if(candidate != null) bestTime = track.offsetOf(candidate.measure);
				continue;
			}
			if(candidate == null) {
				continue;
			}
			
			Double candidateTime = track.offsetOf(candidate.measure);
			if(candidateTime == null || !(candidateTime > bestTime)) {
				continue;
			}
			
			bestNote = candidate;
			bestTime = candidateTime;
		}
		
		return bestNote;
	}
}
