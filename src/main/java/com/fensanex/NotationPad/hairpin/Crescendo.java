package com.fensanex.NotationPad.hairpin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.data.NoteType;

import org.json.JSONException;
import org.json.JSONObject;

public class Crescendo extends Hairpin
{
	public Crescendo( Score2 part, float line,
					  float y, int handle_moved,
					  int firstx, int lastx )
	{
		super( part, line, y, handle_moved, firstx, lastx );
	}

	public Crescendo( float line, float y, int handle_moved, int firstx, int lastx )
	{
		super( line, y, handle_moved, firstx, lastx );
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		try
		{
			// Replaces any type set by Hairpin with the crescendo code.
			json.put( "type", NoteType.Cresc.getCode() );
		}
		catch( JSONException e ) {}
		return json;
	}

	@Override
	public void draw( Canvas canvas, float x, float handle_move, Paint paint )
	{
		// Draws a wedge with its point at x and its opening at handle_move, 10 units tall and
		// centred on y -15.
		paint.setStyle( Paint.Style.STROKE );
		paint.setStrokeWidth( 1.5f );
		Path path = new Path();
		path.moveTo( handle_move, -20 );
		path.lineTo( x, -15 );
		path.lineTo( handle_move, -10 );
		canvas.drawPath( path, paint );
	}
}
