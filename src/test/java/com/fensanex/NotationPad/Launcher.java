/*
 * Draws each screen's decor view into a bitmap after setup and writes it as a PNG, reaching the
 * editor by replaying the intent the new-piece menu item starts.
 */
package com.fensanex.NotationPad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileOutputStream;

/**
 * Starts the app in its host as Android does (its launcher intent, in Robolectric with native
 * graphics) and saves pictures of its start screen and of a new piece in the editor as
 * target/start.png and target/editor.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The action and category match the intent a home screen sends to open the app.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        save(activity.getWindow().getDecorView(), "target/start.png");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // Runs work posted to the main thread so the editor's views are ready before they are
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(editor.getWindow().getDecorView(), "target/editor.png");
    }

    static void save(View view, String path) throws Exception {
        // The size comes from the view, so it must already be laid out; a width or height of zero
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws; the stream is closed even
        // if compress fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
