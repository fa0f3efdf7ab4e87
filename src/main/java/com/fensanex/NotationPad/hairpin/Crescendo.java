/*
 * A hairpin that saves itself under the Cresc type code and draws a wedge opening towards its end,
 * in the coordinates of the canvas it is given.
 */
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
	public Crescendo( Score2 piece, float startX,
					  float endX, int startMeasure,
					  int endMeasure, int staff )
	{
		super( piece, startX, endX, startMeasure, endMeasure, staff );
	}

	public Crescendo( float startScale, float endScale, int startMeasure, int endMeasure, int staff )
	{
		super( startScale, endScale, startMeasure, endMeasure, staff );
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		try
		{
			// put replaces any value already held under "type" in the parent's JSON.
			json.put( "type", NoteType.Cresc.getCode() );
		}
		catch( JSONException e ) {}
		return json;
	}

	@Override
	public void draw( Canvas canvas, float startX, float endX, Paint paint )
	{
		// Draws a wedge with its point at startX and its opening at endX, 10 units tall and
		// centred on y -15.
		paint.setStyle( Paint.Style.STROKE );
		// The style and width stay set on the caller's Paint after drawing.
		paint.setStrokeWidth( 1.5f );
		Path path = new Path();
		path.moveTo( endX, -20 );
		path.lineTo( startX, -15 );
		path.lineTo( endX, -10 );
		canvas.drawPath( path, paint );
	}
}
