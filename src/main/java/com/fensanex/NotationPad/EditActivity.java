package com.fensanex.NotationPad;

import android.support.v7.app.AppCompatActivity;

/**
 * The editor.
 */
public class EditActivity extends AppCompatActivity {

    /** The display's density, set at the app's start before any view reads it. */
    public static float density;
}
