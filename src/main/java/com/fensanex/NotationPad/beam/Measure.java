/*
 * Holds one staff's chords for a single bar and measures time in the bar's beats by summing each
 * chord's getActualDuration in order. fromJson links tied chords to the chord before them,
 * reaching into the previous bar for a first chord, and gathers beamed chords in the static
 * pendingBeam until a closing marker. The duration queries find offsets, chords around a point,
 * and notes on the same line; fillWithRests and trimTo pad or cut the bar against
 * staff.measure.beats.
 */
package com.fensanex.NotationPad.beam;

import com.fensanex.NotationPad.notes.EighthRest;
import com.fensanex.NotationPad.notes.EighthRestGlyph;
import com.fensanex.NotationPad.notes.HalfRest;
import com.fensanex.NotationPad.notes.OneTwentyEighthRestGlyph;
import com.fensanex.NotationPad.notes.QuarterRestGlyph;
import com.fensanex.NotationPad.notes.RestNote;
import com.fensanex.NotationPad.notes.RestNote16th;
import com.fensanex.NotationPad.notes.RestNote64th;
import com.fensanex.NotationPad.tie.Beam;
import com.fensanex.NotationPad.tie.TieGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A run of chords on one staff, with durations summed in the units of its bar's beats.
 */
public class Measure implements Cloneable
{
	public ArrayList< Note > chords;

	public Placement placement = Placement.DEFAULT;

	// The staff this measure belongs to
	public BeamGroup staff;

	/**
	 * Shared by every Measure; it holds the chords of a beam whose closing marker has not been
	 * read yet, and fromJson empties it after each measure's last chord so a beam never spans
	 * bars.
	 */
	public static ArrayList< Note > pendingBeam = new ArrayList< Note >();

	public Measure( BeamGroup staff, Placement placement )
	{
		chords = new ArrayList< Note >();
		this.staff = staff;
		setPlacement( placement );
	}

