/*
 * The clef that saves as type code 1 and draws the letter G through Mark.drawLetter, passing 3 as
 * the last argument. It keeps no fields of its own, so its JSON holds only that code.
 */
package com.fensanex.NotationPad.mark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The treble, G on the second line clef, drawn plainly as the letter of its line.
 */
public class Blank extends Mark {

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 1);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public void draw(Canvas canvas, PointF pf, Paint paint) {
        drawLetter(canvas, pf, paint, "G", 3);
    }
}
