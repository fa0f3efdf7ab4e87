/*
 * Draws music symbols as vector shapes on an Android Canvas, mostly inside a cell whose
 * coordinates fall between 0 and 50. drawSymbol switches on a NoteType and calls one
 * package-private handler. Each handler either builds Path objects inline or positions and scales
 * a glyph class's static draw method. Most handlers leave the canvas translation, scale or clip
 * and the paint's stroke width, style, colour or text settings changed, so that state carries into
 * the next call unless the caller restores it. drawBeatType reads the static DisplaySettings
 * fields and draws the public drawFigure methods; those methods, like drawBrace and the two
 * bracket methods, take an anchor and wrap their work in canvas save/restore. xorDecode is a
 * separate static string helper that no drawing method calls.
 */
package com.fensanex.NotationPad.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.config.DisplaySettings;
import com.fensanex.NotationPad.hairpin.ForteGlyph;
import com.fensanex.NotationPad.hairpin.FortissimoGlyph;
import com.fensanex.NotationPad.hairpin.FortissimoTripleGlyph;
import com.fensanex.NotationPad.hairpin.MezzoForteGlyph;
import com.fensanex.NotationPad.hairpin.MezzoPianoGlyph;
import com.fensanex.NotationPad.hairpin.PianissimoGlyph;
import com.fensanex.NotationPad.hairpin.PianissimoTripleGlyph;
import com.fensanex.NotationPad.hairpin.PianoGlyph;
import com.fensanex.NotationPad.notes.EighthRest;
import com.fensanex.NotationPad.notes.EighthRestGlyph;
import com.fensanex.NotationPad.notes.HalfRest;
import com.fensanex.NotationPad.notes.OneTwentyEighthRestGlyph;
import com.fensanex.NotationPad.notes.QuarterRestGlyph;
import com.fensanex.NotationPad.notes.RestNote;
import com.fensanex.NotationPad.notes.RestNote16th;
import com.fensanex.NotationPad.notes.RestNote64th;
import com.fensanex.NotationPad.ornaments.Clef;
import com.fensanex.NotationPad.ornaments.Turn;
import com.fensanex.NotationPad.ornaments.TrillMark;

/**
 * Keeps no per-drawing state of its own: apart from the static instance, every handler works only
 * from its arguments and the static Score.staffSpace and DisplaySettings values it reads.
 */
public class SymbolDrawer {
	/**
	 * Starts null and is filled by the first getInstance call; the class also keeps Java's
	 * implicit public constructor, so other code can still create separate objects.
	 */
	private static SymbolDrawer instance = null;
	// XORs each character with a repeating key, walking the key from its last character backwards
	public static String xorDecode(String ins) {
        // toCharArray returns a new array, so the argument string itself is left unchanged, and an
        // empty input gives an empty result without touching the key.
        char[] mainString = ins.toCharArray();
        String keystring = "XOR_KEY_PLACEHOLDER";
        char[] key = keystring.toCharArray();
        // j starts at the key's last index, so the first input character is paired with the key's
        // final character, the second with the one before it, and so on.
        int j = keystring.length() - 1;

        for (int i = 0; i < mainString.length; i++) {
            // Each char is widened to int, XORed and cast back; two 16-bit values XOR to a value
            // that still fits in 16 bits, so the cast loses nothing. Because XOR undoes itself,
            // passing the output through xorDecode again, which restarts at the same key index,
            // returns the original input.
            mainString[i] = (char) (Integer.valueOf(mainString[i]) ^ Integer.valueOf(key[j]));
            // Wrap rule: after index 0 the index jumps back to length - 1. For a key of length 3
            // the indices run 2, 1, 0, 2, 1, 0 and so on, however long the input is.
            j = (j>0)?(j-1):(keystring.length() - 1);
        }
        return String.valueOf(mainString);
	}
	/**
	 * Creates the object on the first call and hands the same object back on every later call,
	 * since the field is only assigned while it is still null.
	 */
	public static SymbolDrawer getInstance(){
		if(instance==null) instance = new SymbolDrawer();
		return instance;
	}
	
	/**
	 * Every case passes the same canvas and paint to exactly one handler. Handlers work in cell
	 * coordinates and change the canvas matrix, sometimes the clip, and paint fields such as
	 * stroke width, style, colour, alignment, text size and typeface, without putting them back. A
	 * caller that draws several symbols with one canvas or one paint must save and reset around
	 * each call, or later symbols will be shifted and styled by earlier ones.
	 */
	public void drawSymbol(NoteType type , Canvas canvas , Paint paint){
		// A switch on an enum reference throws NullPointerException when type is null, before any
		// case is tried.
		switch(type){
		case NoteWhole:	drawWholeNote(canvas, paint); break;
		case NoteHalf: drawHalfNote(canvas, paint); break;
		case NoteQuarter: drawQuarterNote(canvas, paint); break;
		case NoteEighth: drawEighthNote(canvas, paint); break;		
		case Note16th: drawSixteenthNote(canvas, paint); break;		
		case Note32nd: drawThirtySecondNote(canvas, paint); break;		
		case Note64th: drawSixtyFourthNote(canvas, paint); break;		
		case Note128th: drawOneTwentyEighthNote(canvas, paint); break;		
		case RestNoteWhole: drawWholeRest(canvas, paint); break;	
		case RestNoteHalf: drawHalfRest(canvas, paint); break;	
		case RestNoteQuarter: drawQuarterRest(canvas, paint); break;	
		case RestNoteEighth: drawEighthRest(canvas, paint); break;	
		case RestNote16th: drawSixteenthRest(canvas, paint); break;	
		case RestNote32nd: drawThirtySecondRest(canvas, paint); break;	
		case RestNote64th: drawSixtyFourthRest(canvas, paint); break;	
		case RestNote128th: drawOneTwentyEighthRest(canvas, paint); break;	
		
		case Dot: drawDot(canvas, paint); break;	
		case DoubleDot: drawDoubleDot(canvas, paint); break;
		case Sharp: drawSharp(canvas, paint); break;	
		case Flat: drawFlat(canvas, paint); break;	
		case Resume: drawResume(canvas, paint); break;	
		case DoubleSharp: drawDoubleSharp(canvas, paint); break;	
		case DoubleFlat: drawDoubleFlat(canvas, paint); break;	
		case Tie: drawTie(canvas, paint); break;	
		case Slur: drawSlur(canvas, paint); break;	
		case Tuplet: drawTuplet(canvas, paint); break;	
		
		case Forte: drawForte(canvas, paint); break;	
		case Staccato: drawStaccato(canvas, paint); break;	
		case Staccato2: drawStaccatoWedge(canvas, paint); break;	
		case Shake: drawShake(canvas, paint); break;	
		case Shake2: drawShakeDouble(canvas, paint); break;	
		case Tenuto: drawTenuto(canvas, paint); break;	
		case Tremolo: drawTremolo(canvas, paint); break;	
		case Appoggiando: drawAppoggiatura(canvas, paint); break;	
		case Mordent: drawMordent(canvas, paint); break;	
		case Mordent2: drawMordentDouble(canvas, paint); break;	
		case Echo: drawEcho(canvas, paint); break;	
		case Echo2: drawEchoDouble(canvas, paint); break;	
		case Sostenuto: drawSostenuto(canvas, paint); break;	
		case ArpeggioUp: drawArpeggioUp(canvas, paint); break;	
		case ArpeggioDown: drawArpeggioDown(canvas, paint); break;	
		case MF: drawMF(canvas, paint); break;	
		case F: drawF(canvas, paint); break;	
		case FF: drawFF(canvas, paint); break;	
		case FFF: drawFFF(canvas, paint); break;	
		case MP: drawMP(canvas, paint); break;	
		case P: drawP(canvas, paint); break;	
		case PP: drawPP(canvas, paint); break;	
		case PPP: drawPPP(canvas, paint); break;
		case Dim: drawDiminuendo(canvas, paint); break;	
		case Cresc: drawCrescendo(canvas, paint); break;	
		case AddMeasure: drawAddMeasure(canvas, paint); break;	
		case DeleteMeasure: drawDeleteMeasure(canvas, paint); break;	
		case Lyrics: drawLyrics(canvas, paint); break;	
		case RepeatForward: drawRepeatForward(canvas, paint); break;	
		case RepeatBackward: drawRepeatBackward(canvas, paint); break;	
		case ChordSymbol: drawChordSymbol(canvas, paint); break;
		case BeatType: drawBeatType(canvas, paint);break;
		// Any type with no case here falls through and leaves the cell blank, with the canvas and
		// paint untouched.
		default: break;
	}
	}
	
	void drawWholeNote(Canvas canvas, Paint paint){
		// The x offset (50 - staffSpace) / 2 centres a span of staffSpace inside 50 units; a
		// staffSpace of 10, for example, gives an offset of 20. The translate comes before the
		// scale, so the offset is in cell units, while everything drawn afterwards is shrunk to
		// 0.6.
		canvas.translate((50-Score.staffSpace)/2f, 30);
		canvas.scale(0.6f, 0.6f);
		Path p = new Path();
		p.addOval(new RectF(6.2f, -9.2f, 19.2f,-0.19999981f), Path.Direction.CW); // Inner oval
        Matrix matrix = new Matrix();
        // postRotate turns about the origin, not about the oval's centre. The inner oval's centre
        // (12.7, -4.7) moves to about (10.4, 8.7), close to the outer oval's centre (10.5, 8.5),
        // which is what puts the hole inside the head.
        matrix.postRotate(60);
        p.transform(matrix); // Rotation

        // The outer oval is added only after the transform, so it stays upright; moving this line
        // above p.transform would rotate it away from the hole.
        p.addOval(new RectF(0, 0, 21, 17), Path.Direction.CW); // Outer oval
        p.setFillType(Path.FillType.EVEN_ODD); // To make it a donut
        
        // With a filling paint, EVEN_ODD leaves the overlap of the two ovals unpainted, so the
        // head shows a tilted hollow; the canvas is left translated and scaled afterwards.
        canvas.drawPath(p, paint);
	}
	
	void drawHalfNote(Canvas canvas, Paint paint){
		// Same x centring as drawWholeNote; y 40 rather than 30 leaves room above for the stem,
		// which reaches 61 scaled units, about 36.6 cell units, above this point.
		canvas.translate((50-Score.staffSpace)/2f, 40);
		canvas.scale(0.6f, 0.6f);
		
        canvas.save();
        // canvas.rotate also pivots at the current origin. The box (0, 0, 20, 16) has its centre
        // at (10, 8), which moves to about (12.7, -1.4), and the rotated oval's right edge reaches
        // about x 21.8, so the stem at x 21 meets the right side of the head.
        canvas.rotate(-45); // Rotation
        Path p = new Path();
        p.addOval(new RectF(0, 0, 20, 16), Path.Direction.CW); // Big oval
        p.addOval(new RectF(2, 5, 18, 11), Path.Direction.CW); // Small oval
        p.setFillType(Path.FillType.EVEN_ODD); // To make it a donut
        canvas.drawPath(p, paint);
        // restore undoes only the rotation saved just above; the earlier translate and scale stay
        // in force, so the stem is drawn upright in the same 0.6-scaled space as the head.
        canvas.restore();
		// Stroke width is given in scaled units, so 2.2 becomes about 1.3 cell units; the new
		// width remains on the paint after the method returns.
		paint.setStrokeWidth(2.2f);
		// Stem runs from y -61 to -4, 57 scaled units or 34.2 cell units, ending just above the
		// head's centre at about y -1.4.
		canvas.drawLine(21, -61, 21, -4 , paint);
	}
	
	void drawQuarterNote(Canvas canvas, Paint paint){
		canvas.translate((50-Score.staffSpace)/2f, 40);
		canvas.scale(0.6f, 0.6f);
		
        canvas.save();
        canvas.rotate(-45); // Rotation
        // Same head as drawHalfNote but a single oval with no inner cut-out, so whether it appears
        // solid or outlined depends on the style of the paint passed in.
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
	}
	
	void drawEighthNote(Canvas canvas, Paint paint){
		canvas.translate((50-Score.staffSpace)/2f, 40);
		canvas.scale(0.6f, 0.6f);
		
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
		
		// The flag is one open path from the stem top out to its tip at (30, -21) and back to the
		// stem at (21, -51), 10 units below where it began. Filling closes it implicitly, giving a
		// solid wedge whose root is 10 units long on the stem.
		Path p = new Path();
		p.moveTo(21, -61);
		p.quadTo(40, -36, 30, -21);
		p.quadTo(35, -39, 21, -51);
		canvas.drawPath(p, paint);
	}
	
	void drawSixteenthNote(Canvas canvas, Paint paint){
		canvas.translate((50-Score.staffSpace)/2f, 40);
		canvas.scale(0.6f, 0.6f);
		
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
		
		Path p = new Path();
		p.moveTo(21, -61);
		p.quadTo(40, -36, 30, -21);
		p.quadTo(35, -39, 21, -51);
		canvas.drawPath(p, paint);
		
		// The second flag is the first shifted 15 units down: every y value, control points
		// included, is 15 larger and every x value is the same.
		Path p1 = new Path();
		p1.moveTo(21, -46);
		p1.quadTo(40, -21, 30, -6);
		p1.quadTo(35, -24, 21, -36);
		canvas.drawPath(p1, paint);
	}
	
	void drawThirtySecondNote(Canvas canvas, Paint paint){
		canvas.translate((50-Score.staffSpace)/2f, 40);
		canvas.scale(0.6f, 0.6f);
		
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
		
		// With three flags the step between them shrinks to 12 units (-61, -49, -37), and each
		// flag returns to the stem 8 units below its start instead of 10, so the roots do not
		// overlap; the lowest tip reaches y 3, below the stem's end at -4.
		Path p = new Path();
		p.moveTo(21, -61);
		p.quadTo(40, -36, 30, -21);
		p.quadTo(35, -40, 21, -53);
		canvas.drawPath(p, paint);
		
		Path p1 = new Path();
		p1.moveTo(21, -49);
		p1.quadTo(40, -24, 30, -9);
		p1.quadTo(35, -28, 21, -41);
		canvas.drawPath(p1, paint);
		
		Path p2 = new Path();
		p2.moveTo(21, -37);
		p2.quadTo(40, -12, 30, 3);
		p2.quadTo(35, -16, 21, -29);
		canvas.drawPath(p2, paint);
	}
	
