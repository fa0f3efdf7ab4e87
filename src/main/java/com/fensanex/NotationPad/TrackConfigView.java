package com.fensanex.NotationPad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.fensanex.NotationPad.mark.AccidentalSymbol;
import com.fensanex.NotationPad.mark.AccentTrackConfig;
import com.fensanex.NotationPad.mark.Blank;
import com.fensanex.NotationPad.mark.Mark;
import com.fensanex.NotationPad.beam.Score;

/**
 * Preview of a staff's setting: a five-line staff, the clef at the left, and the key's sharps or
 * flats.
 */
public class TrackConfigView extends android.view.View {

	/**
	 * The key: the number of sharps if positive, of flats if negative. Its magnitude indexes the
	 * InnerView offset rows, and must not exceed their length.
	 */
	int key;
	Mark clef;
		
	public TrackConfigView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		
		canvas.save();
		// Draws at one third of the editor scale. For example, scaleFactor 3 gives 1:1.
		canvas.scale(EditActivity.scaleFactor / 3, EditActivity.scaleFactor / 3);
		// Centres the staff, four spaces tall, in a 150-unit band. For example, staffSpace 20
		// gives (150-80)/2 = 35.
		canvas.translate(40, (150 - Score.staffSpace * 4) / 2);
		
		if (clef != null) {
			paint.setStyle(Paint.Style.FILL);
			clef.draw(canvas, new PointF(Score.staffSpace, 0), paint);
		}
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		for (int i = 0; i < 5; i++)
		    canvas.drawLine(0, i * Score.staffSpace, 220, i * Score.staffSpace, paint);
				
		// Drawn after the staff lines so the glyphs sit on top of them.
		if (clef != null)
			drawKeySignature(canvas, new PointF(60, 0), paint);
	}
	
	public void drawKeySignature(Canvas canvas, android.graphics.PointF offset,
		        Paint paint){
	    if (key == 0)
	      return;

		// The offset row depends on the clef type: 0 Blank, 1 AccidentalSymbol, 2
		// AccentTrackConfig. Any other type draws no glyphs.
		int[] offsets;
		if (clef instanceof Blank) {
			if (key > 0)
				offsets = InnerView.upOffsets[0];
			else
				offsets = InnerView.downOffsets[0];
		} else if (clef instanceof AccidentalSymbol) {
			if (key > 0)
				offsets = InnerView.upOffsets[1];
			else
				offsets = InnerView.downOffsets[1];
		} else if (clef instanceof AccentTrackConfig) {
			if (key > 0)
				offsets = InnerView.upOffsets[2];
			else
				offsets = InnerView.downOffsets[2];
		} else return;

	    if (key > 0) {

	      float x = offset.x;
	      // Each sharp is placed 18 units right of the previous one. Flats are spaced 16 apart.
	      for (int i = 0; i < key; i++, x += 18) {

            canvas.save();
            // Offsets count half staff spaces from 1 at the top line. For example, offset 3 with
            // staffSpace 20 lies 20 below the top, before the -17 lift.
            canvas.translate(x, offset.y + (offsets[i] - 1) * Score.staffSpace / 2 - 17);

            canvas.save();
            canvas.translate(18, 18);

            // doubleFlag
            Path newPath = new Path();

            newPath.moveTo(0, 0);
            newPath.lineTo(16, -6);
            newPath.lineTo(16, 0);
            newPath.lineTo(0, 6);
            newPath.close();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(newPath, paint);
            
            // The second copy of the shape is 16 units below the first.
            canvas.translate(0, 16);
            canvas.drawPath(newPath, paint);
            
            // Drops the (18, 18) shift so the lines are placed from the sharp's origin. Every save
            // here needs its restore.
            canvas.restore();
            
	        canvas.translate(22, 6);

	        // drawLine
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            
            canvas.drawLine(0, 0, 0, 42, paint);
            canvas.translate(8, -2);
            canvas.drawLine(0, 0, 0, 42, paint);
	        
	        canvas.restore();

	        
	      }

	    } else {

	      float x = offset.x;
	      
	      for (int i = 0; i < Math.abs(key); i++, x += 16) {

	            canvas.save();
	            canvas.translate(18 + x, offset.y + (offsets[i] - 1) * Score.staffSpace / 2 - 20);

	            paint.setStyle(Paint.Style.STROKE);
	            paint.setStrokeWidth(2);
	            canvas.drawLine(0, 0, 0, 39, paint);

	            canvas.translate(0, 21);

	            Path newPath = new Path();
	            newPath.moveTo(-1, 0);
	            newPath.cubicTo(19, -11,       16, 10,   -1, 19);    // endPoint1
	            newPath.lineTo(-1, 17);
	            newPath.cubicTo(13.6f,          8,       8,        -6,      -1, 3);      //endPoint2
	            newPath.close();
	            paint.setStyle(Paint.Style.FILL);
	            canvas.drawPath(newPath, paint);

	          
	            canvas.restore();
	        } 

	      }

	    }
	

}
