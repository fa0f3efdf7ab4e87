/*
 * Fills a small triangle at the height of the last note entry, then fills a tall shape just left
 * of it. The shape is scaled to 0.48 and clipped to the span of the note entries plus one staff
 * space. draw sets up the translation, clip and scale and then calls the static drawClef. drawClef
 * builds the shape in its own unscaled units and fills it under whatever transform the canvas
 * holds. A single save and restore undoes the translation, clip and scale together.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.fensanex.NotationPad.beam.Direction;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.beam.Note;

public class Clef extends Symbol {

    public Clef(Note note) {
        super(note);
    }

    @Override
    public void draw(Canvas g, float y, Paint paint) {
        g.save();
        // When the note has adjacent notes and its stem points down, everything shifts one staff
        // space further left.
        float t = note.hasAdjacentNotes() && note.stemDirection == Direction.DOWN ? Score.staffSpace : 0;
        g.translate(note.xOffset - 4 - t, y);
        float line_pos = note.notes.get(note.notes.size() - 1).y;

        // The triangle points upward; it is 9 units wide and 15 tall, with its base on line_pos.
        Path triangle = new Path();
        triangle.moveTo(-3, line_pos - 15);
        triangle.lineTo(-7.5f, line_pos);
        triangle.lineTo(1.5f, line_pos);
        triangle.close();
        paint.setStyle(Style.FILL);
        g.drawPath(triangle, paint);

        // This translate adds to the first one, so the shape's origin lies 9 units further left,
        // at line_pos.
        g.translate(-9, line_pos);
        // The clip is set before the scale, so its bounds are in unscaled units: 30 wide, and as
        // tall as the gap from the last entry to the first plus one staff space. With entries at 0
        // and 40 and a staff space of 10, that is 50 units. The scaled shape is about 208 tall, so
        // only its top 50 shows.
        g.clipRect(-2, 0, 28, note.notes.get(0).y - note.notes.get(note.notes.size() - 1).y + Score.staffSpace);
        g.scale(0.48f, 0.48f);
        drawClef(g, paint);
        g.restore();
    }

    /**
     * Builds a closed outline about 24.5 wide and 434 tall. The right edge descends in repeated
     * pairs of cubic curves, each pair 36 units tall, down to about 432.5. The left edge then
     * climbs back to the top in matching segments. The result is filled as is, so callers must set
     * the transform first.
     */
    public static void drawClef(Canvas g, Paint paint) {
        Path clef = new Path();
        clef.moveTo(24.5f, 11.5f);
        clef.cubicTo(19.62f, 16.05f, 14.36f, 20.42f, 9.5f, 25);
        clef.cubicTo(10.04f, 37.04f, 23.76f, 36.28f, 24.5f, 47.5f);
        clef.cubicTo(19.62f, 52.05f, 14.36f, 56.42f, 9.5f, 61);
        clef.cubicTo(10.04f, 73.04f, 23.76f, 72.28f, 24.5f, 83.5f);
        clef.cubicTo(19.62f, 88.05f, 14.36f, 92.42f, 9.5f, 97);
        clef.cubicTo(10.04f, 109.04f, 23.76f, 108.28f, 24.5f, 119.5f);
        clef.cubicTo(19.62f, 124.05f, 14.36f, 128.42f, 9.5f, 133);
        clef.cubicTo(10.04f, 145.04f, 23.76f, 144.28f, 24.5f, 155.50f);
        clef.cubicTo(19.62f, 160.05f, 14.36f, 164.42f, 9.5f, 169);
        clef.cubicTo(10.04f, 181.04f, 23.76f, 180.28f, 24.5f, 191.5f);
        clef.cubicTo(19.62f, 196.05f, 14.36f, 200.42f, 9.5f, 205);
        // Near 216 the descent takes two curves instead of one, meeting the left edge's extra
        // point at 217.92.
        clef.cubicTo(9.61f, 210.44f, 13.02f, 213.82f, 15.99f, 216.49f);
        clef.cubicTo(20.33f, 218.05f, 24.36f, 222.67f, 24.5f, 227.5f);
        clef.cubicTo(19.62f, 232.05f, 14.36f, 236.42f, 9.5f, 241);
        clef.cubicTo(10.04f, 253.04f, 23.76f, 252.28f, 24.5f, 263.5f);
        clef.cubicTo(19.62f, 268.05f, 14.36f, 272.42f, 9.5f, 277);
        clef.cubicTo(10.04f, 289.04f, 23.76f, 288.28f, 24.5f, 299.50f);
        clef.cubicTo(19.62f, 304.05f, 14.36f, 308.42f, 9.5f, 313);
        clef.cubicTo(10.04f, 325.04f, 23.76f, 324.28f, 24.5f, 335.5f);
        clef.cubicTo(19.62f, 340.05f, 14.36f, 344.42f, 9.5f, 349);
        clef.cubicTo(10.04f, 361.04f, 23.76f, 360.28f, 24.5f, 371.5f);
        clef.cubicTo(19.62f, 376.05f, 14.36f, 380.42f, 9.5f, 385);
        clef.cubicTo(10.04f, 397.04f, 23.76f, 396.28f, 24.5f, 407.5f);
        clef.cubicTo(19.62f, 412.05f, 14.36f, 416.42f, 9.5f, 421);
        clef.cubicTo(9.61f, 426.45f, 13.03f, 429.83f, 16, 432.50f);
        clef.lineTo(15.5f, 434);
        clef.lineTo(14.0f, 434);
        clef.cubicTo(10.07f, 428.15f, 0.72f, 425.13f, 0, 416.5f);
        clef.cubicTo(3.04f, 413.73f, 15.46f, 404.38f, 16, 401);
        clef.cubicTo(14.8f, 399.84f, 14.52f, 398.4f, 13.5f, 397);
        clef.cubicTo(9.53f, 391.54f, 0.71f, 389.01f, 0, 380.5f);
        clef.cubicTo(3.04f, 377.73f, 15.46f, 368.38f, 16, 365);
        clef.cubicTo(14.8f, 363.84f, 14.52f, 362.4f, 13.5f, 361);
        clef.cubicTo(9.53f, 355.54f, 0.71f, 353.01f, 0, 344.5f);
        clef.cubicTo(3.04f, 341.73f, 15.46f, 332.38f, 16, 329);
        clef.cubicTo(14.8f, 327.84f, 14.52f, 326.4f, 13.5f, 325);
        clef.cubicTo(9.53f, 319.54f, 0.71f, 317.01f, 0, 308.5f);
        clef.cubicTo(3.04f, 305.73f, 15.46f, 296.38f, 16, 293);
        clef.cubicTo(14.8f, 291.84f, 14.52f, 290.4f, 13.5f, 289);
        clef.cubicTo(9.53f, 283.54f, 0.71f, 281.01f, 0, 272.5f);
        clef.cubicTo(3.04f, 269.73f, 15.46f, 260.38f, 16, 257);
        clef.cubicTo(14.8f, 255.84f, 14.52f, 254.4f, 13.5f, 253);
        clef.cubicTo(9.53f, 247.54f, 0.71f, 245.01f, 0, 236.5f);
        clef.cubicTo(3.04f, 233.73f, 15.46f, 224.38f, 16, 221);
        clef.cubicTo(15.01f, 220.11f, 14.21f, 219.1f, 13.95f, 217.92f);
        clef.lineTo(13.95f, 217.92f);
        clef.cubicTo(9.99f, 212.12f, 0.72f, 209.09f, 0, 200.50f);
        clef.cubicTo(3.04f, 197.73f, 15.46f, 188.38f, 16, 185);
        clef.cubicTo(14.8f, 183.84f, 14.52f, 182.4f, 13.5f, 181);
        clef.cubicTo(9.53f, 175.54f, 0.71f, 173.01f, 0, 164.5f);
        clef.cubicTo(3.04f, 161.73f, 15.46f, 152.38f, 16, 149);
        clef.cubicTo(14.8f, 147.84f, 14.52f, 146.4f, 13.5f, 145);
        clef.cubicTo(9.53f, 139.54f, 0.71f, 137.01f, 0, 128.5f);
        clef.cubicTo(3.04f, 125.73f, 15.46f, 116.38f, 16, 113);
        clef.cubicTo(14.8f, 111.84f, 14.52f, 110.4f, 13.5f, 109);
        clef.cubicTo(9.53f, 103.54f, 0.71f, 101.01f, 0, 92.5f);
        clef.cubicTo(3.04f, 89.73f, 15.46f, 80.38f, 16, 77);
        clef.cubicTo(14.8f, 75.84f, 14.52f, 74.4f, 13.5f, 73);
        clef.cubicTo(9.53f, 67.54f, 0.71f, 65.01f, 0, 56.5f);
        clef.cubicTo(3.04f, 53.73f, 15.46f, 44.38f, 16, 41);
        clef.cubicTo(14.8f, 39.84f, 14.52f, 38.4f, 13.5f, 37);
        clef.cubicTo(9.53f, 31.54f, 0.71f, 29.01f, 0, 20.5f);
        clef.cubicTo(3.04f, 17.73f, 15.46f, 8.38f, 16, 5);
        clef.cubicTo(14.52f, 3.68f, 13.48f, 2.06f, 13.98f, 0.07f);
        clef.lineTo(14, 0);
        clef.cubicTo(19.02f, 0.65f, 24.34f, 5.94f, 24.5f, 11.5f);
        clef.close();
        // drawClef sets fill style itself, so it does not rely on the style left on the paint by
        // the caller.
        paint.setStyle(Style.FILL);
        g.drawPath(clef, paint);
    }
}
