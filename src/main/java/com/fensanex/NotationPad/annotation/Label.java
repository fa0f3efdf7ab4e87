/*
 * Holds a free-text label. It compares and copies the label by its string, saves it under the key
 * "text", and draws it centred below the given point.
 */
package com.fensanex.NotationPad.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Score;

import org.json.JSONException;
import org.json.JSONObject;

public class Label implements Cloneable {
    /**
     * The empty default is always overwritten by the constructor with whatever it is passed.
     */
    public String text = "";

    @Override
    public boolean equals(Object object) {
        // Null is unequal. Otherwise the two texts are compared with String.equals.
        if (object == null) {
            return false;
        }

        return text.equals(((Label) object).text);
    }

    public Label(String text) {
        this.text = text;
    }

    /**
     * Returns a clone that shares the same String. It is null only if clone throws, which the
     * Cloneable interface rules out here.
     */
    public Label copy() {
        Label label = null;
        try {
            return (Label) clone();
        } catch (CloneNotSupportedException e) {
            return label;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static Label fromJson(JSONObject json) {
        // The label stays null when "text" is missing, because the JSONException is swallowed.
        Label label = null;

        try {
            label = new Label(json.getString("text"));
        } catch (JSONException e) {
        }

        return label;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("text", text);
        } catch (JSONException e) {
        }
        return json;
    }

    public void draw(Canvas canvas, float x, float y, Paint paint) {
        // The shared Paint is reset to fill, centred, size 22 and unskewed before each draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(22);
        paint.setTextSkewX(0);

        // Centered on x, with the baseline 7 staff spaces plus 5 px below y. For example,
        // staffSpace 10 puts it 75 below.
        canvas.drawText(text, x, y + (7 * Score.staffSpace) + 5, paint);
    }
}
