/*
 * Base type for staff marks. fromJson picks one of three subclasses from the integer "type". The
 * base toJson returns an empty object and the base draw does nothing, so output comes from
 * subclasses. drawLetter is a shared helper that draws a single letter relative to the staff.
 */
package com.fensanex.NotationPad.mark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.fensanex.NotationPad.beam.Score;

import org.json.JSONException;
import org.json.JSONObject;

public class Mark {
    public static Mark fromJson(JSONObject json) {
        try {
            int intValue = json.getInt("type");
            // Types 1 to 3 map to the three kinds below. Any other number, and a missing or
            // non-integer "type", falls back to Blank, so the result is never null.
            switch (intValue) {
                case 1:
                    return new Blank();
                case 2:
                    return new AccentTrackConfig();
                case 3:
                    return new AccidentalSymbol();
                default:
                    return new Blank();
            }
        } catch (JSONException e) {
        }
        return new Blank();
    }

    public JSONObject toJson() {
        return new JSONObject();
    }

    public void draw(Canvas canvas, PointF pf, Paint paint) {
    }

    /**
     * Draws a clef's letter in a serif face, centred on the staff line it names (counted from 0
     * at the top line), at the staff's top-left corner pf.
     */
    static void drawLetter(Canvas canvas, PointF pf, Paint paint, String letter, int line) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(3 * Score.staffSpace);
        canvas.drawText(letter, pf.x, pf.y + (line + 1.05f) * Score.staffSpace, paint);
    }
}