	void drawSixtyFourthNote(Canvas canvas, Paint paint){
		canvas.translate((50-Score.staffSpace)/2f, 40);
		canvas.scale(0.6f, 0.6f);
		
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
		
		// Four flags step by 10 units (-61, -51, -41, -31), each returning 8 units below its
		// start; the lowest tip reaches y 9.
		Path p = new Path();
		p.moveTo(21, -61);
		p.quadTo(40, -36, 30, -21);
		p.quadTo(35, -40, 21, -53);
		canvas.drawPath(p, paint);
		
		Path p1 = new Path();
		p1.moveTo(21, -51);
		p1.quadTo(40, -26, 30, -11);
		p1.quadTo(35, -30, 21, -43);
		canvas.drawPath(p1, paint);
		
		Path p2 = new Path();
		p2.moveTo(21, -41);
		p2.quadTo(40, -16, 30, -1);
		p2.quadTo(35, -20, 21, -33);
		canvas.drawPath(p2, paint);
		
		Path p3 = new Path();
		p3.moveTo(21, -31);
		p3.quadTo(40, -6, 30, 9);
		p3.quadTo(35, -10, 21, -23);
		canvas.drawPath(p3, paint);
	}
	
	void drawOneTwentyEighthNote(Canvas canvas, Paint paint){
		canvas.translate((50-Score.staffSpace)/2f, 40);
		canvas.scale(0.6f, 0.6f);
		
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
		
		// Five flags step by 9 units (-61, -52, -43, -34, -25) and each returns 7 units below its
		// start, the tightest spacing of the flagged notes; the lowest tip reaches y 15.
		Path p = new Path();
		p.moveTo(21, -61);
		p.quadTo(40, -36, 30, -21);
		p.quadTo(35, -40, 21, -54);
		canvas.drawPath(p, paint);
		
		Path p1 = new Path();
		p1.moveTo(21, -52);
		p1.quadTo(40, -27, 30, -12);
		p1.quadTo(35, -31, 21, -45);
		canvas.drawPath(p1, paint);
		
		Path p2 = new Path();
		p2.moveTo(21, -43);
		p2.quadTo(40, -18, 30, -3);
		p2.quadTo(35, -22, 21, -36);
		canvas.drawPath(p2, paint);
		
		Path p3 = new Path();
		p3.moveTo(21, -34);
		p3.quadTo(40, -9, 30, 6);
		p3.quadTo(35, -13, 21, -27);
		canvas.drawPath(p3, paint);
		
		Path p4 = new Path();
		p4.moveTo(21, -25);
		p4.quadTo(40, 0, 30, 15);
		p4.quadTo(35, -4, 21, -18);
		canvas.drawPath(p4, paint);
	}
	
