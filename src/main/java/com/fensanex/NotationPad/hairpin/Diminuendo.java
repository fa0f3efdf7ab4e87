/*
 * A hairpin that saves itself under the Dim type code and draws a wedge closing towards its end,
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

public class Diminuendo extends Hairpin
{
	public Diminuendo( Score2 piece, float startX,
					   float endX, int startMeasure,
					   int endMeasure, int staff )
	{
		super( piece, startX, endX, startMeasure, endMeasure, staff );
	}

	public Diminuendo( float startScale, float endScale, int startMeasure, int endMeasure, int staff )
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
			json.put( "type", NoteType.Dim.getCode() );
		}
		catch( JSONException e ) {}
		return json;
	}

	@Override
	public void draw( Canvas canvas, float startX, float endX, Paint paint )
	{
		// The mirror of Crescendo's wedge: its opening is at startX and its point at endX.
		paint.setStyle( Paint.Style.STROKE );
		// The style and width stay set on the caller's Paint after drawing.
		paint.setStrokeWidth( 1.5f );
		Path path = new Path();
		path.moveTo( startX, -20 );
		path.lineTo( endX, -15 );
		path.lineTo( startX, -10 );
		canvas.drawPath( path, paint );
	}
}
