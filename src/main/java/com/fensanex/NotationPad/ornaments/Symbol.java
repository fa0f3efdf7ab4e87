/*
 * Holds the note a symbol is drawn against. Its own draw paints nothing, and subclasses override
 * it.
 */
package com.fensanex.NotationPad.ornaments;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensanex.NotationPad.beam.Note;

public class Symbol implements Cloneable {

    public Note note;

    public Symbol(Note note) {
        this.note = note;
    }

    public void draw(Canvas g, float y, Paint paint) {

    }

    /**
     * The clone is shallow, with only note replaced. Symbol is Cloneable, so the null result
     * arises only if an override of clone throws.
     */
    public Symbol copyWith(Note note) {
        Symbol s;
        try {
            s = (Symbol) this.clone();
            s.note = note;
        } catch (CloneNotSupportedException e) {
            s = null;
        }
        return s;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
