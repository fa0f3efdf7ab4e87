package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.data.NoteType;

import org.json.JSONException;
import org.json.JSONObject;

public class Diminuendo extends Hairpin
{
	public Diminuendo( Score2 part, float line,
					   float y, int firstx,
					   int lastx, int handle_moved )
	{
		super( part, line, y, firstx, lastx, handle_moved );
	}

	public Diminuendo( float line, float y, int firstx, int lastx, int handle_moved )
	{
		super( line, y, firstx, lastx, handle_moved );
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		try
		{
			// Replaces any type set by Hairpin with the diminuendo code.
			json.put( "type", NoteType.Dim.getCode() );
		}
		catch( JSONException e ) {}
		return json;
	}

	@Override
	public void draw( Canvas canvas, float handle_move, float x, Paint paint )
	{
		// Same path as Crescendo, but the parameter names are swapped, so the point is at the
		// second argument and the opening at the first; both mirror each other for the same call.
		paint.setStyle( Paint.Style.STROKE );
		paint.setStrokeWidth( 1.5f );
		Path path = new Path();
		path.moveTo( handle_move, -20 );
		path.lineTo( x, -15 );
		path.lineTo( handle_move, -10 );
		canvas.drawPath( path, paint );
	}
}
