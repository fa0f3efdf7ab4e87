package com.fensanex.NotationPad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.notes.QuarterNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    static EditActivity open() {
        EditActivity editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG0 origin=" + editor.score.measures.get(0).origin + " iv=" + editor.scoreViews.get(0).innerView.getWidth()+"x"+editor.scoreViews.get(0).innerView.getHeight() + " ready=" + EditActivity.isReady + " bmp=" + editor.scoreViews.get(0).innerView.cachedBitmap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("DBG1 origin=" + editor.score.measures.get(0).origin + " iv=" + editor.scoreViews.get(0).innerView.getWidth()+"x"+editor.scoreViews.get(0).innerView.getHeight() + " ready=" + EditActivity.isReady + " bmp=" + editor.scoreViews.get(0).innerView.cachedBitmap);
        return editor;
    }

    /** Presses, holds and lifts the finger on the current page at a point of the score. */
    static void hold(EditActivity editor, float x, float y) {
        ScoreView page = editor.scoreViews.get(editor.currentPage);
        float rawX = x * page.zoom + page.innerView.getX();
        float rawY = y * page.zoom + page.innerView.getY() + EditActivity.topOffset + 25 * EditActivity.density;
        long time = SystemClock.uptimeMillis();
        page.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rawX, rawY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        time = SystemClock.uptimeMillis();
        page.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, rawX, rawY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A point on staff line (0 top to 4 bottom) or space of a bar's first staff, past its start. */
    static void holdOnBar(EditActivity editor, int bar, float x, float line) {
        Score measure = editor.score.measures.get(bar);
        hold(editor, measure.origin.x + measure.baseSpacing + x, measure.origin.y + editor.score.staffY.get(0) + line * Score.staffSpace);
    }

    @Test
    public void holdEntersANote() {
        EditActivity editor = open();
        holdOnBar(editor, 0, 5, 2);
        System.out.println("DBG touch=" + editor.touchStart + " origin=" + editor.score.measures.get(0).origin + " zoom=" + editor.scoreViews.get(0).zoom + " top=" + EditActivity.topOffset + " inner=" + editor.scoreViews.get(0).innerView.getX() + "," + editor.scoreViews.get(0).innerView.getY() + " hit=" + editor.score.hitTest(editor.score.toScoreSpace(editor.touchStart)) + " cat=" + editor.selectedCategory.type + " w=" + editor.mainLayout.getWidth());
        Note chord = editor.score.measures.get(0).staffs.get(0).tracks.get(0).chords.get(0);
        assertEquals(QuarterNote.class, chord.notes.get(0).getClass());
    }
}