	void drawWholeRest(Canvas canvas, Paint paint){
		// The rest shapes come from other classes and are drawn at their own origin. Translating
		// before scaling places that origin at (16, 21) in cell units, and only the glyph itself
		// is shrunk to 0.224.
		canvas.translate(16, 21);
		canvas.scale(0.224f, 0.224f);
		RestNote.drawWholeRest(canvas, paint);
	}
	void drawHalfRest(Canvas canvas, Paint paint){
		canvas.translate(16, 21);
		canvas.scale(0.224f, 0.224f);
		HalfRest.draw(canvas, paint);
	}
	void drawQuarterRest(Canvas canvas, Paint paint){
		// The quarter rest is placed higher and further right, at (20, 9), at the same 0.224 scale
		// as the whole and half rests.
		canvas.translate(20, 9);
		canvas.scale(0.224f, 0.224f);
		QuarterRestGlyph.draw(canvas, paint);		
	}
	void drawEighthRest(Canvas canvas, Paint paint){
		// Scales and y offsets vary per rest: 0.256 at y 15 here, then 0.224 at y 10, 0.192 at y 8
		// (drawn by EighthRest.draw), 0.16 at y 6 and 0.144 at y 4, with x at 18 or 19.
		canvas.translate(18, 15);
		canvas.scale(0.256f, 0.256f);
		EighthRestGlyph.draw(canvas, paint);		
	}
	void drawSixteenthRest(Canvas canvas, Paint paint){
		canvas.translate(18, 10);
		canvas.scale(0.224f, 0.224f);
		RestNote16th.draw(canvas, paint);		
	}
	void drawThirtySecondRest(Canvas canvas, Paint paint){
		canvas.translate(18, 8);
		canvas.scale(0.192f, 0.192f);
		EighthRest.draw(canvas, paint);		
	}
	void drawSixtyFourthRest(Canvas canvas, Paint paint){
		canvas.translate(18, 6);
		canvas.scale(0.16f, 0.16f);
		RestNote64th.draw(canvas, paint);		
	}
	void drawOneTwentyEighthRest(Canvas canvas, Paint paint){
		canvas.translate(19, 4);
		canvas.scale(0.144f, 0.144f);
		OneTwentyEighthRestGlyph.draw(canvas, paint);		
	}
	void drawDot(Canvas canvas, Paint paint){
		// A dot of radius 4 centred at (29, 34), drawn directly in cell units with no transform.
		canvas.drawCircle(29, 34, 4, paint);
	}
	void drawDoubleDot(Canvas canvas, Paint paint){
		canvas.drawCircle(29, 34, 4, paint);
		// Moving the canvas rather than the second centre means the canvas is left shifted 12
		// units to the right after this method returns.
		canvas.translate(12, 0);
		canvas.drawCircle(29, 34, 4, paint);
	}
	void drawSharp(Canvas canvas, Paint paint){
		// save/restore encloses only the two slanted bars, so the vertical strokes below are
		// placed from the cell origin rather than from the bars' translated origin.
		canvas.save();
		canvas.translate(18, 20);
		Path p = new Path();
		// With no moveTo the path starts at (0, 0). The four points form a parallelogram 14 wide
		// that rises 6 units across its width and is 6 units thick.
		p.lineTo(14, -6);
		p.lineTo(14, 0);
		p.lineTo(0, 6);
		p.close();
		canvas.drawPath(p, paint);
		// The second bar reuses the same Path, 14 units below the first, at cell y 34.
		canvas.translate(0, 14);
		canvas.drawPath(p, paint);
		
		canvas.restore();
		// Vertical strokes at x 22 and 28, the second starting 2 units higher; each is 35 long,
		// and the width of 2 stays on the paint.
		canvas.translate(22, 10);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, 0, 0, 35 , paint);
		// This translate is relative to the previous one, so the second stroke starts at cell (28,
		// 8).
		canvas.translate(6, -2);
		canvas.drawLine(0, 0, 0, 35 , paint);
	}
	
	void drawFlat(Canvas canvas, Paint paint){
		canvas.translate(22, 10);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, 0, 0, 30 , paint);
		// The origin moves to the stem's point 17 units below its top, so the bowl sits on the
		// lower part of the 30-unit stem.
		canvas.translate(0, 17);
		Path p = new Path();
		p.moveTo(-1, 0);
		// The outer curve swings right and returns to the stem at y 14, then the inner curve goes
		// back up to y 3. Filling leaves a crescent that is thick on the right and thin where it
		// meets the stem; it reaches cell y 41, one unit below the stem's end.
		p.cubicTo(14 , -10, 12 , 10, -1, 14);
		p.lineTo(-1, 12);
		p.cubicTo(10 , 8, 6 , -6, -1, 3);
		p.lineTo(-1, 0);
		canvas.drawPath(p, paint);
	}
	void drawResume(Canvas canvas, Paint paint){
		// This first translate is never undone, so everything in the method, and anything drawn
		// afterwards on the same canvas, sits 6 units higher.
		canvas.translate(0, -6);
		canvas.save();
		canvas.translate(21, 10);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, 0, 0, 30 , paint);
		// Relative to the first stroke at x 21, the second sits 9 units right and 12 units lower,
		// so the two strokes overlap only in the middle.
		canvas.translate(9, 12);
		canvas.drawLine(0, 0, 0, 30 , paint);
		canvas.restore();
		canvas.translate(21, 22);
		// Each bar rises 3 units across its 11-unit width and is 6 thick; it is drawn twice, 13
		// units apart, across the two strokes.
		Path p = new Path();
		p.moveTo(-1, 0);
		p.lineTo(10, -3);
		p.lineTo(10, 3);
		p.lineTo(-1, 6);		
		p.lineTo(-1, 0);
		canvas.drawPath(p, paint);
		canvas.translate(0, 13);
		canvas.drawPath(p, paint);
	}
	
	void drawDoubleSharp(Canvas canvas, Paint paint){
		canvas.translate(25, 25);
		// The centre of the figure is (25, 25), and all four copies below are rotated about this
		// point at 0.7 scale.
		canvas.scale(0.7f, 0.7f);
		Path p = new Path();
        // The quadrant path starts at the implicit origin (0, 0) and closes back to it, so all
        // four rotated copies meet at the centre.
        p.lineTo(-4, 0);
        p.quadTo(-7, -5, -15, -5);
        p.lineTo(-15.5f, -15.5f);
        p.lineTo(-5, -15);
        p.quadTo(-5, -7, 0, -4);
        p.close();
        canvas.drawPath(p, paint);
        // Rotations accumulate: i = 1, 2 and 3 add 90, 180 and 270 degrees, so the copies sit at
        // 90, 270 and 540 (equal to 180) degrees. Together with the unrotated copy they cover all
        // four quadrants.
        for (int i = 1; i <= 3; ++i) {
            canvas.rotate(90 * i);
            canvas.drawPath(p, paint);
        }
	}
	
	void drawDoubleFlat(Canvas canvas, Paint paint){
		canvas.save();
		canvas.translate(15, 10);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, 0, 0, 30 , paint);
		canvas.translate(0, 17);
		Path p = new Path();
		p.moveTo(-1, 0);
		p.cubicTo(14 , -10, 12 , 10, -1, 14);
		p.lineTo(-1, 12);
		p.cubicTo(10 , 8, 6 , -6, -1, 3);
		p.lineTo(-1, 0);
		canvas.drawPath(p, paint);
		// restore drops the translation but not the stroke width, because canvas.restore does not
		// touch the paint. Path p keeps its own coordinates, so the second flat reuses it 11 units
		// to the right of the first (x 26 against 15).
		canvas.restore();
		canvas.translate(26, 10);
		// Second stem drawn with the width 2 that is still on the paint; after the following
		// translate, the canvas stays moved to (26, 27).
		canvas.drawLine(0, 0, 0, 30 , paint);
		canvas.translate(0, 17);
		canvas.drawPath(p, paint);
	}
	void drawTie(Canvas canvas, Paint paint){
		canvas.save();
		// Each note is a 0.4-scale copy of the quarter-note drawing. save/restore around each one
		// keeps the later translations in cell units, so the arc can be placed directly.
		canvas.translate(8, 30);
		canvas.scale(0.4f, 0.4f);
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
		canvas.restore();
		
		canvas.save();
		canvas.translate(32, 30);
		canvas.scale(0.4f, 0.4f);
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e2 = new RectF(0,0,20,16);
        canvas.drawOval(e2, paint); // Big oval
        canvas.restore();
		// No setStrokeWidth call here: the 2.2 set for the first note is still on the paint.
		canvas.drawLine(21, -61, 21, -4 , paint);
		canvas.restore();
		
		canvas.translate(11, 35);
		Path p = new Path();
		// The path starts at (0, 0) after the move to (11, 35). The lower curve bows toward
		// control y 7 and reaches (26, 0), and the return bows toward 12, leaving a filled
		// crescent between the two notes.
		p.quadTo(13f, 7f, 26f, 0f);
		p.quadTo(13f, 12f, 0f, 0f);
		canvas.drawPath(p, paint);
	}
	void drawSlur(Canvas canvas, Paint paint){
		canvas.save();
		canvas.translate(8, 34);
		canvas.scale(0.4f, 0.4f);
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
		canvas.restore();
		
		canvas.save();
		// The second note sits 7.5 units higher than the first (26.5 against 34), unlike drawTie,
		// where both notes are at y 30.
		canvas.translate(32, 26.5f);
		canvas.scale(0.4f, 0.4f);
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e2 = new RectF(0,0,20,16);
        canvas.drawOval(e2, paint); // Big oval
        canvas.restore();
		canvas.drawLine(21, -61, 21, -4 , paint);
		canvas.restore();
		
		canvas.translate(11, 39);
		// The rotation tilts the arc so that its end (29, 0) lands about 27.7 units right of and
		// 8.6 units above (11, 39). The arc is 29 wide here against 26 in drawTie.
		canvas.rotate(-17.188734f);
		Path p = new Path();
		p.quadTo(14.5f, 8f, 29f, 0f);
		p.quadTo(14.5f, 13f, 0f, 0f);
		canvas.drawPath(p, paint);
	}
	
	void drawTuplet(Canvas canvas, Paint paint){
		paint.setStrokeWidth(1);
		// Two hooked brackets, from x 5 to 18 and from 32 to 45, leave a gap around x 25 for the
		// numeral; the width of 1 stays on the paint.
		canvas.drawLine(5, 27, 5, 22, paint); 
		canvas.drawLine(5, 22, 18, 22, paint); 
		
		canvas.drawLine(32, 22, 45, 22, paint); 
		canvas.drawLine(45, 22, 45, 27, paint);
		// The text uses whatever alignment, size and typeface the paint already has. If the same
		// paint has been through drawLyrics or drawChordSymbol, its alignment is CENTER, and the 3
		// is centred on x 22 instead of starting there.
		canvas.drawText("3", 22, 26, paint);
	}
	void drawForte(Canvas canvas, Paint paint){
		// STROKE style and width 1.5 stay on the paint, so a shape that another handler expects to
		// be filled, drawn later with the same paint, is only outlined.
		paint.setStrokeWidth(1.5f);
		paint.setStyle(Paint.Style.STROKE);
		Path p = new Path();
		// An open chevron: two arms start at x 17, at y 10 and y 24, and meet at the point (35,
		// 17) on the right.
		p.moveTo(17, 10);
		p.lineTo(35, 17);
		p.lineTo(17, 24);
		canvas.drawPath(p, paint);
	}
	
	void drawStaccato(Canvas canvas, Paint paint){
		canvas.drawCircle(25, 14, 4, paint);
	}
	void drawStaccatoWedge(Canvas canvas, Paint paint){
		// A closed four-point shape: the top has a shallow notch at (25, 10) between corners at y
		// 9, and the sides narrow to the point (25, 25).
		Path p = new Path();
		p.moveTo(25, 10);
		p.lineTo(30, 9);
		p.lineTo(25, 25);
		p.lineTo(20, 9);
		p.close();
		canvas.drawPath(p, paint);
	}
	void drawShake(Canvas canvas, Paint paint){
		Path p = new Path();
		// A parallelogram slanting up to the right: its left edge spans y 27 to 37 and its right
		// edge y 13 to 23, so it is 10 units tall at every x.
		p.moveTo(15, 27);
		p.lineTo(35, 13);
		p.lineTo(35, 23);
		p.lineTo(15, 37);
		p.close();
		canvas.drawPath(p, paint);
	}
	void drawShakeDouble(Canvas canvas, Paint paint){
		// Translating by -7 and then +15 places the two copies 7 units above and 8 units below
		// drawShake's position; the net +8 stays on the canvas afterwards.
		canvas.translate(0, -7);
		Path p = new Path();
		p.moveTo(15, 27);
		p.lineTo(35, 13);
		p.lineTo(35, 23);
		p.lineTo(15, 37);
		p.close();
		canvas.drawPath(p, paint);
		canvas.translate(0, 15);
		canvas.drawPath(p, paint);
	}
	void drawTenuto(Canvas canvas, Paint paint){
		canvas.drawCircle(25, 25, 4, paint);
		Path p = new Path();
		p.moveTo(10, 28);
		// The outer curve runs from (10, 28) to (40, 28) over control points at y 6 and peaks near
		// y 11.5. The inner return runs from (39, 28) to (11, 28) over y 14 and peaks near 17.5,
		// so the band is about 6 thick at the top and 1 at each foot. The dot, spanning y 21 to
		// 29, sits under the arch.
		p.cubicTo(14 , 6, 36 , 6, 40, 28);
		p.lineTo(39, 28);
		p.cubicTo(32.5f , 14, 17.5f , 14, 11, 28);
		p.close();
		canvas.drawPath(p, paint);
	}
	void drawTremolo(Canvas canvas, Paint paint){
		// Draws TrillMark.draw at 0.3 scale from cell (10, 14); the canvas stays translated and
		// scaled afterwards.
		canvas.translate(10, 14);
		canvas.scale(0.3f, 0.3f);
		TrillMark.draw(canvas, paint);
	}
	
	void drawAppoggiatura(Canvas canvas, Paint paint){
		canvas.save();
		canvas.translate(20, 35);
		canvas.scale(0.4f, 0.4f);
        canvas.save();
        canvas.rotate(-45); // Rotation
        RectF e1 = new RectF(0,0,20,16);
        canvas.drawOval(e1, paint); // Big oval
        canvas.restore();
		paint.setStrokeWidth(2.2f);
		canvas.drawLine(21, -61, 21, -4 , paint);
		
		Path p = new Path();
		p.moveTo(21, -61);
		p.quadTo(40, -36, 30, -21);
		p.quadTo(35, -39, 21, -51);
		// Unlike the note flags, this flag is closed explicitly, so a stroking paint also draws
		// the closing edge back to the stem top; a filling paint gives the same result either way.
		p.close();
		canvas.drawPath(p, paint);
		canvas.restore();
		
		// After restore the slash is in cell units. The stem lies at x 20 + 21 × 0.4 = 28.4, where
		// the line from (23, 25) to (37, 16) is at about y 21.5, so the slash crosses the stem.
		paint.setStrokeWidth(1);
		canvas.drawLine(23, 25, 37, 16 , paint);
	}
	void drawMordent(Canvas canvas, Paint paint){
		canvas.translate(1, 0);
		// One closed polygon: the lower zigzag runs from left to right and the upper edge returns
		// from right to left. At both ends the two edges are 3 units apart (y 23 to 26 on the
		// left, 14 to 17 on the right).
		Path p = new Path();
		p.moveTo(5, 26);
		p.lineTo(11, 20);
		p.lineTo(19, 28);
		p.lineTo(26, 21);	
		p.lineTo(33, 28);
		p.lineTo(44, 17);
		p.lineTo(44, 14);
		p.lineTo(38, 20);
		p.lineTo(30, 12);
		p.lineTo(23, 19);
		p.lineTo(16, 12);
		p.lineTo(5, 23);
		p.close();
		canvas.drawPath(p, paint);
	}
	void drawMordentDouble(Canvas canvas, Paint paint){
		canvas.translate(1, 0);
		Path p = new Path();
		p.moveTo(5, 26);
		p.lineTo(11, 20);
		p.lineTo(19, 28);
		p.lineTo(26, 21);	
		p.lineTo(33, 28);
		p.lineTo(44, 17);
		p.lineTo(44, 14);
		p.lineTo(38, 20);
		p.lineTo(30, 12);
		p.lineTo(23, 19);
		p.lineTo(16, 12);
		p.lineTo(5, 23);
		p.close();
		canvas.drawPath(p, paint);
		paint.setStrokeWidth(2);
		// Same zigzag as drawMordent, plus a vertical stroke of width 2 at x 24, which the earlier
		// translate moves to x 25 in the cell; the stroke spans y 5 to 35, through the band.
		canvas.drawLine(24, 5, 24, 35 , paint);
	}
	void drawEcho(Canvas canvas, Paint paint){
		canvas.translate(9, 16);
		// Draws Turn.draw at quarter size from cell (9, 16); drawEchoDouble uses the same scale
		// from x 8.
		canvas.scale(0.25f, 0.25f);
		Turn.draw(canvas, paint);
	}
	
	void drawEchoDouble(Canvas canvas, Paint paint){
		// save/restore here keeps the vertical line below in cell units, so it lands at x 25 from
		// y 12 to 36 whatever transform Turn.draw uses inside.
		canvas.save();
		canvas.translate(8, 16);
		canvas.scale(0.25f, 0.25f);
		Turn.draw(canvas, paint);
		canvas.restore();
		paint.setStrokeWidth(2);
		canvas.drawLine(25, 12, 25, 36 , paint);
	}
	
	void drawSostenuto(Canvas canvas, Paint paint){
		// A 16-unit horizontal line centred on x 25 at y 30; the width of 2 stays on the paint.
		paint.setStrokeWidth(2);
		canvas.drawLine(17, 30, 33, 30 , paint);
	}
	
	void drawArpeggioUp(Canvas canvas, Paint paint){
		canvas.translate(25, 6.5f);
		// Forces FILL so the arrowhead is solid whatever style the paint had, and leaves the paint
		// in FILL afterwards.
		paint.setStyle(Paint.Style.FILL);
		Path p = new Path();
		p.moveTo(0, 0);
		// A triangle with its tip at the translated origin, cell (25, 6.5), and a 6-unit base 10
		// units below it, at y 16.5.
		p.lineTo(-3, 10);
		p.lineTo(3, 10);
		p.close();
		canvas.drawPath(p, paint);
		canvas.translate(-3, 10);
		// clipRect is given before the scale, so the window is in unscaled units: with the origin
		// at cell (22, 16.5) it covers x 12 to 33 and y 16.5 to 43.5. Nothing restores the canvas
		// here, so the clip stays in force after the method returns.
		canvas.clipRect(-10, 0, 11, 27);
		canvas.scale(0.25f, 0.25f);
		// Clef.drawClef is drawn at quarter size, and only the part inside the 21 by 27 window
		// shows.
		Clef.drawClef(canvas, paint);
	}
	
	void drawArpeggioDown(Canvas canvas, Paint paint){
		canvas.translate(25, 43.5f);
		// Rotating 180 degrees about (25, 43.5) turns the rest of the method upside down: the
		// arrowhead tip is at y 43.5 with its base at 33.5, and the clip window covers cell x 17
		// to 38 and y 6.5 to 33.5.
		canvas.rotate(180);
		paint.setStyle(Paint.Style.FILL);
		Path p = new Path();
		p.moveTo(0, 0);
		p.lineTo(-3, 10);
		p.lineTo(3, 10);
		p.close();
		canvas.drawPath(p, paint);
		canvas.translate(-3, 10);
		// Same window as in drawArpeggioUp, but measured through the rotated matrix, so it extends
		// up and to the left of the new origin at cell (28, 33.5).
		canvas.clipRect(-10, 0, 11, 27);
		canvas.scale(0.25f, 0.25f);
		Clef.drawClef(canvas, paint);
	}
	
	void drawMF(Canvas canvas, Paint paint){
		// Each dynamic glyph is drawn at its own origin at 0.2 scale. The x offsets are 15 for F,
		// 8 for MF, 9 for FF and 3 for FFF, and the piano group below sits lower, at y 18 or 19.
		canvas.translate(8, 12);
		canvas.scale(0.2f, 0.2f);
		MezzoForteGlyph.draw(canvas, paint);
	}
	void drawF(Canvas canvas, Paint paint){
		canvas.translate(15, 12);
		canvas.scale(0.2f, 0.2f);
		ForteGlyph.draw(canvas, paint);
	}
	void drawFF(Canvas canvas, Paint paint){
		canvas.translate(9, 12);
		canvas.scale(0.2f, 0.2f);
		FortissimoGlyph.draw(canvas, paint);
	}
	void drawFFF(Canvas canvas, Paint paint){
		// FFF uses the smallest x offset of this group, 3, and the same 0.2 scale as the others.
		canvas.translate(3, 12);
		canvas.scale(0.2f, 0.2f);
		FortissimoTripleGlyph.draw(canvas, paint);
	}
	void drawMP(Canvas canvas, Paint paint){
		canvas.translate(7, 18);
		canvas.scale(0.2f, 0.2f);
		MezzoPianoGlyph.draw(canvas, paint);
	}
	void drawP(Canvas canvas, Paint paint){
		canvas.translate(15, 18);
		canvas.scale(0.2f, 0.2f);
		PianoGlyph.draw(canvas, paint);
	}
	void drawPP(Canvas canvas, Paint paint){
		canvas.translate(7, 18);
		canvas.scale(0.2f, 0.2f);
		PianissimoGlyph.draw(canvas, paint);
	}
	void drawPPP(Canvas canvas, Paint paint){
		canvas.translate(2, 19);
		// PPP alone is scaled to 0.18 rather than 0.2, and it sits at (2, 19), one unit lower than
		// the other piano marks.
		canvas.scale(0.18f, 0.18f);
		PianissimoTripleGlyph.draw(canvas, paint);
	}
	void drawDiminuendo(Canvas canvas, Paint paint){
		// STROKE style and width 1.5 stay on the paint. The two strokes are 10 units apart at x 5
		// and meet at (40, 25).
		paint.setStrokeWidth(1.5f);
		paint.setStyle(Paint.Style.STROKE);
		Path p = new Path();
		p.moveTo(5, 20);
		p.lineTo(40, 25);
		p.lineTo(5, 30);
		canvas.drawPath(p, paint);
	}
	void drawCrescendo(Canvas canvas, Paint paint){
		paint.setStrokeWidth(1.5f);
		paint.setStyle(Paint.Style.STROKE);
		Path p = new Path();
		// The mirror of drawDiminuendo, though not exactly symmetric: the strokes meet at (10, 25)
		// and are 10 units apart at x 45.
		p.moveTo(45, 20);
		p.lineTo(10, 25);
		p.lineTo(45, 30);
		canvas.drawPath(p, paint);
	}
	
	void drawAddMeasure(Canvas canvas, Paint paint){
		canvas.translate(9.5f, 15);
		// At 0.2 scale the 158-unit staff is 31.6 cell units wide, and its lines, 26 units apart,
		// are 5.2 cell units apart.
		canvas.scale(0.2f, 0.2f);
		paint.setStrokeWidth(2);
		// Five horizontal lines at y 0, 26, 52, 78 and 104, closed by the vertical lines at x 0
		// and 158.
		canvas.drawLine(0, 0, 158, 0, paint); 
		canvas.drawLine(0, 26, 158, 26, paint); 
		canvas.drawLine(0, 52, 158, 52, paint); 
		canvas.drawLine(0, 78, 158, 78, paint); 
		canvas.drawLine(0, 104, 158, 104, paint); 
		// A filled block 36 by 12 in the space just below the second line (y 27 to 39), between x
		// 61 and 97.
		canvas.drawRect(new RectF(61,27,97,39), paint); 
		canvas.drawLine(0,0,0,104,paint);
		canvas.drawLine(158,0,158,104,paint);
		// The disc is painted WHITE over the lower right of the staff, so it shows as a white
		// patch on any background. The colour is then set to BLACK rather than back to what the
		// paint had, and BLACK stays on the paint.
		paint.setColor(Color.WHITE);
		canvas.drawCircle(139, 85, 30, paint);
		paint.setColor(Color.BLACK);
		// The bars cross near (139, 85), the disc's centre: the horizontal bar spans x 119 to 158
		// and the vertical bar y 66 to 105, making a plus sign 39 units across.
		canvas.drawRect(new RectF(119,81,158,89), paint); 
		canvas.drawRect(new RectF(135,66,143,105), paint); 
	}
	
	void drawDeleteMeasure(Canvas canvas, Paint paint){
		canvas.translate(9.5f, 15);
		canvas.scale(0.2f, 0.2f);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, 0, 158, 0, paint); 
		canvas.drawLine(0, 26, 158, 26, paint); 
		canvas.drawLine(0, 52, 158, 52, paint); 
		canvas.drawLine(0, 78, 158, 78, paint); 
		canvas.drawLine(0, 104, 158, 104, paint); 
		canvas.drawRect(new RectF(61,27,97,39), paint); 
		canvas.drawLine(0,0,0,104,paint);
		canvas.drawLine(158,0,158,104,paint);
		
		
		// Same staff, block and white disc as drawAddMeasure; the paint again ends up BLACK.
		paint.setColor(Color.WHITE);
		canvas.drawCircle(139, 85, 30, paint);
		paint.setColor(Color.BLACK);
		canvas.save();
		// Two 39 by 8 bars are turned +45 and -45 degrees about points half a unit apart near the
		// disc's centre, forming an X in place of the plus sign.
		canvas.translate(138.5f, 85);
		canvas.rotate(45);
		canvas.drawRect(new RectF(-19.5f,-4,19.5f,4), paint); 
		canvas.restore();
		
		canvas.save();
		canvas.translate(139, 85.5f);
		canvas.rotate(-45);
		canvas.drawRect(new RectF(-19.5f,-4,19.5f,4), paint); 
		canvas.restore();
	}
	
	void drawLyrics(Canvas canvas, Paint paint){
		// Alignment, size and typeface stay on the paint after the call; CENTER alignment makes x
		// 25 the middle of the letter rather than its left edge.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(30);
		paint.setTypeface(Typeface.SERIF);
		canvas.drawText("L", 25, 38, paint);
	}
	
	void drawRepeatForward(Canvas canvas, Paint paint){
		// A thick line of width 4 at x 19, a thin line at x 25.5 and two dots at x 31; the stroke
		// width stays at 1 afterwards.
		paint.setStrokeWidth(4);
		canvas.drawLine(19, 10, 19, 40, paint);
		paint.setStrokeWidth(1);
		canvas.drawLine(25.5f, 10, 25.5f, 40, paint);
		canvas.drawCircle(31, 20, 2, paint);
		canvas.drawCircle(31, 30, 2, paint);
	}
	void drawRepeatBackward(Canvas canvas, Paint paint){
		// The mirror of drawRepeatForward about x 25: the thick line is at 31, the thin one at
		// 24.5 and the dots at 19.
		paint.setStrokeWidth(4);
		canvas.drawLine(31, 10, 31, 40, paint);
		paint.setStrokeWidth(1);
		canvas.drawLine(24.5f, 10, 24.5f, 40, paint);
		canvas.drawCircle(19, 20, 2, paint);
		canvas.drawCircle(19, 30, 2, paint);
	}
	
	void drawChordSymbol(Canvas canvas, Paint paint){
		// The same lasting text settings as drawLyrics, at size 18, so the three characters fit in
		// the cell centred on x 25.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18);
		paint.setTypeface(Typeface.SERIF);
		canvas.drawText("Cm7", 25, 32, paint);
	}

    /**
     * Draws up to two vector glyphs, chosen by DisplaySettings.beats and beatType. This
     * 0.5 scale multiplies the 0.342 inside each glyph method. A glyph about 100 units tall
     * therefore ends up about 17 cell units tall (0.5 x 0.342 = 0.171).
     */
    void drawBeatType(Canvas canvas, Paint paint){
		// The translate comes before the scale, so the figures start at cell (18, 8), and every
		// anchor offset used below is halved on screen.
		canvas.translate(18, 8);
		canvas.scale(0.5f, 0.5f);

        // Values 2 to 16 each have a case; any other value of beats draws no upper figure, and the
        // lower figure is still drawn.
        switch (DisplaySettings.beats){
            case 2: drawFigure2(canvas, new PointF(0, 0), paint); break;
            case 4: drawFigure4(canvas, new PointF(0, 0), paint); break;
            case 3: drawFigure3(canvas, new PointF(0, 0), paint); break;
            case 5: drawFigure5(canvas, new PointF(0, 0), paint); break;
            case 6: drawFigure6(canvas, new PointF(0, 0), paint); break;
            case 7: drawFigure7(canvas, new PointF(0, 0), paint); break;
            case 8: drawFigure8(canvas, new PointF(0, 0), paint); break;
            case 9: drawFigure9(canvas, new PointF(0, 0), paint); break;

            // Two-digit values call their own methods, which place both digits themselves instead
            // of combining two single-digit calls.
            case 10: drawFigure10(canvas, new PointF(0,0), paint); break;
            case 11: drawFigure11(canvas, new PointF(0,0), paint); break;
            case 12: drawFigure12(canvas, new PointF(0,0), paint); break;
            case 13: drawFigure13(canvas, new PointF(0,0), paint); break;
            case 14: drawFigure14(canvas, new PointF(0,0), paint); break;
            case 15: drawFigure15(canvas, new PointF(0,0), paint); break;
            case 16: drawFigure16(canvas, new PointF(0,0), paint); break;

            default: break;
        }

        // Only 2, 4 and 8 are drawn below; any other beatType leaves the lower half empty and has
        // no default branch.
        switch (DisplaySettings.beatType){
            // An anchor y of staffSpace × 2 in this half-scale space is staffSpace in cell units;
            // for a staffSpace of 10 that is 20 scaled units, 10 cell units below the upper
            // figure's anchor.
            case 2: drawFigure2(canvas, new PointF(0, Score.staffSpace*2), paint); break;
            case 4: drawFigure4(canvas, new PointF(0, Score.staffSpace*2), paint); break;
            case 8: drawFigure8(canvas, new PointF(0, Score.staffSpace*2), paint); break;
        }
	}

	/*============ Vector Notation ===============*/

    /**
     * Draw the time-signature figure 2
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure2(Canvas canvas, PointF anchor, Paint paint) {
        // Like every drawFigure method, saves the canvas, moves to the anchor, scales by 0.342 and
        // restores at the end, so the caller's matrix is unchanged; the paint is used as given and
        // is not modified.
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        // Scaling after the translate means the anchor is in the caller's units, while the outline
        // coordinates below, roughly 0 to 105, are glyph units.
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        // One closed outline about 80 wide and 105.5 tall in glyph units, about 27 by 36 after the
        // 0.342 scale.
        path.moveTo(36, 0);
        path.cubicTo(41, 0, 46, 0, 51, 0);
        path.cubicTo(62.02f, 2.86f, 73.79f, 8.85f, 78, 18.5f);
        path.cubicTo(79.16f, 21.16f, 78.7f, 23.32f, 79.5f, 26.5f);
        path.cubicTo(80.03f, 28.59f, 80.78f, 34.14f, 80, 37);
        path.cubicTo(79.34f, 39.42f, 77.91f, 42.55f, 76.5f, 44.5f);
        path.cubicTo(68.73f, 55.21f, 50.16f, 58.13f, 36.5f, 64);
        path.cubicTo(30.63f, 66.53f, 23.8f, 67.97f, 20.5f, 73);
        path.cubicTo(20.83f, 73, 21.17f, 73, 21.5f, 73);
        path.cubicTo(23.69f, 71.3f, 27.14f, 71.01f, 31, 71);
        path.cubicTo(38.59f, 70.98f, 44.85f, 71.73f, 50.5f, 74);
        path.cubicTo(55.71f, 76.09f, 62.16f, 80.29f, 68.5f, 76);
        path.cubicTo(71.33f, 74.08f, 73, 69.77f, 74.5f, 66.5f);
        path.cubicTo(75.67f, 67, 76.83f, 67.5f, 78, 68);
        path.cubicTo(76.07f, 79.18f, 71.64f, 92.82f, 64, 98.5f);
        path.cubicTo(61.79f, 100.15f, 59.47f, 100.4f, 57, 102);
        path.cubicTo(53.62f, 104.18f, 49.05f, 105.88f, 44, 104);
        path.cubicTo(38.99f, 102.14f, 26.56f, 89.58f, 17.5f, 92);
        path.cubicTo(12.89f, 93.23f, 8.3f, 95.93f, 6, 99.5f);
        path.cubicTo(3.93f, 102.71f, 6.56f, 105.38f, 1, 105.5f);
        path.cubicTo(0.49f, 105.1f, 0.86f, 105.32f, 0, 105);
        path.cubicTo(0, 104.17f, 0, 103.33f, 0, 102.5f);
        path.cubicTo(1.51f, 100.1f, 0.13f, 94.29f, 1, 91.5f);
        path.cubicTo(2.96f, 85.21f, 5.93f, 79.31f, 9.5f, 74.5f);
        path.cubicTo(15.08f, 66.98f, 24.6f, 62.77f, 32.5f, 57.5f);
        path.cubicTo(35.02f, 55.82f, 36.94f, 52.38f, 39.5f, 51);
        path.cubicTo(48.01f, 46.4f, 51.85f, 42.13f, 53.5f, 30.5f);
        path.cubicTo(55.01f, 19.86f, 46.25f, 9.33f, 39, 7);
        path.cubicTo(31.79f, 4.68f, 19.68f, 11.44f, 19.5f, 18);
        path.cubicTo(19.9f, 18.51f, 19.68f, 18.14f, 20, 19);
        path.cubicTo(25.6f, 20.68f, 31.94f, 26.69f, 33.5f, 32.5f);
        path.cubicTo(37.16f, 46.12f, 19.83f, 54.16f, 10, 47.5f);
        path.cubicTo(7.29f, 45.66f, 6.04f, 42.62f, 4.5f, 39.5f);
        path.cubicTo(-5.96f, 18.35f, 18.36f, 8.3f, 29.5f, 1.5f);
        path.cubicTo(31.35f, 0.37f, 34.22f, 1.1f, 36, 0);
        path.close();
        // EVEN_ODD matters only where the single contour overlaps itself; for a simple outline it
        // fills the same area as the default winding rule.
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 3
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure3(Canvas canvas, PointF anchor, Paint paint) {
        // Same save, translate, scale and restore sequence as drawFigure2; the outline is one
        // contour about 80 by 100 glyph units.
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        // The contour starts partway down the left curl at (22.11, 53.11) and ends back there, so
        // the close adds no visible edge.
        path.moveTo(22.11f, 53.11f);
        path.cubicTo(22.07f, 50.95f, 22.29f, 49.15f, 22.61f, 47.61f);
        path.cubicTo(22.94f, 47.61f, 23.27f, 47.61f, 23.61f, 47.61f);
        path.cubicTo(25.11f, 46.69f, 27.08f, 47.18f, 29.11f, 46.61f);
        path.cubicTo(34.74f, 45.02f, 41.55f, 42.82f, 44.61f, 38.61f);
        path.cubicTo(50.78f, 30.09f, 49.08f, 13.96f, 41.11f, 8.61f);
        path.cubicTo(37.7f, 6.33f, 32.89f, 5.99f, 27.11f, 6.11f);
        path.cubicTo(25.4f, 8.21f, 23.22f, 8.23f, 22.61f, 11.61f);
        path.cubicTo(27.38f, 17.23f, 32.63f, 21.16f, 32.61f, 31.61f);
        path.cubicTo(28.68f, 35.97f, 27.28f, 40.33f, 20.61f, 42.11f);
        path.cubicTo(10.16f, 44.89f, 0.21f, 31.37f, 2.61f, 22.11f);
        path.cubicTo(4.83f, 13.49f, 11.09f, 7.36f, 18.61f, 4.11f);
        path.cubicTo(33.29f, -2.24f, 58.55f, -1.84f, 67.11f, 9.61f);
        path.cubicTo(80.42f, 27.42f, 68.65f, 44.04f, 50.11f, 48.11f);
        path.cubicTo(50.11f, 48.28f, 50.11f, 48.44f, 50.11f, 48.61f);
        path.cubicTo(61.31f, 48.4f, 73.06f, 56.03f, 76.11f, 63.61f);
        path.cubicTo(80.95f, 75.65f, 71.11f, 88.18f, 65.61f, 92.11f);
        path.cubicTo(48.91f, 104, 21.39f, 104.47f, 7.11f, 90.11f);
        path.cubicTo(3.71f, 86.7f, -1.84f, 79.24f, 0.61f, 70.61f);
        path.cubicTo(4.07f, 58.4f, 24.24f, 53.98f, 29.61f, 67.11f);
        path.cubicTo(34.21f, 78.36f, 20.84f, 85.51f, 23.11f, 91.11f);
        path.cubicTo(24.17f, 94.07f, 27.06f, 94.21f, 29.11f, 96.11f);
        path.cubicTo(42.52f, 96.28f, 47.03f, 88.71f, 50.11f, 78.61f);
        path.cubicTo(51.54f, 73.92f, 52.43f, 66.44f, 49.61f, 62.11f);
        path.cubicTo(45.31f, 55.51f, 32.17f, 53.69f, 22.11f, 53.11f);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 4
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure4(Canvas canvas, PointF anchor, Paint paint) {
        // Same transform pattern as the other single figures, with a one-contour outline filled
        // under EVEN_ODD.
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        // One contour tracing the diagonal, the crossbar from x 0 to 81 at y 67 to 73, and the
        // stem with a foot from x 31.5 to 76 at y 94.5 to 100.
        path.moveTo(30, 0);
        path.cubicTo(41.83f, 0, 53.67f, 0, 65.5f, 0);
        path.cubicTo(65.5f, 0.33f, 65.5f, 0.67f, 65.5f, 1);
        path.cubicTo(63.14f, 2.87f, 62.26f, 6, 60.5f, 8.5f);
        path.cubicTo(56.87f, 13.67f, 52.36f, 18.37f, 48.5f, 23.5f);
        path.cubicTo(41.37f, 32.99f, 32.2f, 40.84f, 25, 50.5f);
        path.cubicTo(20.68f, 56.29f, 13.5f, 60.32f, 10, 67);
        path.cubicTo(20.5f, 67, 31, 67, 41.5f, 67);
        path.cubicTo(41.5f, 58.5f, 41.5f, 50, 41.5f, 41.5f);
        path.cubicTo(45.82f, 38.14f, 49.68f, 32.89f, 53, 28.5f);
        path.cubicTo(54.67f, 27, 56.33f, 25.5f, 58, 24);
        path.cubicTo(60.31f, 20.94f, 62.81f, 17.12f, 66, 15);
        path.cubicTo(66, 32.33f, 66, 49.67f, 66, 67);
        path.cubicTo(71, 67, 76, 67, 81, 67);
        path.cubicTo(81, 69, 81, 71, 81, 73);
        path.cubicTo(76, 73, 71, 73, 66, 73);
        path.cubicTo(65.92f, 79.1f, 65.97f, 85.82f, 67, 90.5f);
        path.cubicTo(68.41f, 91.4f, 70.3f, 92.8f, 71.5f, 94);
        path.cubicTo(73, 94.17f, 74.5f, 94.33f, 76, 94.5f);
        path.cubicTo(76, 96.33f, 76, 98.17f, 76, 100);
        path.cubicTo(61.17f, 100, 46.33f, 100, 31.5f, 100);
        path.cubicTo(31.5f, 98.17f, 31.5f, 96.33f, 31.5f, 94.5f);
        path.cubicTo(35.3f, 94.4f, 39.48f, 92.96f, 40.5f, 90);
        path.cubicTo(42.63f, 87.01f, 41.57f, 78.25f, 41.5f, 73.5f);
        path.cubicTo(38.51f, 72.51f, 33.32f, 73, 29.5f, 73);
        path.cubicTo(20.67f, 73, 11.83f, 73, 3, 73);
        path.cubicTo(1.82f, 71.23f, 0.48f, 70.59f, 0, 68);
        path.cubicTo(2.48f, 66.17f, 9.23f, 56.43f, 11, 53.5f);
        path.cubicTo(11.56f, 52.58f, 10.82f, 51.77f, 11, 51.5f);
        path.cubicTo(12.17f, 49.81f, 14.37f, 48.27f, 15.5f, 46.5f);
        path.cubicTo(22.23f, 35.93f, 29.86f, 16.32f, 30, 0);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 5
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure5(Canvas canvas, PointF anchor, Paint paint) {
        canvas.save();
        // The extra unit to the right appears only in this method. drawFigure15 places the same
        // outline without it.
        canvas.translate(anchor.x + 1, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        // The top edge sits at y -0.5, so after scaling the figure begins about 0.17 units above
        // the anchor.
        path.moveTo(4.5f, -0.5f);
        path.cubicTo(26.33f, -0.5f, 48.17f, -0.5f, 70, -0.5f);
        path.cubicTo(70, -0.17f, 70, 0.17f, 70, 0.5f);
        path.cubicTo(68.57f, 1.76f, 68.44f, 3.7f, 67.5f, 5.5f);
        path.cubicTo(65.63f, 9.1f, 62.71f, 14.17f, 59.5f, 16.5f);
        path.cubicTo(45.2f, 26.89f, 27.26f, 19.68f, 9.5f, 21);
        path.cubicTo(9.5f, 28.33f, 9.5f, 35.67f, 9.5f, 43);
        path.cubicTo(9.83f, 43, 10.17f, 43, 10.5f, 43);
        path.cubicTo(13.52f, 40.07f, 18.23f, 39.2f, 22.5f, 37.5f);
        path.cubicTo(40.01f, 30.53f, 55.53f, 36.76f, 65, 48);
        path.cubicTo(67.44f, 50.9f, 67.06f, 56.2f, 68, 60.5f);
        path.cubicTo(68.67f, 63.57f, 68.88f, 68.63f, 68, 72);
        path.cubicTo(66.97f, 75.92f, 65.5f, 80.27f, 63.5f, 83.5f);
        path.cubicTo(59.22f, 90.41f, 52.3f, 97.17f, 43.5f, 99.5f);
        path.cubicTo(39.67f, 99.5f, 35.83f, 99.5f, 32, 99.5f);
        path.cubicTo(14.53f, 99.5f, 3.69f, 93.88f, 0.5f, 80);
        path.cubicTo(-2.06f, 68.86f, 12.44f, 55.79f, 22, 62);
        path.cubicTo(26.05f, 64.63f, 32.32f, 73.04f, 29, 81);
        path.cubicTo(27.44f, 84.75f, 22.95f, 86.36f, 22, 90.5f);
        path.cubicTo(22.63f, 91.18f, 22.68f, 91.38f, 23, 92.5f);
        path.cubicTo(25.22f, 93.61f, 26.58f, 95.03f, 29.5f, 95.5f);
        path.cubicTo(31, 95, 32.5f, 94.5f, 34, 94);
        path.cubicTo(39.82f, 90.35f, 44.05f, 81.94f, 46, 74.5f);
        path.cubicTo(49.92f, 59.54f, 37.53f, 38.85f, 21.5f, 43);
        path.cubicTo(14.53f, 44.8f, 10.1f, 49.3f, 4.5f, 52.5f);
        // The final segment runs straight up the left edge at x 4.5 from y 52.5 back to the
        // starting corner.
        path.cubicTo(4.5f, 34.84f, 4.5f, 17.16f, 4.5f, -0.5f);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 6
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure6(Canvas canvas, PointF anchor, Paint paint) {
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        // No setFillType call, so this path keeps Path's default winding fill.
        path.moveTo(69.18f, 9.88f);
        path.cubicTo(72.7f, 13.45f, 75.65f, 20.88f, 72.68f, 27.88f);
        path.cubicTo(71.25f, 31.23f, 68.61f, 32.58f, 66.18f, 34.88f);
        path.cubicTo(56.16f, 35.76f, 50.57f, 33.07f, 47.68f, 25.38f);
        path.cubicTo(47.2f, 24.12f, 46.01f, 21.82f, 46.68f, 19.38f);
        path.cubicTo(47.57f, 16.13f, 52.46f, 12.62f, 51.18f, 9.38f);
        path.cubicTo(48.71f, 2.32f, 37.93f, 5.17f, 34.18f, 8.88f);
        path.cubicTo(28.69f, 14.3f, 25.81f, 33.1f, 25.67f, 45.04f);
        path.cubicTo(25.67f, 45.67f, 25.67f, 46.29f, 25.68f, 46.88f);
        path.cubicTo(32.86f, 46.86f, 36.55f, 44, 42.68f, 42.38f);
        path.lineTo(50.68f, 42.38f);
        path.cubicTo(65.3f, 39.16f, 74.72f, 52.53f, 77.68f, 62.88f);
        path.cubicTo(82.98f, 81.43f, 63.26f, 96.92f, 52.18f, 99.88f);
        path.cubicTo(47.39f, 101.16f, 28.42f, 100.04f, 26.18f, 98.38f);
        path.cubicTo(27.05f, 98.06f, 26.66f, 98.28f, 27.18f, 97.88f);
        path.cubicTo(11.93f, 93.99f, 5.34f, 77.85f, 1.68f, 61.88f);
        path.cubicTo(1.26f, 60.05f, -0.57f, 48.55f, 0.18f, 46.88f);
        path.cubicTo(1.86f, 43.1f, 2.22f, 37.78f, 3.68f, 33.38f);
        path.cubicTo(6.16f, 25.86f, 9.6f, 19.11f, 14.2f, 13.55f);
        path.cubicTo(17.19f, 9.95f, 20.66f, 6.85f, 24.68f, 4.38f);
        path.cubicTo(38.51f, -4.13f, 60.29f, 0.88f, 69.18f, 9.88f);
        path.close();
        // The counter is a second contour. Under winding fill it stays unpainted only because it
        // runs counterclockwise on screen, down its left side and up its right, while the outer
        // outline runs clockwise; reversing either one would fill the counter in.
        path.moveTo(37.68f, 51.88f);
        path.cubicTo(34.22f, 54.51f, 30.98f, 55.57f, 29.18f, 59.88f);
        path.cubicTo(23.73f, 72.9f, 27.47f, 96.16f, 42.18f, 95.88f);
        path.cubicTo(42.87f, 95.32f, 43.61f, 95.13f, 44.68f, 94.88f);
        path.cubicTo(46.53f, 92.18f, 49.32f, 90.11f, 50.68f, 86.88f);
        path.cubicTo(56.41f, 73.21f, 55.21f, 51.64f, 37.68f, 51.88f);
        path.close();
        // Drawn with the paint as passed; a stroking paint outlines both contours whatever the
        // winding.
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 7
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure7(Canvas canvas, PointF anchor, Paint paint) {
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        // The outline starts at y 1 rather than 0, so the figure begins about 0.34 units below the
        // anchor after scaling.
        path.moveTo(0, 1);
        path.cubicTo(1.17f, 1, 2.33f, 1, 3.5f, 1);
        path.cubicTo(3.59f, 4.41f, 4.72f, 7.01f, 8.5f, 7);
        path.cubicTo(10.91f, 5.05f, 19.32f, 1.85f, 22.5f, 1);
        path.cubicTo(25.96f, 0.08f, 41.96f, 0.47f, 44.5f, 1.5f);
        path.cubicTo(52.7f, 4.82f, 57.76f, 13.29f, 68.5f, 13.5f);
        path.cubicTo(70.79f, 11.16f, 73.22f, 9.4f, 75, 6.5f);
        path.cubicTo(75.82f, 5.17f, 76.18f, 1.7f, 77.5f, 1);
        path.cubicTo(79.5f, 1, 81.5f, 1, 83.5f, 1);
        path.cubicTo(83.66f, 10.93f, 80.42f, 19.08f, 77.5f, 26);
        path.cubicTo(73.78f, 34.82f, 71.29f, 43.62f, 66.5f, 51.5f);
        path.cubicTo(63.59f, 56.28f, 60.18f, 61.63f, 58, 67);
        path.cubicTo(55.15f, 74.05f, 54.77f, 82.84f, 53, 90.5f);
        path.cubicTo(52.33f, 93.41f, 53.42f, 97.32f, 52, 99.5f);
        path.cubicTo(50.17f, 100.65f, 45.25f, 100, 42.5f, 100);
        path.cubicTo(34.83f, 100, 27.17f, 100, 19.5f, 100);
        path.cubicTo(19.47f, 60.98f, 56.01f, 55.94f, 67.5f, 28);
        path.cubicTo(67.17f, 28, 66.83f, 28, 66.5f, 28);
        path.cubicTo(64.56f, 29.85f, 62.39f, 29.95f, 59.5f, 31);
        path.cubicTo(41.78f, 37.44f, 37.44f, 23.84f, 26, 19);
        path.cubicTo(14.13f, 13.97f, 4.26f, 22.68f, 3.5f, 32.5f);
        path.cubicTo(2.33f, 32.5f, 1.17f, 32.5f, 0, 32.5f);
        path.cubicTo(0, 22, 0, 11.5f, 0, 1);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 8
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure8(Canvas canvas, PointF anchor, Paint paint) {
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        // Three contours under the default winding fill: the upper counter, then the lower
        // counter, both counterclockwise on screen, and last the clockwise outer outline. The
        // opposite directions are what leave both counters unpainted.
        path.moveTo(33.54f, 6.4f);
        path.cubicTo(27.4f, 10.35f, 22.44f, 7.97f, 19.54f, 16.4f);
        path.cubicTo(19.12f, 17.61f, 18.71f, 20.15f, 19.54f, 21.4f);
        path.cubicTo(20.86f, 25.32f, 23.87f, 26.32f, 27.04f, 28.4f);
        path.cubicTo(33.88f, 32.89f, 47.2f, 40.8f, 57.04f, 41.4f);
        path.cubicTo(58.99f, 38.41f, 61.85f, 35.57f, 63.04f, 31.9f);
        path.cubicTo(64.05f, 28.76f, 63.28f, 25.01f, 62.54f, 22.4f);
        path.cubicTo(58.79f, 9.26f, 50.6f, 6.17f, 33.54f, 6.4f);
        path.close();
        path.moveTo(21.54f, 55.9f);
        path.cubicTo(17.85f, 59.29f, 12.62f, 61.44f, 11.04f, 66.9f);
        path.cubicTo(10.2f, 69.79f, 10.97f, 75.76f, 11.54f, 77.9f);
        path.cubicTo(12.65f, 82.08f, 12.89f, 84.93f, 15.04f, 87.9f);
        path.cubicTo(22.12f, 97.69f, 40.53f, 97.32f, 50.04f, 90.4f);
        path.cubicTo(55.65f, 86.31f, 58.43f, 77.17f, 53.54f, 70.4f);
        path.cubicTo(46.79f, 61.05f, 33.59f, 60.16f, 21.54f, 55.9f);
        path.close();
        // The outer outline starts here; its position after the counters does not affect the fill,
        // only its direction does.
        path.moveTo(52.54f, 1.9f);
        path.cubicTo(51.66f, 2.21f, 52.05f, 1.99f, 51.54f, 2.4f);
        path.cubicTo(73.36f, 2.93f, 81.24f, 34.85f, 64.04f, 45.9f);
        path.cubicTo(64.2f, 46.06f, 64.37f, 46.23f, 64.54f, 46.4f);
        path.cubicTo(65.77f, 47.94f, 67.45f, 48.18f, 69.04f, 49.4f);
        path.cubicTo(71.34f, 51.17f, 74.34f, 55.63f, 75.54f, 58.4f);
        path.cubicTo(77.02f, 61.82f, 77.66f, 68.17f, 76.54f, 72.4f);
        path.cubicTo(75.72f, 75.47f, 76.15f, 77.3f, 75.04f, 79.9f);
        path.cubicTo(70.33f, 90.87f, 59.27f, 97.99f, 48.04f, 102.4f);
        path.cubicTo(45.39f, 103.44f, 36.41f, 102.99f, 34.04f, 102.4f);
        path.cubicTo(30.7f, 102.23f, 27.37f, 102.06f, 24.04f, 101.9f);
        path.cubicTo(16.39f, 99.28f, 5.13f, 92.85f, 1.54f, 84.4f);
        path.cubicTo(-3.77f, 71.93f, 5.78f, 56.97f, 13.04f, 53.4f);
        path.cubicTo(12.64f, 52.34f, 13.05f, 52.49f, 12.54f, 51.9f);
        path.cubicTo(10.51f, 47.44f, 5.79f, 44.43f, 3.54f, 37.9f);
        path.cubicTo(-3.89f, 16.36f, 14.03f, 4.73f, 27.04f, 1.4f);
        path.cubicTo(27.74f, 0.95f, 29.84f, 0.85f, 30.54f, 0.4f);
        path.cubicTo(30.85f, 0.39f, 31.17f, 0.38f, 31.5f, 0.37f);
        path.cubicTo(38.13f, 0.15f, 48.71f, -0.88f, 52.54f, 1.9f);
        path.close();
        // No setFillType call here either, so changing the order of points in any of the three
        // contours changes which areas are filled.
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 9
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure9(Canvas canvas, PointF anchor, Paint paint) {
        // Two contours under the default winding rule, with the same dependence on winding
        // direction as drawFigure6.
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        path.moveTo(38.5f, 4.5f);
        path.cubicTo(35.5f, 6.36f, 32.03f, 5.76f, 30, 8.5f);
        path.cubicTo(24.92f, 15.35f, 22.03f, 31.12f, 27.5f, 40);
        path.cubicTo(29.16f, 42.7f, 31.82f, 44.32f, 34, 46.5f);
        path.cubicTo(37.96f, 46.57f, 41.23f, 46.16f, 44, 45.5f);
        path.cubicTo(45.55f, 43.23f, 47.89f, 41.2f, 49, 38.5f);
        path.cubicTo(54.48f, 25.17f, 50.63f, 6.96f, 38.5f, 4.5f);
        path.close();
        // The second contour is the outer outline, including the tail; the first contour, above,
        // is the loop's counter, which runs counterclockwise on screen.
        path.moveTo(65.41f, 9.43f);
        path.cubicTo(69.12f, 13.14f, 72.32f, 19.83f, 74.41f, 24.93f);
        path.cubicTo(76.7f, 30.52f, 75.45f, 35.91f, 76.91f, 42.93f);
        path.cubicTo(78.04f, 48.4f, 77.41f, 57.12f, 75.91f, 62.43f);
        path.cubicTo(73.75f, 70.03f, 70.55f, 78, 66.41f, 83.93f);
        path.cubicTo(63.03f, 88.76f, 47.81f, 102.71f, 41.41f, 103.43f);
        path.cubicTo(27.15f, 105.04f, 11.93f, 94.76f, 6.91f, 86.93f);
        path.cubicTo(1.49f, 78.48f, 7.32f, 67.25f, 14.41f, 64.93f);
        path.cubicTo(20.97f, 62.78f, 30.32f, 66.32f, 31.91f, 70.93f);
        path.cubicTo(37.85f, 77.42f, 26.51f, 85.3f, 27.91f, 93.43f);
        path.cubicTo(29.62f, 94.61f, 33.18f, 98.06f, 36.41f, 95.93f);
        path.cubicTo(40.07f, 94.72f, 41.43f, 91.84f, 43.41f, 88.93f);
        path.cubicTo(50.29f, 78.8f, 52.42f, 68.23f, 52.41f, 50.43f);
        path.cubicTo(48.29f, 50.86f, 46.09f, 53.59f, 42.91f, 54.93f);
        path.cubicTo(37.79f, 57.08f, 26.44f, 58.79f, 19.91f, 56.93f);
        path.cubicTo(5.26f, 52.74f, -6.37f, 32.39f, 3.91f, 15.93f);
        path.cubicTo(5.33f, 13.64f, 6.33f, 11, 8.41f, 9.43f);
        path.cubicTo(8.65f, 9.24f, 8.9f, 9.06f, 9.15f, 8.88f);
        path.cubicTo(13.05f, 6.05f, 17.96f, 3.42f, 22.91f, 1.93f);
        path.cubicTo(37.92f, -2.6f, 57.22f, 1.23f, 65.41f, 9.43f);
        path.close();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 10
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure10(Canvas canvas, PointF anchor, Paint paint) {
        canvas.save();
        // The left digit is placed 12 units left of the anchor and the zero 8 units right, half a
        // unit higher. The left outline ends at 54 × 0.342 ≈ 18.5, that is 6.5 right of the
        // anchor, leaving about 1.5 units before the zero.
        canvas.translate(anchor.x - 12, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        path.moveTo(20, 0);
        path.cubicTo(28, 0, 36, 0, 44, 0);
        path.cubicTo(44, 19.16f, 44, 38.34f, 44, 57.5f);
        path.cubicTo(44, 68.16f, 43.38f, 80.18f, 44.5f, 90);
        path.cubicTo(45.86f, 90.9f, 46.27f, 91.89f, 48, 92.5f);
        path.cubicTo(49.32f, 93.54f, 51.83f, 93.88f, 54, 94);
        path.cubicTo(54, 95.67f, 54, 97.33f, 54, 99);
        path.cubicTo(39.17f, 99, 24.33f, 99, 9.5f, 99);
        path.cubicTo(9.5f, 97.33f, 9.5f, 95.67f, 9.5f, 94);
        path.cubicTo(14.87f, 94.03f, 16.39f, 92.05f, 19, 89.5f);
        path.cubicTo(19, 65.84f, 19, 42.16f, 19, 18.5f);
        path.cubicTo(18.83f, 18.5f, 18.67f, 18.5f, 18.5f, 18.5f);
        path.cubicTo(18.5f, 18.67f, 18.5f, 18.83f, 18.5f, 19);
        path.cubicTo(14.17f, 28.5f, 9.83f, 38, 5.5f, 47.5f);
        path.cubicTo(3.83f, 47.5f, 2.17f, 47.5f, 0.5f, 47.5f);
        path.cubicTo(0.5f, 47.17f, 0.5f, 46.83f, 0.5f, 46.5f);
        path.cubicTo(4.71f, 40.99f, 6.14f, 32.6f, 9, 26);
        path.cubicTo(12.27f, 18.45f, 18.55f, 8.39f, 20, 0);
        path.close();
        // The left digit is one contour, so EVEN_ODD fills it the same way winding would.
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();
        // A separate save/restore pair, so the zero's translate is measured from the caller's
        // matrix and not from the left digit's transform.
        canvas.save();
        // The extra -0.5 raises the zero by half a unit relative to the left digit, since its
        // outline's top is at y 0 rather than the left digit's level.
        canvas.translate(anchor.x + 8, anchor.y - 0.5f);
        canvas.scale(0.342f, 0.342f);
        Path path1 = new Path();
        path1.moveTo(77.91f, 73);
        path1.cubicTo(72.4f, 89.59f, 62.25f, 97.48f, 44.91f, 102.5f);
        path1.cubicTo(37.09f, 104.77f, 28.18f, 100.25f, 23.91f, 98);
        path1.cubicTo(7.21f, 89.19f, -4.85f, 62.51f, 1.91f, 37);
        path1.cubicTo(6.02f, 21.51f, 13.02f, 11.16f, 25.41f, 4);
        path1.cubicTo(27.89f, 2.57f, 31.84f, 1.21f, 34.41f, 0.5f);
        path1.cubicTo(36.06f, 0.05f, 37.81f, 0.67f, 38.91f, 0);
        path1.cubicTo(72.26f, -0.33f, 88.81f, 40.22f, 77.91f, 73);
        path1.close();
        // The zero's counter runs counterclockwise on screen while the outer contour above runs
        // clockwise, which, with no setFillType on path1, leaves it hollow under the default
        // winding fill.
        path1.moveTo(39.41f, 7);
        path1.cubicTo(37.91f, 8.19f, 35.55f, 8.47f, 34.41f, 10);
        path1.cubicTo(30.52f, 15.26f, 29.58f, 23, 27.91f, 30.5f);
        path1.lineTo(27.91f, 36);
        path1.cubicTo(24.79f, 50.87f, 27.98f, 83.77f, 33.91f, 92.5f);
        path1.cubicTo(35.25f, 93.67f, 36.58f, 94.84f, 37.91f, 96);
        path1.cubicTo(41.05f, 96.24f, 43.56f, 96.67f, 45.91f, 95);
        path1.cubicTo(53.27f, 89.79f, 57.23f, 56.79f, 54.41f, 44);
        path1.cubicTo(53.39f, 39.35f, 54.29f, 34.28f, 53.41f, 30.5f);
        path1.cubicTo(51.62f, 22.81f, 51.49f, 10.82f, 44.91f, 8.5f);
        path1.cubicTo(43.63f, 7.28f, 41.98f, 7.01f, 39.41f, 7);
        path1.close();
        canvas.drawPath(path1, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 11
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure11(Canvas canvas, PointF anchor, Paint paint) {
        canvas.save();
        // Both digits share one transform at anchor.x - 8, rather than -12 with a second translate
        // as in the other two-digit figures. The pair spans from about -7.8 to 31.5 around the
        // anchor.
        canvas.translate(anchor.x - 8, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        path.moveTo(20, 0);
        path.cubicTo(28, 0, 36, 0, 44, 0);
        path.cubicTo(44, 19.16f, 44, 38.34f, 44, 57.5f);
        path.cubicTo(44, 68.16f, 43.38f, 80.18f, 44.5f, 90);
        path.cubicTo(45.86f, 90.9f, 46.27f, 91.89f, 48, 92.5f);
        path.cubicTo(49.32f, 93.54f, 51.83f, 93.88f, 54, 94);
        path.cubicTo(54, 95.67f, 54, 97.33f, 54, 99);
        path.cubicTo(39.17f, 99, 24.33f, 99, 9.5f, 99);
        path.cubicTo(9.5f, 97.33f, 9.5f, 95.67f, 9.5f, 94);
        path.cubicTo(14.87f, 94.03f, 16.39f, 92.05f, 19, 89.5f);
        path.cubicTo(19, 65.84f, 19, 42.16f, 19, 18.5f);
        path.cubicTo(18.83f, 18.5f, 18.67f, 18.5f, 18.5f, 18.5f);
        path.cubicTo(18.5f, 18.67f, 18.5f, 18.83f, 18.5f, 19);
        path.cubicTo(14.17f, 28.5f, 9.83f, 38, 5.5f, 47.5f);
        path.cubicTo(3.83f, 47.5f, 2.17f, 47.5f, 0.5f, 47.5f);
        path.cubicTo(0.5f, 47.17f, 0.5f, 46.83f, 0.5f, 46.5f);
        path.cubicTo(4.71f, 40.99f, 6.14f, 32.6f, 9, 26);
        path.cubicTo(12.27f, 18.45f, 18.55f, 8.39f, 20, 0);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        // Drawn before any restore, so path1 uses the same translate and scale as the first digit.
        Path path1 = new Path();
        // The second digit repeats the first with every x value increased by 61.5, about 21 units
        // after scaling.
        path1.moveTo(81.5f, 0);
        path1.cubicTo(89.5f, 0, 97.5f, 0, 105.5f, 0);
        path1.cubicTo(105.5f, 19.16f, 105.5f, 38.34f, 105.5f, 57.5f);
        path1.cubicTo(105.5f, 68.16f, 104.88f, 80.18f, 106, 90);
        path1.cubicTo(107.36f, 90.9f, 107.77f, 91.89f, 109.5f, 92.5f);
        path1.cubicTo(110.82f, 93.54f, 113.33f, 93.88f, 115.5f, 94);
        path1.cubicTo(115.5f, 95.67f, 115.5f, 97.33f, 115.5f, 99);
        path1.cubicTo(100.67f, 99, 85.83f, 99, 71, 99);
        path1.cubicTo(71, 97.33f, 71, 95.67f, 71, 94);
        path1.cubicTo(76.37f, 94.03f, 77.89f, 92.05f, 80.5f, 89.5f);
        path1.cubicTo(80.5f, 65.84f, 80.5f, 42.16f, 80.5f, 18.5f);
        path1.cubicTo(80.33f, 18.5f, 80.17f, 18.5f, 80, 18.5f);
        path1.cubicTo(80, 18.67f, 80, 18.83f, 80, 19);
        path1.cubicTo(75.67f, 28.5f, 71.33f, 38, 67, 47.5f);
        path1.cubicTo(65.33f, 47.5f, 63.67f, 47.5f, 62, 47.5f);
        path1.cubicTo(62, 47.17f, 62, 46.83f, 62, 46.5f);
        path1.cubicTo(66.21f, 40.99f, 67.64f, 32.6f, 70.5f, 26);
        path1.cubicTo(73.77f, 18.45f, 80.05f, 8.39f, 81.5f, 0);
        path1.close();
        path1.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path1, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 12
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure12(Canvas canvas, PointF anchor, Paint paint) {
        // Both glyphs are drawn under one transform. The first path is drawFigure2's outline moved
        // 61 units right. The second is the left outline shared with drawFigure10, except that
        // its base runs down to y 102.5 instead of 99.
        canvas.save();
        canvas.translate(anchor.x - 12, anchor.y);
        canvas.scale(0.342f, 0.342f);
        // Unlike drawFigure10 and drawFigure13 to drawFigure16, the 2 gets no second translate;
        // its leftmost point, at about x 61, becomes 61 × 0.342 ≈ 20.9, so it starts near -12 +
        // 20.9 = 8.9.
        Path path = new Path();
        path.moveTo(97, 0);
        path.cubicTo(102, 0, 107, 0, 112, 0);
        path.cubicTo(123.02f, 2.86f, 134.79f, 8.85f, 139, 18.5f);
        path.cubicTo(140.16f, 21.16f, 139.7f, 23.32f, 140.5f, 26.5f);
        path.cubicTo(141.03f, 28.59f, 141.78f, 34.14f, 141, 37);
        path.cubicTo(140.34f, 39.42f, 138.91f, 42.55f, 137.5f, 44.5f);
        path.cubicTo(129.73f, 55.21f, 111.16f, 58.13f, 97.5f, 64);
        path.cubicTo(91.63f, 66.53f, 84.8f, 67.97f, 81.5f, 73);
        path.cubicTo(81.83f, 73, 82.17f, 73, 82.5f, 73);
        path.cubicTo(84.69f, 71.3f, 88.14f, 71.01f, 92, 71);
        path.cubicTo(99.59f, 70.98f, 105.85f, 71.73f, 111.5f, 74);
        path.cubicTo(116.71f, 76.09f, 123.16f, 80.29f, 129.5f, 76);
        path.cubicTo(132.33f, 74.08f, 134, 69.77f, 135.5f, 66.5f);
        path.cubicTo(136.67f, 67, 137.83f, 67.5f, 139, 68);
        path.cubicTo(137.07f, 79.18f, 132.63f, 92.82f, 125, 98.5f);
        path.cubicTo(122.79f, 100.15f, 120.47f, 100.4f, 118, 102);
        path.cubicTo(114.62f, 104.18f, 110.05f, 105.88f, 105, 104);
        path.cubicTo(99.99f, 102.14f, 87.56f, 89.58f, 78.5f, 92);
        path.cubicTo(73.89f, 93.23f, 69.3f, 95.93f, 67, 99.5f);
        path.cubicTo(64.93f, 102.71f, 67.56f, 105.38f, 62, 105.5f);
        path.cubicTo(61.49f, 105.1f, 61.86f, 105.32f, 61, 105);
        path.cubicTo(61, 104.17f, 61, 103.33f, 61, 102.5f);
        path.cubicTo(62.51f, 100.1f, 61.13f, 94.29f, 62, 91.5f);
        path.cubicTo(63.96f, 85.21f, 66.93f, 79.31f, 70.5f, 74.5f);
        path.cubicTo(76.08f, 66.98f, 85.6f, 62.77f, 93.5f, 57.5f);
        path.cubicTo(96.02f, 55.82f, 97.94f, 52.38f, 100.5f, 51);
        path.cubicTo(109.01f, 46.4f, 112.85f, 42.13f, 114.5f, 30.5f);
        path.cubicTo(116.01f, 19.86f, 107.25f, 9.33f, 100, 7);
        path.cubicTo(92.79f, 4.68f, 80.68f, 11.44f, 80.5f, 18);
        path.cubicTo(80.9f, 18.51f, 80.68f, 18.14f, 81, 19);
        path.cubicTo(86.6f, 20.68f, 92.94f, 26.69f, 94.5f, 32.5f);
        path.cubicTo(98.16f, 46.12f, 80.83f, 54.16f, 71, 47.5f);
        path.cubicTo(68.29f, 45.66f, 67.04f, 42.62f, 65.5f, 39.5f);
        path.cubicTo(55.04f, 18.35f, 79.36f, 8.3f, 90.5f, 1.5f);
        path.cubicTo(92.35f, 0.37f, 95.22f, 1.1f, 97, 0);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        // The left digit is added after the 2 under the same matrix; each path has its own
        // EVEN_ODD setting.
        Path path1 = new Path();
        path1.moveTo(20, 0);
        path1.cubicTo(28, 0, 36, 0, 44, 0);
        path1.cubicTo(44, 19.16f, 44, 38.34f, 44, 57.5f);
        path1.cubicTo(44, 68.16f, 43.38f, 80.18f, 44.5f, 90);
        path1.cubicTo(45.86f, 90.9f, 46.27f, 91.89f, 48, 92.5f);
        path1.cubicTo(49.32f, 93.54f, 51.83f, 93.88f, 54, 94);
        path1.cubicTo(54, 96.83f, 54, 99.67f, 54, 102.5f);
        path1.cubicTo(39, 102.5f, 24, 102.5f, 9, 102.5f);
        path1.cubicTo(9.17f, 99.67f, 9.33f, 96.83f, 9.5f, 94);
        path1.cubicTo(14.87f, 94.03f, 16.39f, 92.05f, 19, 89.5f);
        path1.cubicTo(19, 65.84f, 19, 42.16f, 19, 18.5f);
        path1.cubicTo(18.83f, 18.5f, 18.67f, 18.5f, 18.5f, 18.5f);
        path1.cubicTo(18.5f, 18.67f, 18.5f, 18.83f, 18.5f, 19);
        path1.cubicTo(14.17f, 28.5f, 9.83f, 38, 5.5f, 47.5f);
        path1.cubicTo(3.83f, 47.5f, 2.17f, 47.5f, 0.5f, 47.5f);
        path1.cubicTo(0.5f, 47.17f, 0.5f, 46.83f, 0.5f, 46.5f);
        path1.cubicTo(4.71f, 40.99f, 6.14f, 32.6f, 9, 26);
        path1.cubicTo(12.27f, 18.45f, 18.55f, 8.39f, 20, 0);
        path1.close();
        path1.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path1, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 13
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure13(Canvas canvas, PointF anchor, Paint paint) {
        // The left outline is the one in drawFigure10; the right outline is drawFigure3's,
        // placed at +8.
        canvas.save();
        canvas.translate(anchor.x - 12, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        path.moveTo(20, 0);
        path.cubicTo(28, 0, 36, 0, 44, 0);
        path.cubicTo(44, 19.16f, 44, 38.34f, 44, 57.5f);
        path.cubicTo(44, 68.16f, 43.38f, 80.18f, 44.5f, 90);
        path.cubicTo(45.86f, 90.9f, 46.27f, 91.89f, 48, 92.5f);
        path.cubicTo(49.32f, 93.54f, 51.83f, 93.88f, 54, 94);
        path.cubicTo(54, 95.67f, 54, 97.33f, 54, 99);
        path.cubicTo(39.17f, 99, 24.33f, 99, 9.5f, 99);
        path.cubicTo(9.5f, 97.33f, 9.5f, 95.67f, 9.5f, 94);
        path.cubicTo(14.87f, 94.03f, 16.39f, 92.05f, 19, 89.5f);
        path.cubicTo(19, 65.84f, 19, 42.16f, 19, 18.5f);
        path.cubicTo(18.83f, 18.5f, 18.67f, 18.5f, 18.5f, 18.5f);
        path.cubicTo(18.5f, 18.67f, 18.5f, 18.83f, 18.5f, 19);
        path.cubicTo(14.17f, 28.5f, 9.83f, 38, 5.5f, 47.5f);
        path.cubicTo(3.83f, 47.5f, 2.17f, 47.5f, 0.5f, 47.5f);
        path.cubicTo(0.5f, 47.17f, 0.5f, 46.83f, 0.5f, 46.5f);
        path.cubicTo(4.71f, 40.99f, 6.14f, 32.6f, 9, 26);
        path.cubicTo(12.27f, 18.45f, 18.55f, 8.39f, 20, 0);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();

        // A second save/restore pair gives the 3 its own translate from the anchor, 20 units right
        // of the left digit's offset, which is about 58.5 glyph units.
        canvas.save();
        canvas.translate(anchor.x + 8, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path1 = new Path();
        path1.moveTo(22.11f, 53.11f);
        path1.cubicTo(22.07f, 50.95f, 22.29f, 49.15f, 22.61f, 47.61f);
        path1.cubicTo(22.94f, 47.61f, 23.27f, 47.61f, 23.61f, 47.61f);
        path1.cubicTo(25.11f, 46.69f, 27.08f, 47.18f, 29.11f, 46.61f);
        path1.cubicTo(34.74f, 45.02f, 41.55f, 42.82f, 44.61f, 38.61f);
        path1.cubicTo(50.78f, 30.09f, 49.08f, 13.96f, 41.11f, 8.61f);
        path1.cubicTo(37.7f, 6.33f, 32.89f, 5.99f, 27.11f, 6.11f);
        path1.cubicTo(25.4f, 8.21f, 23.22f, 8.23f, 22.61f, 11.61f);
        path1.cubicTo(27.38f, 17.23f, 32.63f, 21.16f, 32.61f, 31.61f);
        path1.cubicTo(28.68f, 35.97f, 27.28f, 40.33f, 20.61f, 42.11f);
        path1.cubicTo(10.16f, 44.89f, 0.21f, 31.37f, 2.61f, 22.11f);
        path1.cubicTo(4.83f, 13.49f, 11.09f, 7.36f, 18.61f, 4.11f);
        path1.cubicTo(33.29f, -2.24f, 58.55f, -1.84f, 67.11f, 9.61f);
        path1.cubicTo(80.42f, 27.42f, 68.65f, 44.04f, 50.11f, 48.11f);
        path1.cubicTo(50.11f, 48.28f, 50.11f, 48.44f, 50.11f, 48.61f);
        path1.cubicTo(61.31f, 48.4f, 73.06f, 56.03f, 76.11f, 63.61f);
        path1.cubicTo(80.95f, 75.65f, 71.11f, 88.18f, 65.61f, 92.11f);
        path1.cubicTo(48.91f, 104, 21.39f, 104.47f, 7.11f, 90.11f);
        path1.cubicTo(3.71f, 86.7f, -1.84f, 79.24f, 0.61f, 70.61f);
        path1.cubicTo(4.07f, 58.4f, 24.24f, 53.98f, 29.61f, 67.11f);
        path1.cubicTo(34.21f, 78.36f, 20.84f, 85.51f, 23.11f, 91.11f);
        path1.cubicTo(24.17f, 94.07f, 27.06f, 94.21f, 29.11f, 96.11f);
        path1.cubicTo(42.52f, 96.28f, 47.03f, 88.71f, 50.11f, 78.61f);
        path1.cubicTo(51.54f, 73.92f, 52.43f, 66.44f, 49.61f, 62.11f);
        path1.cubicTo(45.31f, 55.51f, 32.17f, 53.69f, 22.11f, 53.11f);
        path1.close();
        path1.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path1, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 14
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure14(Canvas canvas, PointF anchor, Paint paint) {
        // The left outline is the one in drawFigure10; the right outline is drawFigure4's, placed
        // at +8.
        canvas.save();
        canvas.translate(anchor.x - 12, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        path.moveTo(20, 0);
        path.cubicTo(28, 0, 36, 0, 44, 0);
        path.cubicTo(44, 19.16f, 44, 38.34f, 44, 57.5f);
        path.cubicTo(44, 68.16f, 43.38f, 80.18f, 44.5f, 90);
        path.cubicTo(45.86f, 90.9f, 46.27f, 91.89f, 48, 92.5f);
        path.cubicTo(49.32f, 93.54f, 51.83f, 93.88f, 54, 94);
        path.cubicTo(54, 95.67f, 54, 97.33f, 54, 99);
        path.cubicTo(39.17f, 99, 24.33f, 99, 9.5f, 99);
        path.cubicTo(9.5f, 97.33f, 9.5f, 95.67f, 9.5f, 94);
        path.cubicTo(14.87f, 94.03f, 16.39f, 92.05f, 19, 89.5f);
        path.cubicTo(19, 65.84f, 19, 42.16f, 19, 18.5f);
        path.cubicTo(18.83f, 18.5f, 18.67f, 18.5f, 18.5f, 18.5f);
        path.cubicTo(18.5f, 18.67f, 18.5f, 18.83f, 18.5f, 19);
        path.cubicTo(14.17f, 28.5f, 9.83f, 38, 5.5f, 47.5f);
        path.cubicTo(3.83f, 47.5f, 2.17f, 47.5f, 0.5f, 47.5f);
        path.cubicTo(0.5f, 47.17f, 0.5f, 46.83f, 0.5f, 46.5f);
        path.cubicTo(4.71f, 40.99f, 6.14f, 32.6f, 9, 26);
        path.cubicTo(12.27f, 18.45f, 18.55f, 8.39f, 20, 0);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();

        // Same +8 placement as in drawFigure13, so the left digit and the 4 are 20 caller units
        // apart; the 4 reaches x 8 + 81 × 0.342 ≈ 35.7.
        canvas.save();
        canvas.translate(anchor.x + 8, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path1 = new Path();
        path1.moveTo(30, 0);
        path1.cubicTo(41.83f, 0, 53.67f, 0, 65.5f, 0);
        path1.cubicTo(65.5f, 0.33f, 65.5f, 0.67f, 65.5f, 1);
        path1.cubicTo(63.14f, 2.87f, 62.26f, 6, 60.5f, 8.5f);
        path1.cubicTo(56.87f, 13.67f, 52.36f, 18.37f, 48.5f, 23.5f);
        path1.cubicTo(41.37f, 32.99f, 32.2f, 40.84f, 25, 50.5f);
        path1.cubicTo(20.68f, 56.29f, 13.5f, 60.32f, 10, 67);
        path1.cubicTo(20.5f, 67, 31, 67, 41.5f, 67);
        path1.cubicTo(41.5f, 58.5f, 41.5f, 50, 41.5f, 41.5f);
        path1.cubicTo(45.82f, 38.14f, 49.68f, 32.89f, 53, 28.5f);
        path1.cubicTo(54.67f, 27, 56.33f, 25.5f, 58, 24);
        path1.cubicTo(60.31f, 20.94f, 62.81f, 17.12f, 66, 15);
        path1.cubicTo(66, 32.33f, 66, 49.67f, 66, 67);
        path1.cubicTo(71, 67, 76, 67, 81, 67);
        path1.cubicTo(81, 69, 81, 71, 81, 73);
        path1.cubicTo(76, 73, 71, 73, 66, 73);
        path1.cubicTo(65.92f, 79.1f, 65.97f, 85.82f, 67, 90.5f);
        path1.cubicTo(68.41f, 91.4f, 70.3f, 92.8f, 71.5f, 94);
        path1.cubicTo(73, 94.17f, 74.5f, 94.33f, 76, 94.5f);
        path1.cubicTo(76, 96.33f, 76, 98.17f, 76, 100);
        path1.cubicTo(61.17f, 100, 46.33f, 100, 31.5f, 100);
        path1.cubicTo(31.5f, 98.17f, 31.5f, 96.33f, 31.5f, 94.5f);
        path1.cubicTo(35.3f, 94.4f, 39.48f, 92.96f, 40.5f, 90);
        path1.cubicTo(42.63f, 87.01f, 41.57f, 78.25f, 41.5f, 73.5f);
        path1.cubicTo(38.51f, 72.51f, 33.32f, 73, 29.5f, 73);
        path1.cubicTo(20.67f, 73, 11.83f, 73, 3, 73);
        path1.cubicTo(1.82f, 71.23f, 0.48f, 70.59f, 0, 68);
        path1.cubicTo(2.48f, 66.17f, 9.23f, 56.43f, 11, 53.5f);
        path1.cubicTo(11.56f, 52.58f, 10.82f, 51.77f, 11, 51.5f);
        path1.cubicTo(12.17f, 49.81f, 14.37f, 48.27f, 15.5f, 46.5f);
        path1.cubicTo(22.23f, 35.93f, 29.86f, 16.32f, 30, 0);
        path1.close();
        path1.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path1, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 15
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure15(Canvas canvas, PointF anchor, Paint paint) {
        // The left outline is the one in drawFigure10; the right outline is drawFigure5's, placed
        // at +8 without the 1-unit shift that drawFigure5 adds.
        canvas.save();
        canvas.translate(anchor.x - 12, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        path.moveTo(20, 0);
        path.cubicTo(28, 0, 36, 0, 44, 0);
        path.cubicTo(44, 19.16f, 44, 38.34f, 44, 57.5f);
        path.cubicTo(44, 68.16f, 43.38f, 80.18f, 44.5f, 90);
        path.cubicTo(45.86f, 90.9f, 46.27f, 91.89f, 48, 92.5f);
        path.cubicTo(49.32f, 93.54f, 51.83f, 93.88f, 54, 94);
        path.cubicTo(54, 95.67f, 54, 97.33f, 54, 99);
        path.cubicTo(39.17f, 99, 24.33f, 99, 9.5f, 99);
        path.cubicTo(9.5f, 97.33f, 9.5f, 95.67f, 9.5f, 94);
        path.cubicTo(14.87f, 94.03f, 16.39f, 92.05f, 19, 89.5f);
        path.cubicTo(19, 65.84f, 19, 42.16f, 19, 18.5f);
        path.cubicTo(18.83f, 18.5f, 18.67f, 18.5f, 18.5f, 18.5f);
        path.cubicTo(18.5f, 18.67f, 18.5f, 18.83f, 18.5f, 19);
        path.cubicTo(14.17f, 28.5f, 9.83f, 38, 5.5f, 47.5f);
        path.cubicTo(3.83f, 47.5f, 2.17f, 47.5f, 0.5f, 47.5f);
        path.cubicTo(0.5f, 47.17f, 0.5f, 46.83f, 0.5f, 46.5f);
        path.cubicTo(4.71f, 40.99f, 6.14f, 32.6f, 9, 26);
        path.cubicTo(12.27f, 18.45f, 18.55f, 8.39f, 20, 0);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();

        // The 5's outline starts at y -0.5, so here too its top sits about 0.17 units above the
        // anchor.
        canvas.save();
        canvas.translate(anchor.x + 8, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path1 = new Path();
        path1.moveTo(4.5f, -0.5f);
        path1.cubicTo(26.33f, -0.5f, 48.17f, -0.5f, 70, -0.5f);
        path1.cubicTo(70, -0.17f, 70, 0.17f, 70, 0.5f);
        path1.cubicTo(68.57f, 1.76f, 68.44f, 3.7f, 67.5f, 5.5f);
        path1.cubicTo(65.63f, 9.1f, 62.71f, 14.17f, 59.5f, 16.5f);
        path1.cubicTo(45.2f, 26.89f, 27.26f, 19.68f, 9.5f, 21);
        path1.cubicTo(9.5f, 28.33f, 9.5f, 35.67f, 9.5f, 43);
        path1.cubicTo(9.83f, 43, 10.17f, 43, 10.5f, 43);
        path1.cubicTo(13.52f, 40.07f, 18.23f, 39.2f, 22.5f, 37.5f);
        path1.cubicTo(40.01f, 30.53f, 55.53f, 36.76f, 65, 48);
        path1.cubicTo(67.44f, 50.9f, 67.06f, 56.2f, 68, 60.5f);
        path1.cubicTo(68.67f, 63.57f, 68.88f, 68.63f, 68, 72);
        path1.cubicTo(66.97f, 75.92f, 65.5f, 80.27f, 63.5f, 83.5f);
        path1.cubicTo(59.22f, 90.41f, 52.3f, 97.17f, 43.5f, 99.5f);
        path1.cubicTo(39.67f, 99.5f, 35.83f, 99.5f, 32, 99.5f);
        path1.cubicTo(14.53f, 99.5f, 3.69f, 93.88f, 0.5f, 80);
        path1.cubicTo(-2.06f, 68.86f, 12.44f, 55.79f, 22, 62);
        path1.cubicTo(26.05f, 64.63f, 32.32f, 73.04f, 29, 81);
        path1.cubicTo(27.44f, 84.75f, 22.95f, 86.36f, 22, 90.5f);
        path1.cubicTo(22.63f, 91.18f, 22.68f, 91.38f, 23, 92.5f);
        path1.cubicTo(25.22f, 93.61f, 26.58f, 95.03f, 29.5f, 95.5f);
        path1.cubicTo(31, 95, 32.5f, 94.5f, 34, 94);
        path1.cubicTo(39.82f, 90.35f, 44.05f, 81.94f, 46, 74.5f);
        path1.cubicTo(49.92f, 59.54f, 37.53f, 38.85f, 21.5f, 43);
        path1.cubicTo(14.53f, 44.8f, 10.1f, 49.3f, 4.5f, 52.5f);
        path1.cubicTo(4.5f, 34.84f, 4.5f, 17.16f, 4.5f, -0.5f);
        path1.close();
        path1.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path1, paint);
        canvas.restore();
    }

    /**
     * Draw the time-signature figure 16
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawFigure16(Canvas canvas, PointF anchor, Paint paint) {
        // The left outline is the one in drawFigure10; the right outline is drawFigure6's and,
        // like it, uses the default winding fill.
        canvas.save();
        canvas.translate(anchor.x - 12, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path = new Path();
        path.moveTo(20, 0);
        path.cubicTo(28, 0, 36, 0, 44, 0);
        path.cubicTo(44, 19.16f, 44, 38.34f, 44, 57.5f);
        path.cubicTo(44, 68.16f, 43.38f, 80.18f, 44.5f, 90);
        path.cubicTo(45.86f, 90.9f, 46.27f, 91.89f, 48, 92.5f);
        path.cubicTo(49.32f, 93.54f, 51.83f, 93.88f, 54, 94);
        path.cubicTo(54, 95.67f, 54, 97.33f, 54, 99);
        path.cubicTo(39.17f, 99, 24.33f, 99, 9.5f, 99);
        path.cubicTo(9.5f, 97.33f, 9.5f, 95.67f, 9.5f, 94);
        path.cubicTo(14.87f, 94.03f, 16.39f, 92.05f, 19, 89.5f);
        path.cubicTo(19, 65.84f, 19, 42.16f, 19, 18.5f);
        path.cubicTo(18.83f, 18.5f, 18.67f, 18.5f, 18.5f, 18.5f);
        path.cubicTo(18.5f, 18.67f, 18.5f, 18.83f, 18.5f, 19);
        path.cubicTo(14.17f, 28.5f, 9.83f, 38, 5.5f, 47.5f);
        path.cubicTo(3.83f, 47.5f, 2.17f, 47.5f, 0.5f, 47.5f);
        path.cubicTo(0.5f, 47.17f, 0.5f, 46.83f, 0.5f, 46.5f);
        path.cubicTo(4.71f, 40.99f, 6.14f, 32.6f, 9, 26);
        path.cubicTo(12.27f, 18.45f, 18.55f, 8.39f, 20, 0);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();

        // As in drawFigure6, the counter contour below must keep its opposite winding direction to
        // stay hollow.
        canvas.save();
        canvas.translate(anchor.x + 8, anchor.y);
        canvas.scale(0.342f, 0.342f);
        Path path1 = new Path();
        path1.moveTo(69.18f, 9.88f);
        path1.cubicTo(72.7f, 13.45f, 75.65f, 20.88f, 72.68f, 27.88f);
        path1.cubicTo(71.25f, 31.23f, 68.61f, 32.58f, 66.18f, 34.88f);
        path1.cubicTo(56.16f, 35.76f, 50.57f, 33.07f, 47.68f, 25.38f);
        path1.cubicTo(47.2f, 24.12f, 46.01f, 21.82f, 46.68f, 19.38f);
        path1.cubicTo(47.57f, 16.13f, 52.46f, 12.62f, 51.18f, 9.38f);
        path1.cubicTo(48.71f, 2.32f, 37.93f, 5.17f, 34.18f, 8.88f);
        path1.cubicTo(28.69f, 14.3f, 25.81f, 33.1f, 25.67f, 45.04f);
        path1.cubicTo(25.67f, 45.67f, 25.67f, 46.29f, 25.68f, 46.88f);
        path1.cubicTo(32.86f, 46.86f, 36.55f, 44, 42.68f, 42.38f);
        path1.lineTo(50.68f, 42.38f);
        path1.cubicTo(65.3f, 39.16f, 74.72f, 52.53f, 77.68f, 62.88f);
        path1.cubicTo(82.98f, 81.43f, 63.26f, 96.92f, 52.18f, 99.88f);
        path1.cubicTo(47.39f, 101.16f, 28.42f, 100.04f, 26.18f, 98.38f);
        path1.cubicTo(27.05f, 98.06f, 26.66f, 98.28f, 27.18f, 97.88f);
        path1.cubicTo(11.93f, 93.99f, 5.34f, 77.85f, 1.68f, 61.88f);
        path1.cubicTo(1.26f, 60.05f, -0.57f, 48.55f, 0.18f, 46.88f);
        path1.cubicTo(1.86f, 43.1f, 2.22f, 37.78f, 3.68f, 33.38f);
        path1.cubicTo(6.16f, 25.86f, 9.6f, 19.11f, 14.2f, 13.55f);
        path1.cubicTo(17.19f, 9.95f, 20.66f, 6.85f, 24.68f, 4.38f);
        path1.cubicTo(38.51f, -4.13f, 60.29f, 0.88f, 69.18f, 9.88f);
        path1.close();
        path1.moveTo(37.68f, 51.88f);
        path1.cubicTo(34.22f, 54.51f, 30.98f, 55.57f, 29.18f, 59.88f);
        path1.cubicTo(23.73f, 72.9f, 27.47f, 96.16f, 42.18f, 95.88f);
        path1.cubicTo(42.87f, 95.32f, 43.61f, 95.13f, 44.68f, 94.88f);
        path1.cubicTo(46.53f, 92.18f, 49.32f, 90.11f, 50.68f, 86.88f);
        path1.cubicTo(56.41f, 73.21f, 55.21f, 51.64f, 37.68f, 51.88f);
        path1.close();
        canvas.drawPath(path1, paint);
        canvas.restore();
    }


    /**
     * Fill a tall curled glyph in a fixed colour
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawBrace(Canvas canvas, PointF anchor, Paint paint) {
        // Style and colour are set on the caller's paint before the save, and canvas.restore does
        // not undo paint changes, so the paint is still FILL with this colour after the call.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF234177);
        canvas.save();
        // The outline spans x 0 to 52, about 17.3 units after the 0.333 scale, so with the -26
        // shift the brace lies between about 26 and 8.7 units left of anchor.x. Its height of 818
        // becomes about 272 units.
        canvas.translate(anchor.x - 26, anchor.y);
        canvas.scale(0.333f, 0.333f);
        Path path1 = new Path();
        // One contour down the right side to the middle point near y 409, about 136 units below
        // the anchor, then on to the bottom tip and back up the left side.
        path1.moveTo(50, 0);
        path1.cubicTo(50.33f, 0, 50.67f, 0, 51, 0);
        path1.cubicTo(51.33f, 4.83f, 51.67f, 9.67f, 52, 14.5f);
        path1.cubicTo(51.77f, 15.6f, 50.03f, 17.12f, 49.5f, 18);
        path1.cubicTo(47.41f, 21.44f, 45.53f, 26.01f, 44, 29.5f);
        path1.cubicTo(40.19f, 38.18f, 37.47f, 47.76f, 34.5f, 57);
        path1.cubicTo(30.99f, 67.91f, 31.08f, 80.2f, 28.5f, 92);
        path1.cubicTo(27.28f, 97.58f, 28.61f, 103.86f, 27.5f, 109);
        path1.cubicTo(26.52f, 113.57f, 27.17f, 121.72f, 28, 125.5f);
        path1.cubicTo(28, 129.5f, 28, 133.5f, 28, 137.5f);
        path1.cubicTo(29.62f, 144.86f, 28.91f, 153.94f, 30.5f, 161);
        path1.cubicTo(31.33f, 168.83f, 32.17f, 176.67f, 33, 184.5f);
        path1.cubicTo(37.96f, 205.19f, 38.97f, 227.53f, 44, 248);
        path1.cubicTo(44.67f, 253.5f, 45.33f, 259, 46, 264.5f);
        path1.cubicTo(48.17f, 273.86f, 47.86f, 285.12f, 50, 295);
        path1.cubicTo(50, 297.67f, 50, 300.33f, 50, 303);
        path1.cubicTo(51.55f, 310.39f, 51.12f, 330.44f, 49.5f, 337.5f);
        path1.cubicTo(47.98f, 344.15f, 47.57f, 351.14f, 45.5f, 357.5f);
        path1.cubicTo(41.42f, 370.01f, 35.57f, 380.95f, 28.5f, 390.5f);
        path1.cubicTo(25.98f, 393.9f, 20.35f, 399.98f, 17, 402.5f);
        path1.cubicTo(14.37f, 404.48f, 9.98f, 406.48f, 8.5f, 409.5f);
        path1.cubicTo(8.67f, 409.5f, 8.83f, 409.5f, 9, 409.5f);
        path1.cubicTo(13.97f, 414.76f, 21.1f, 418.18f, 25.5f, 424);
        path1.cubicTo(33.33f, 434.37f, 40.44f, 445.27f, 45, 459);
        path1.cubicTo(53.37f, 484.2f, 52.03f, 530.34f, 45.5f, 557);
        path1.cubicTo(43.16f, 566.57f, 43.24f, 576.11f, 41, 585);
        path1.cubicTo(37.48f, 598.97f, 37.33f, 613.41f, 34, 627);
        path1.cubicTo(30.4f, 641.69f, 31.9f, 658.07f, 28.5f, 673);
        path1.cubicTo(27.04f, 679.44f, 28.88f, 686.94f, 27.5f, 693);
        path1.cubicTo(26.33f, 698.15f, 27.51f, 715.12f, 28.5f, 719.5f);
        path1.cubicTo(28.67f, 723.33f, 28.83f, 727.17f, 29, 731);
        path1.cubicTo(31.78f, 743.05f, 32.34f, 755.39f, 36, 766.5f);
        path1.cubicTo(38.95f, 775.46f, 42.28f, 784.52f, 46, 793);
        path1.cubicTo(47.4f, 796.19f, 51.27f, 800.27f, 52, 803.5f);
        path1.cubicTo(51.67f, 808.33f, 51.33f, 813.17f, 51, 818);
        path1.cubicTo(50.67f, 818, 50.33f, 818, 50, 818);
        path1.cubicTo(50, 817.83f, 50, 817.67f, 50, 817.5f);
        path1.cubicTo(47.3f, 814.53f, 46.17f, 810.55f, 44, 807);
        path1.cubicTo(38.6f, 798.18f, 33.93f, 789.05f, 29.5f, 779);
        path1.cubicTo(24.25f, 767.09f, 18.9f, 754.19f, 14.5f, 741);
        path1.cubicTo(11.19f, 731.09f, 10.07f, 720.37f, 7.5f, 710);
        path1.cubicTo(7, 704.67f, 6.5f, 699.33f, 6, 694);
        path1.cubicTo(4.7f, 688.11f, 5, 680.63f, 5, 673.5f);
        path1.cubicTo(5, 655.19f, 5.67f, 638.21f, 9.5f, 623.5f);
        path1.cubicTo(11.32f, 616.52f, 11.07f, 610.26f, 13, 603.5f);
        path1.cubicTo(19.04f, 582.33f, 23.79f, 560.56f, 30.5f, 540);
        path1.cubicTo(32.68f, 533.32f, 32.65f, 526.96f, 34.5f, 520);
        path1.cubicTo(37.06f, 510.36f, 38, 499.83f, 38, 487.5f);
        path1.cubicTo(38, 484.33f, 38, 481.17f, 38, 478);
        path1.cubicTo(36.75f, 472.56f, 36.7f, 466.73f, 35, 461.5f);
        path1.cubicTo(31.39f, 450.42f, 26.62f, 440.2f, 20.5f, 431.5f);
        path1.cubicTo(16.65f, 426.02f, 11.71f, 420.71f, 7, 416);
        path1.cubicTo(4.75f, 413.75f, 1.17f, 411.72f, 0, 408.5f);
        path1.cubicTo(5.24f, 404.99f, 9.72f, 399.53f, 13.5f, 394.5f);
        path1.cubicTo(27.45f, 375.93f, 37.99f, 361.98f, 38, 329);
        path1.cubicTo(38, 322.16f, 38.47f, 315.57f, 37, 309.5f);
        path1.cubicTo(35.36f, 302.73f, 34.96f, 295.38f, 33, 288.5f);
        path1.cubicTo(26.78f, 266.69f, 21.17f, 244.64f, 15, 223);
        path1.cubicTo(11.83f, 211.87f, 10.76f, 200.26f, 8, 189);
        path1.cubicTo(5.19f, 177.57f, 5, 161.98f, 5, 148.5f);
        path1.cubicTo(5, 142.5f, 5, 136.5f, 5, 130.5f);
        path1.cubicTo(5.83f, 123, 6.67f, 115.5f, 7.5f, 108);
        path1.cubicTo(12.07f, 89.92f, 14.9f, 72.41f, 21.5f, 56.5f);
        path1.cubicTo(26.22f, 45.12f, 31.24f, 31.81f, 37.5f, 21.5f);
        path1.cubicTo(41.03f, 15.69f, 47.94f, 6.24f, 50, 0);
        path1.close();
        // A single contour, so EVEN_ODD gives the same fill as winding; the result is a solid
        // shape in the fixed colour.
        path1.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path1, paint);
        canvas.restore();
    }

    /**
     * Fill a thin rising curve in a fixed colour
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawBracketTop(Canvas canvas, PointF anchor, Paint paint) {
        // Has the same lasting effect on the paint's style and colour as drawBrace. The
        // outline is 93 by 37 units, about 28 by 11 at 0.3 scale.
        paint.setStyle(Paint.Style.FILL);
        // The colour is written before canvas.save, so the restore at the end leaves it on the
        // paint.
        paint.setColor(0xFF234177);
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        canvas.scale(0.3f, 0.3f);
        Path path = new Path();
        // The thick base is on the left, at x 0 from y 24 to 37, and the curve tapers to the point
        // (93, 0) at the upper right, so the shape rises from the anchor's lower left.
        path.moveTo(0, 37);
        path.cubicTo(0, 32.67f, 0, 28.33f, 0, 24);
        path.cubicTo(23.83f, 24.36f, 52.48f, 23.2f, 69.5f, 16);
        path.cubicTo(75.4f, 13.51f, 81.1f, 9.67f, 86, 6);
        path.cubicTo(88.4f, 4.21f, 89.93f, 1.15f, 93, 0);
        path.cubicTo(93, 0.5f, 93, 1, 93, 1.5f);
        path.cubicTo(91.67f, 2.97f, 91.58f, 5.22f, 90.5f, 7);
        path.cubicTo(87.54f, 11.9f, 83.51f, 18.12f, 79, 21.5f);
        path.cubicTo(59.53f, 36.11f, 34.17f, 36.92f, 0, 37);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Fill a thin falling curve in a fixed colour
     * @param canvas context to draw this symbol
     * @param paint paint with which this symbol will be drawn
     */
    public void drawBracketBottom(Canvas canvas, PointF anchor, Paint paint) {
        // Has the same lasting effect on the paint's style and colour as drawBrace. The
        // outline is 93 by 36.58 units, about 28 by 11 at 0.3 scale.
        paint.setStyle(Paint.Style.FILL);
        // The same fixed colour and FILL style as drawBrace and drawBracketTop, and they also
        // remain on the paint.
        paint.setColor(0xFF234177);
        canvas.save();
        canvas.translate(anchor.x, anchor.y);
        canvas.scale(0.3f, 0.3f);
        Path path = new Path();
        // The mirror image of drawBracketTop: the base at x 0 spans y 0.08 to 12.58, and the tip
        // at (93, 36.58) is at the lower right, so the outline hangs below the anchor.
        path.moveTo(0, 0.08f);
        path.cubicTo(35.96f, -0.37f, 68.36f, 0.39f, 83.5f, 20.58f);
        path.cubicTo(86.93f, 25.15f, 91.99f, 29.69f, 93, 36.58f);
        path.cubicTo(92.67f, 36.58f, 92.33f, 36.58f, 92, 36.58f);
        path.cubicTo(76.52f, 15.19f, 36.87f, 12.8f, 0, 12.58f);
        path.cubicTo(0, 8.41f, 0, 4.25f, 0, 0.08f);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

}