	/**
	 * Clones this measure, then gives the copy its own list of chords made by Note.copy with the
	 * copy as owner. The catch is never reached because the class implements Cloneable.
	 */
	public Measure copyFor( BeamGroup staff, Placement placement )
	{
		Measure m = null;
		try
		{
			m = (Measure) this.clone();
			m.staff = staff;
			m.setPlacement( placement );
			m.chords = new ArrayList< Note >();
			for( Note n : chords ) m.chords.add( n.copy( staff.measure, m ) );
		}
		catch( CloneNotSupportedException e ) {}
		return m;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Note.fromJson returns the chord with a tie marker at index 1 and a beam marker at index 2. A
	 * JSONException stops parsing and returns the chords read so far.
	 */
	public static Measure fromJson( BeamGroup staff, Placement placement, JSONObject json )
	{
		Measure measure = new Measure( staff, placement );
		try
		{
			measure.placement = Placement.fromValue( json.getInt( "type" ) );
			JSONArray json_chords = json.getJSONArray( "chords" );
			int l = json_chords.length();
			for( int a = 0; a < l; ++a )
			{
				ArrayList< Object > tmp = Note.fromJson( staff.measure, measure, json_chords.getJSONObject( a ) );
				Note note = (Note) tmp.get( 0 );

				// Handle Ties
				Integer tie_type = (Integer) tmp.get( 1 );
				// Markers 2 and 3 tie this chord to the one before it; for a first chord, that is
				// the last chord of the last bar in piece.measures, indexed by the current sizes
				// of staff.measure.staffs and staff.tracks.
				if( tie_type != null &&
					( tie_type == 2 || tie_type == 3 ) )
				{
					Note pmn = null;
					if( measure.chords.isEmpty() )
					{
						if( !staff.measure.piece.measures.isEmpty() )
						{
							Measure pm = staff.measure.piece.measures.get( staff.measure.piece.measures.size() - 1 ).staffs.get( staff.measure.staffs.size() ).tracks.get( staff.tracks.size() );
							ArrayList< Note > pml = pm.chords;
							if( !pml.isEmpty() )
							{
								pmn = pml.get( pml.size() - 1 );
							}
						}
					}
					else if( !measure.chords.isEmpty() )
					{
						pmn = measure.chords.get( measure.chords.size() - 1 );
					}
					if( pmn != null )
					{
						// ties slot 1 holds a chord's outgoing tie and slot 0 its incoming one; an
						// incoming tie already on pmn is kept.
						TieGroup tie = new TieGroup( pmn, note );
						if( pmn.ties == null ) pmn.ties = new TieGroup[] { null, tie };
						else pmn.ties[ 1 ] = tie;
						note.ties = new TieGroup[] { tie, null };
					}
				}

				// Handle Beams
				Integer beam_type = (Integer) tmp.get( 2 );
				// Markers 1 and 2 add the chord to the open beam; marker 3 closes it, giving a
				// copy of the list to a new Beam stored in each chord's tuplet field.
				if( beam_type != null )
				{
					if( beam_type == 1 )
					{
						pendingBeam.add( note );
					}
					else if( beam_type == 2 )
					{
						pendingBeam.add( note );
					}
					else if( beam_type == 3 )
					{
						pendingBeam.add( note );
						Beam beam = new Beam( new ArrayList< Note >( pendingBeam ) );
						for( Note p : pendingBeam ) p.tuplet = beam;
						pendingBeam.clear();
					}
				}

				measure.chords.add( note );
			}
			pendingBeam.clear();
		}
		catch( JSONException e ) {}
		return measure;
	}

	public JSONObject toJson()
	{
		JSONObject measure = new JSONObject();
		try
		{
			measure.put( "type", placement.getValue() );
			int l = chords.size();
			JSONArray json_chords = new JSONArray();
			for( int a = 0; a < l; ++a )
			{
				json_chords.put( a, chords.get( a ).toJson() );
			}
			measure.put( "chords", json_chords );
		}
		catch( JSONException e ) {}
		return measure;
	}

	/**
	 * Each existing chord's stem is turned and its end recomputed; UPPER maps to up, LOWER to
	 * down, anything else to the default.
	 */
	public void setPlacement( Placement placement )
	{
		this.placement = placement;
		Direction dir;
		switch( placement )
		{
		case DEFAULT: default:
			dir = Direction.DEFAULT;
			break;
		case UPPER:
			dir = Direction.UP;
			break;
		case LOWER:
			dir = Direction.DOWN;
			break;
		}
		for( Note n : chords )
		{
			n.applyStemDirection( dir );
			n.updateStemEnd();
		}
	}

	/**
	 * Uses >=, so an overfilled bar also counts as full.
	 */
	public boolean isFull()
	{
		double dl = 0.0f;
		for( Note chord : chords )
		{
			dl += chord.getActualDuration();
		}
		return dl >= staff.measure.beats;
	}

	/**
	 * Matches by identity; returns null if the chord is not here. Durations 1, 1, 2 give the third
	 * chord offset 2.
	 */
	public Double offsetOf( Note note )
	{
		double o = 0.0f;
		for( Note chord : chords )
		{
			if( chord == note ) return o;
			o += chord.getActualDuration();
		}
		return null;
	}

	/**
	 * Keeps chords starting at or before the time: with three 1-beat chords and time 1, the first
	 * two.
	 */
	public ArrayList< Note > chordsUpTo( double duration )
	{
		ArrayList< Note > rt = new ArrayList< Note >();
		double dl = 0;
		for( Note chord : chords )
		{
			if( dl > duration ) break;
			rt.add( chord );
			dl += chord.getActualDuration();
		}
		return rt;
	}

	/**
	 * Excludes a chord starting exactly at the time, so the same example returns only the first
	 * chord.
	 */
	public ArrayList< Note > chordsBefore( double duration )
	{
		ArrayList< Note > rt = new ArrayList< Note >();
		double dl = 0;
		for( Note chord : chords )
		{
			if( dl >= duration ) break;
			rt.add( chord );
			dl += chord.getActualDuration();
		}
		return rt;
	}

	/**
	 * Returns the last note at the same y, other than the given one, among non-rest chords from
	 * chordsUpTo, or null.
	 */
	public com.fensanex.NotationPad.notes.Note findLastElement( com.fensanex.NotationPad.notes.Note note, double duration )
	{
		ArrayList< Note > chords = chordsUpTo( duration );
		com.fensanex.NotationPad.notes.Note lastmn = null;
		for( Note chord : chords )
		{
			if( chord.isRest ) continue;
			for( com.fensanex.NotationPad.notes.Note n : chord.notes )
				if( n.y == note.y && n != note ) lastmn = n;
		}
		return lastmn;
	}

	public com.fensanex.NotationPad.notes.Note findLastElementBefore( com.fensanex.NotationPad.notes.Note note, double duration )
	{
		ArrayList< Note > chords = chordsBefore( duration );
		com.fensanex.NotationPad.notes.Note lastmn = null;
		for( Note chord : chords )
		{
			if( chord.isRest ) continue;
			for( com.fensanex.NotationPad.notes.Note n : chord.notes )
				if( n.y == note.y && n != note ) lastmn = n;
		}
		return lastmn;
	}

	/**
	 * Chords starting at or after the time: with three 1-beat chords and time 1, the last two.
	 */
	public ArrayList< Note > chordsFrom( double duration )
	{
		ArrayList< Note > rt = new ArrayList< Note >();
		double dl = 0;
		for( Note chord : chords )
		{
			if( dl >= duration ) rt.add( chord );
			dl += chord.getActualDuration();
		}
		return rt;
	}

	/**
	 * The labelled break leaves both loops at the first match.
	 */
	public com.fensanex.NotationPad.notes.Note findFirstElementFrom( com.fensanex.NotationPad.notes.Note note, double duration )
	{
		ArrayList< Note > chords = chordsFrom( duration );
		com.fensanex.NotationPad.notes.Note lastmn = null;
		lastmn:
			for( Note chord : chords )
			{
				if( chord.isRest ) continue;
				for( com.fensanex.NotationPad.notes.Note n : chord.notes ) if( n.y == note.y && n != note ) { lastmn = n; break lastmn; }
			}
		return lastmn;
	}

	public double remainingDuration()
	{
		double dl = 0;
		for( Note chord : chords ) dl += chord.getActualDuration();
		return staff.measure.beats - dl;
	}

	public void fillWithRests()
	{
		// An empty bar is left empty, and a full or overfilled bar gets nothing.
		if( chords.isEmpty() ) return;
		double d = staff.measure.beats;
		for( Note chord : chords ) d -= chord.getActualDuration();
		// Rescales remaining beats to a beatType of 4: beatType 8 with 3 beats left gives 1.5.
		d = 4.0 / staff.measure.beatType * (float) d;
		if( d <= 0 ) return;

		// Unlink Ties
		TieGroup[] nt = chords.get( chords.size() - 1 ).ties;
		if( nt != null )
		{
			TieGroup tie = nt[ 1 ];
			if( tie != null )
			{
				tie.startChord.ties[ 1 ] = null;
				if( tie.startChord.ties[ 0 ] == null ) tie.startChord.ties = null;

				tie.endChord.ties[ 0 ] = null;
				if( tie.endChord.ties[ 1 ] == null ) tie.endChord.ties = null;

				tie.startNotes.clear();
				tie.endNotes.clear();
			}
		}

		// Fill the remaining time with rests, longest first
		double dw = 4.0;
		int n = (int) ( d / dw );
		for( int a = 0; a < n; ++a )
		{
			chords.add( new RestNote( staff.measure, this ) );
		}
		d -= n * dw;

		dw = 2.0;
		n = (int) ( d / dw );
		for( int a = 0; a < n; ++a )
		{
			chords.add( new HalfRest( staff.measure, this ) );
		}
		d -= n * dw;

		dw = 1.0;
		n = (int) ( d / dw );
		for( int a = 0; a < n; ++a )
		{
			chords.add( new QuarterRestGlyph( staff.measure, this ) );
		}
		d -= n * dw;

		dw = 0.5;
		n = (int) ( d / dw );
		for( int a = 0; a < n; ++a )
		{
			chords.add( new EighthRestGlyph( staff.measure, this ) );
		}
		d -= n * dw;

		dw = 0.25;
		n = (int) ( d / dw );
		for( int a = 0; a < n; ++a )
		{
			chords.add( new RestNote16th( staff.measure, this ) );
		}
		d -= n * dw;

		dw = 0.125;
		n = (int) ( d / dw );
		for( int a = 0; a < n; ++a )
		{
			chords.add( new EighthRest( staff.measure, this ) );
		}
		d -= n * dw;

		dw = 0.0625;
		n = (int) ( d / dw );
		for( int a = 0; a < n; ++a )
		{
			chords.add( new RestNote64th( staff.measure, this ) );
		}
		d -= n * dw;

		dw = 0.03125;
		n = (int) ( d / dw );
		for( int a = 0; a < n; ++a )
		{
			chords.add( new OneTwentyEighthRestGlyph( staff.measure, this ) );
		}
	}

	/**
	 * Removes chords from the end, dropping their ties and slurs, until the removed time reaches
	 * duration, then refills with rests; duration is time to remove, not to keep. Chords 2 and 2
	 * in a 4/4 bar with duration 1 lose the last chord and gain rests for 2.0.
	 */
	public void trimTo( double duration )
	{
		double dl = 0;
		while( !chords.isEmpty() )
		{
			int size = chords.size() - 1;
			Note chord = chords.get( size );
			chords.remove( size );
			chord.removeTies();
			chord.removeSlurs();
			if( chord.tuplet == null ) dl += chord.getActualDuration();
			else
			{
				// A tuplet chord takes the two chords before it along
				dl += chord.getDuration() * 2.0f;

				// The three chords count as twice the last one's getDuration; at least two chords
				// must precede it.
				size = chords.size() - 1;
				chord = chords.get( size );
				chords.remove( size );
				chord.removeTies();
				chord.removeSlurs();

				size = chords.size() - 1;
				chord = chords.get( size );
				chords.remove( size );
				chord.removeTies();
				chord.removeSlurs();
			}
			if( dl >= duration ) break;
		}
		fillWithRests();
	}
}
