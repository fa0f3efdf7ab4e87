/*
 * Draws a circular loupe over the score editor: a shifted copy of the render view's cached bitmap
 * puts the touched point at the center, a gray crosshair and outline sit on top, and during note
 * editing ledger lines show a pitch beyond the staff. setPointToMagnify computes the offset and
 * stores the score hit test in pointData, which onDraw reads. The context must be an EditActivity,
 * and notationView must be set before the first point arrives.
 */
package com.fensanex.NotationPad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.fensanex.NotationPad.beam.Score;

import java.util.ArrayList;

public class MagnifyView extends View {

   
   public EditActivity editActivity;
   
   public ScoreView notationView;
   
   /**
    * Static, so all instances share the radius of the most recently constructed view: 80 times
    * EditActivity.scaleFactor; the view is a square twice that wide.
    */
   public static float radius;
   public ArrayList pointData = new ArrayList();

   /**
    * Starts at (-1, -1) so the first real point compares unequal and triggers an update.
    */
   private PointF magnifyPoint = new PointF(-1, -1);
   private float offsetX, offsetY;
   public static float zoom = 0.9f;

   public MagnifyView(Context context) {
      super(context);
      
      radius = 80 * EditActivity.scaleFactor;
      
      editActivity = (EditActivity)context;
      
      this.setLayoutParams(new ViewGroup.LayoutParams(((int)radius) * 2, ((int)radius) * 2));
   }
   
   public void setPointToMagnify(PointF magnifyPoint) {
       
       PointF oldPoint = this.magnifyPoint;
       this.magnifyPoint = magnifyPoint;
       
       // Callers should pass a new PointF each time: the stored object is the one compared, so
       // resubmitting it after changing it compares equal and skips the update.
       if (!oldPoint.equals(this.magnifyPoint)) {
           // Converts the point out of the score view's zoom into this view's zoom, then shifts it
           // by radius so it lands at the center. Example: x 200, notationView.zoom 2, zoom 0.9
           // and radius 80 give -90 + 80 = -10, so bitmap x 90 is drawn at 80.
           offsetX = - this.magnifyPoint.x / this.notationView.zoom * zoom + radius;
           offsetY = - this.magnifyPoint.y / this.notationView.zoom * zoom + radius;

           if (editActivity.noteEditing) {
               PointF newPoint = editActivity.score.toScoreSpace(this.magnifyPoint);
               
               // onDraw reads this list by position: index 1 holds the measure, 2 the staff index
               // and 3 the point in staff space.
               pointData = editActivity.score.hitTest(newPoint);
           }
           
           this.invalidate();
       }
   }
  
   
   

   @Override protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      if (editActivity.renderView.cachedBitmap != null) {
         
         Path path = new Path();
         // The clip is one pixel wider than the outline circle drawn last, so the 1-pixel border
         // is not cut off.
         path.addCircle(radius, radius, radius + 1, Path.Direction.CW);
         canvas.clipPath(path);
         
         canvas.drawBitmap(editActivity.renderView.cachedBitmap, offsetX, offsetY, null);
                     
      }
      
      PointF origin =
            new PointF(radius, radius);

      if (editActivity.noteEditing) {
          
          Score measure = (Score)pointData.get(1);
          if (measure != null) {
              
              Integer staffIndex = (Integer)pointData.get(2);
              PointF staffPoint = (PointF)pointData.get(3);
              // This is the hit point's distance below the staff's top line in score units; the
              // five lines span 0 to 4 staff spaces.
              float offset = staffPoint.y - editActivity.score.staffY.get(staffIndex);
              
              float newOffsetY =
                      -offset * zoom + origin.y;
              
              // ledger lines below the staff
              if (offset >= 5 * Score.staffSpace) {
                      float ylines = offset - 4 * Score.staffSpace;
                      
                      // Counts the ledger lines below the bottom line, capped at 10. Example: an
                      // offset of 6.5 spaces leaves 2.5, so lines are drawn 5 and 6 spaces below
                      // the top line. Offsets between -1 and 5 spaces draw none.
                      int lineNum = (int)((ylines) / Score.staffSpace);

                      Path path = new Path();
                      for (int i = 0; i < Math.min(lineNum,  10); i++)
                          {
                          float y = newOffsetY + (i + 5) * Score.staffSpace * zoom;
                          path.moveTo(origin.x - 16 * EditActivity.scaleFactor, y);
                          path.lineTo(origin.x + 16 * EditActivity.scaleFactor, y);
                          }
                      Paint paint = new Paint();
                      paint.setStrokeWidth(1);
                      paint.setStyle(Paint.Style.STROKE);
                      paint.setColor(0xFF000000);
                      paint.setAntiAlias(true);
       	    	            	    	    
                      canvas.drawPath(path, paint);
              // ledger lines above the staff
              } else if (offset <= - Score.staffSpace) {

            	  float ylines = - offset;
                  
                  // Example: an offset of -2.3 spaces gives 2 lines, drawn 1 and 2 spaces above
                  // the top line.
                  int lineNum = (int)((ylines) / Score.staffSpace);

                  Path path = new Path();
                  for (int i = 0; i < Math.min(lineNum,  10); i++)
                      {
                      float y = newOffsetY + (- 1 - i) * Score.staffSpace * zoom;
                      path.moveTo(origin.x - 16 * EditActivity.scaleFactor, y);
                      path.lineTo(origin.x + 16 * EditActivity.scaleFactor, y);
                      }
                  Paint paint = new Paint();
                  paint.setStrokeWidth(1);
                  paint.setStyle(Paint.Style.STROKE);
                  paint.setColor(0xFF000000);
                  paint.setAntiAlias(true);
   	    	            	    	    
                  canvas.drawPath(path, paint);
            	  
              }
      	}
      }

      
      Path path = new Path();
      path.moveTo(
    		  origin.x - 10 * EditActivity.scaleFactor ,
    		  origin.y);
      path.lineTo(
    		  origin.x + 10 * EditActivity.scaleFactor,
    		  origin.y);
      path.moveTo(
    		  origin.x,
    		  origin.y - 10 * EditActivity.scaleFactor);
      path.lineTo(
    		  origin.x,
    		  origin.y + 10 * EditActivity.scaleFactor);
   
	  Paint paint = new Paint();
	  paint.setStyle(Paint.Style.STROKE);
	  paint.setStrokeWidth(1);
	  paint.setColor(0xFFAAAAAA);
	  paint.setAntiAlias(true);
	    
      canvas.drawPath(path, paint);
      
      canvas.drawCircle(radius, radius, radius, paint);
  }


    /**
     * Returns the frame size for the current staff count, scaled by the loupe zoom; staffCount
     * must be at least 1 and within ScoreView.frameSizes.
     */
    public Point getInnerViewFrame() {
        
        // Set extent of frame
        return new Point(
            (int) (ScoreView.frameSizes[editActivity.score
                    .staffCount - 1].x * zoom),
            (int) (ScoreView.frameSizes[editActivity.score
                    .staffCount - 1].y * zoom));
        
    }
}
