/*
 * Renders one page of a score into a View, and runs a timer that moves a red playback cursor
 * across it. drawPage paints the background, headers, system brackets and braces, clefs, key and
 * time signatures, measures and hairpins. It stores each drawn measure's origin, which
 * drawHighlights and onPlaybackTick read later. refreshCache renders the page into an RGB_565
 * bitmap by calling draw with the cache cleared, so onDraw takes its direct-render branch;
 * afterwards onDraw just blits that bitmap and adds the selection rectangle and cursor. State is
 * shared with the editor (ScoreView), its activity and static fields of Tie, Hairpin,
 * MainActivity, MagnifyView and EditActivity; editor must be set before the first layout or draw.
 */
package com.fensanex.NotationPad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.fensanex.NotationPad.tie.Tie;
import com.fensanex.NotationPad.mark.AccentTrackConfig;
import com.fensanex.NotationPad.mark.AccidentalSymbol;
import com.fensanex.NotationPad.mark.Blank;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.DrawState;
import com.fensanex.NotationPad.data.PadMode;
import com.fensanex.NotationPad.data.SymbolDrawer;
import com.fensanex.NotationPad.data.ViewMode;
import com.fensanex.NotationPad.hairpin.Hairpin;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class InnerView extends View {
    /**
     * Edit mode takes zoom and page index from editor; any other mode uses MagnifyView.zoom and
     * the activity's currentPage, and caches at the fixed size below.
     */
    public PadMode displayMode = PadMode.Edit;
    /**
     * One-shot flags consumed and cleared by the next onLayout.
     */
    boolean needsCache = true;
    boolean needsRecenter = false;
    /**
     * Rendered page; while non-null and EditActivity.isReady, onDraw only blits it instead of
     * redrawing.
     */
    public Bitmap cachedBitmap = null;
    /**
     * Bitmap size used for the cache outside Edit mode; must be set before refreshCache runs in
     * that mode.
     */
    public Point size;
    /**
     * When false, onDraw draws nothing, which also leaves a freshly cached bitmap unpainted.
     */
    public boolean drawEnabled = true;
    
    public ScoreView editor;
    
    /* Playback variables */
    public Timer timer;
    public TimerTask timerTask;
    int mode;
    /**
     * Cursor position and height in view pixels (page coordinates times editor.zoom); onDraw shows
     * the line only when all three are above zero.
     */
    float cursorX, cursorY, cursorHeight;
    /**
     * Centre passed to editor.setContentOffsetWithCenter on the next layout when needsRecenter is
     * set.
     */
    PointF centerOffset;
    
    /**
     * One row per clef type (see drawKeySignature); entry i is the vertical step, in half staff
     * spaces, of the i-th symbol of a positive key.
     */
    public static final int[][] upOffsets = {
        {0, 3, -1, 2, 5, 1, 4},
        {1, 4, 0, 3, 6, 2, 5},
        {2, 5, 1, 4, 7, 3, 6}
    };
    
    /**
     * Same layout for negative keys, with a row per clef type.
     */
    public static final int[][] downOffsets = {
        {4, 1, 5, 2, 6, 3, 7},
        {5, 2, 6, 3, 7, 4, 8},
        {6, 3, 7, 4, 8, 5, 9}
    };
    
    public InnerView(Context context) {
		super(context);
	}

    public InnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Sizes the bitmap from editor.frameSize when set, else from the view; a zero-sized view
	 * before layout produces no cache. draw() reaches onDraw, which renders directly because the
	 * caller has already cleared cachedBitmap.
	 */
	public void cacheBitmap() {
    	Bitmap bitmap;
    	if (editor.frameSize == null) {
    		if (this.getWidth() != 0 && this.getHeight() != 0) {
	    		bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
	    		Canvas bufferCanvas = new Canvas(bitmap);
	    		draw(bufferCanvas);
	    		cachedBitmap = bitmap;
    		}
    	} else if (editor.frameSize.x != 0 && editor.frameSize.y != 0) {
    		bitmap = Bitmap.createBitmap(editor.frameSize.x, editor.frameSize.y, Bitmap.Config.RGB_565);
    		Canvas bufferCanvas = new Canvas(bitmap);
    		draw(bufferCanvas);
    		cachedBitmap = bitmap;
    		// frameSize is used for a single cache only; later caches fall back to the view size.
    		editor.frameSize = null;
    	}
    }
    
    public void recycleCache() {
    	if (cachedBitmap != null) {
    		cachedBitmap.recycle();
    		cachedBitmap = null;
    	}
    }
    
    /**
     * Recycling first is required: with cachedBitmap still set, the draw below would only blit the
     * old bitmap into the new one.
     */
    public void refreshCache() {
    	if (displayMode == PadMode.Edit) {
    		if (EditActivity.isReady) {
	    		recycleCache();
	    		cacheBitmap();
	    	}
    		invalidate();
    	} else {
    		// Outside Edit mode the cache is rebuilt without waiting for EditActivity.isReady.
    		recycleCache();
    		Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);
    		Canvas bufferCanvas = new Canvas(bitmap);
    		draw(bufferCanvas);
    		cachedBitmap = bitmap;
    	}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Recentre before caching so the content offset is in place when the page is rendered.
		if (needsRecenter) {
			this.editor.setContentOffsetWithCenter(centerOffset);
			needsRecenter = false;
		}
		if (needsCache) {
			refreshCache();
			needsCache = false;
		}
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	if (!drawEnabled) return;
    	
    	// Direct render path: used while the activity is not ready and whenever a cache is being
    	// built, since cachedBitmap is null then.
    	if (!EditActivity.isReady || cachedBitmap == null) {
    		float zoom;
    		if (displayMode == PadMode.Edit) {
    			zoom = editor.zoom;
    		} else {
    			zoom = MagnifyView.zoom;
    		}
    		drawPage(canvas, zoom, new Point(0, 0), false);
    		drawHighlights(canvas, zoom, new Point(0, 0));
    		return;
    	}
    	
    	// During a pinch the cached bitmap is stretched instead of re-rendered; for example
    	// startScale 1.0 and zoom 1.5 draw it at 1.5 times, and the selection and cursor below are
    	// scaled with it.
    	if (editor.gestureState == ViewMode.Scale) {
    		canvas.scale(editor.zoom / editor.startScale, editor.zoom / editor.startScale);
    	}
    	
    	canvas.drawBitmap(cachedBitmap, 0, 0, null);
    	
    	if (editor.activity.selectionRect != null) {
    		Paint lp = new Paint();
    		lp.setColor(Color.BLUE);
    		lp.setStyle(Style.FILL);
    		lp.setAlpha(25);
	    	canvas.drawRect(editor.activity.selectionRect, lp);
    	}
    	
    	// resetCursor sets cursorX to -10 and stopPlayback zeroes all three, so both hide this
    	// line.
    	if (cursorX > 0 && cursorY > 0 && cursorHeight > 0) {
    		Paint lp = new Paint();
    		lp.setColor(Color.RED);
    		lp.setStyle(Style.STROKE);
    		lp.setStrokeWidth(1f);

    		canvas.drawLine(cursorX, cursorY, cursorX, cursorY + cursorHeight, lp);
    	}
	}
	
	/**
	 * Overlays drawn on top of the page. Each part is drawn only if its measure falls inside
	 * [firstMeasure, firstMeasure + measureCount) of a shown system; for example, firstMeasure 4
	 * with measureCount 3 covers measures 4, 5 and 6. This relies on measure.origin values set by
	 * drawPage.
	 */
	public void drawHighlights(Canvas canvas, float zoom, Point limits) {
		Paint paint = new Paint();
    	paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
    	// The chord is highlighted only when its measure is in the score and falls in a system
    	// with measures.
    	if (Tie.lastChord != null) {
    		
    		int measureIndex;
    		boolean visible = false;
    		// indexOf returns -1 for a measure no longer in the score, which skips the highlight.
    		if ((measureIndex = editor.activity.score.measures.indexOf(Tie.lastChord.measure)) >= 0) {
    			for (DrawState system : editor.systems) {
            		if (system.measureCount <= 0)
            			continue;
            		if (measureIndex >= system.firstMeasure && measureIndex < (system.firstMeasure + system.measureCount)) {
            			visible = true;
            			break;
            		}
            	}
    			if (visible) {
		    		canvas.save();
		    		canvas.scale(zoom, zoom);
		    		canvas.translate(Tie.lastChord.measure.origin.x, Tie.lastChord.measure.origin.y);
					Tie.lastChord.draw(canvas, Tie.lastChord.staff.staff.y, paint);
					canvas.restore();
    			}
    		}
    	}
    	
    	// Visibility is decided by the first selected note only; once shown, every selected note
    	// is redrawn in the highlight paint.
    	if (!editor.activity.score.selectedNotes.isEmpty()) {
    		Note start = editor.activity.score.selectedNotes.get(0);
    		int measureIndex;
    		boolean visible = false;
    		if ((measureIndex = editor.activity.score.measures.indexOf(start.measure)) >= 0) {
    			for (DrawState system : editor.systems) {
            		if (system.measureCount <= 0)
            			continue;
            		if (measureIndex >= system.firstMeasure && measureIndex < (system.firstMeasure + system.measureCount)) {
            			visible = true;
            			break;
            		}
            	}
    			if (visible) {
    	    		for (Note note : editor.activity.score.selectedNotes) {
    		    		canvas.save();
    		    		canvas.scale(zoom, zoom);
    		    		canvas.translate(note.measure.origin.x, note.measure.origin.y);
    					note.draw(canvas, note.staff.staff.y, paint);
    					canvas.restore();
    	    		}
    			}
    		}
    	}
		
    	// strengthMeasure is a measure index and strengthStaff picks the staff offset from staffY.
    	if (editor.activity.score.selectedStrength != null) {
    		boolean visible = false;
    		for (DrawState system : editor.systems) {
        		if (system.measureCount <= 0)
        			continue;
        		if (editor.activity.score.strengthMeasure >= system.firstMeasure && editor.activity.score.strengthMeasure < (system.firstMeasure + system.measureCount)) {
        			visible = true;
        			break;
        		}
        	}
	    	if (visible) {
	    		Score measure = editor.activity.score.measures.get(editor.activity.score.strengthMeasure);
	    		canvas.save();
	    		canvas.scale(zoom, zoom);
	    		canvas.translate(measure.origin.x, measure.origin.y);
				editor.activity.score.selectedStrength.draw(canvas, measure, editor.activity.score.staffY.get(editor.activity.score.strengthStaff), paint);
				canvas.restore();
	    	}
    	}
    	
    	// The selected hairpin is drawn twice, once in the system holding its start and once in
    	// the system holding its end, so a hairpin spanning two systems gets a highlighted segment
    	// in each.
    	if (editor.activity.score.selectedHairpin != null) {
    		Hairpin hairpin = editor.activity.score.selectedHairpin;
    		boolean visible = false;
    		
    		// The hairpin counts as shown if either end lies between the first system's first measure and
    		// the end of the last system. This indexes systems at 0 and size - 1, so systems must
    		// not be empty.
    		if (hairpin.startMeasure >= editor.systems.get(0).firstMeasure && hairpin.startMeasure < editor.systems.get(editor.systems.size() - 1).firstMeasure + editor.systems.get(editor.systems.size() - 1).measureCount) {
    			visible = true;
    		} else if (hairpin.endMeasure >= editor.systems.get(0).firstMeasure && hairpin.endMeasure < editor.systems.get(editor.systems.size() - 1).firstMeasure + editor.systems.get(editor.systems.size() - 1).measureCount) {
    			visible = true;
    		}
    		
    		if (visible) {
    			ArrayList<Score> measures = editor.activity.score.measures;
    			
    			//Start
    			DrawState selectedSystem = editor.systems.get(0);
	    		// Falls back to the first system when the start measure is on no shown system.
	    		for (DrawState system : editor.systems) {
	        		if (hairpin.startMeasure >= system.firstMeasure && hairpin.startMeasure < (system.firstMeasure + system.measureCount)) {
	        			selectedSystem = system;
	        			break;
	        		}
	        	}
	    		canvas.save();
	    		canvas.scale(zoom, zoom);
	    		float y = selectedSystem.position.y;
	    		canvas.translate(0, y + editor.activity.score.staffY.get(hairpin.staff));
	    		// Endpoints default to the system's left and right edges and move to a point
	    		// inside a measure only when that measure is on this system; for example origin.x
	    		// 200, width 150 and startScale 0.5 give start 275.
	    		float start = selectedSystem.position.x;
	    		float end = start + selectedSystem.width;
	    		if (selectedSystem.firstMeasure <= hairpin.startMeasure && hairpin.startMeasure < (selectedSystem.firstMeasure + selectedSystem.measureCount)) {
	    			start = measures.get(hairpin.startMeasure).origin.x + (float) (measures.get(hairpin.startMeasure).width * hairpin.startScale);
	    		}
	    		if (selectedSystem.firstMeasure <= hairpin.endMeasure && hairpin.endMeasure < (selectedSystem.firstMeasure + selectedSystem.measureCount)) {
	    			end = measures.get(hairpin.endMeasure).origin.x + (float) (measures.get(hairpin.endMeasure).width * hairpin.endScale);
	    		}
	    		hairpin.draw(canvas, start, end, paint);
				canvas.restore();
				
				//End (falls back to the start system when the end is not shown)
	    		for (DrawState system : editor.systems) {
	        		if (hairpin.endMeasure >= system.firstMeasure && hairpin.endMeasure < (system.firstMeasure + system.measureCount)) {
	        			selectedSystem = system;
	        			break;
	        		}
	        	}
	    		// When both ends are on one system this second pass redraws the same segment.
	    		canvas.save();
	    		canvas.scale(zoom, zoom);
	    		y = selectedSystem.position.y;
	    		canvas.translate(0, y + editor.activity.score.staffY.get(hairpin.staff));
	    		start = selectedSystem.position.x;
	    		end = start + selectedSystem.width;
	    		if (selectedSystem.firstMeasure <= hairpin.startMeasure && hairpin.startMeasure < (selectedSystem.firstMeasure + selectedSystem.measureCount)) {
	    			start = measures.get(hairpin.startMeasure).origin.x + (float) (measures.get(hairpin.startMeasure).width * hairpin.startScale);
	    		}
	    		if (selectedSystem.firstMeasure <= hairpin.endMeasure && hairpin.endMeasure < (selectedSystem.firstMeasure + selectedSystem.measureCount)) {
	    			end = measures.get(hairpin.endMeasure).origin.x + (float) (measures.get(hairpin.endMeasure).width * hairpin.endScale);
	    		}
	    		hairpin.draw(canvas, start, end, paint);
				canvas.restore();
    		}
    	}

    	// Visibility depends on selStart alone; the loop then fills every measure from selStart to
    	// selEnd inclusive, so selEnd must be a valid measure index.
    	boolean visible = false;
		if (editor.activity.score.selStart != null && editor.activity.score.selEnd != null) {
    		int measureIndex = editor.activity.score.selStart;
	    	for (DrawState system : editor.systems) {
        		if (system.measureCount <= 0)
        			continue;
        		if (measureIndex >= system.firstMeasure && measureIndex < (system.firstMeasure + system.measureCount)) {
        			visible = true;
        			break;
        		}
        	}
		}
    	if (visible) {
    		canvas.save();
    		canvas.scale(zoom, zoom);
    		paint.setAlpha(25);
    		for (int i = editor.activity.score.selStart; i <= editor.activity.score.selEnd; i++) {
    			canvas.drawRect(editor.activity.score.measures.get(i).getBoundingBox(), paint);
    		}
	    	canvas.restore();
    	}
	}
	
	public void drawPage(Canvas canvas, float zoom, Point limits, boolean blank) {
		// With a null background the activity is finished and nothing is drawn.
		if (blank) {
			canvas.drawColor(Color.WHITE);
		} else {
			if (MainActivity.background == null) {
				editor.activity.finish();
				return;
			}
			MainActivity.background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			MainActivity.background.draw(canvas);
		}
		
		canvas.save();

		// limits is applied before scaling, so it is an offset in unscaled view pixels while
		// everything after is in page units.
		canvas.translate(limits.x, limits.y);
		
		canvas.scale(zoom, zoom);
		int index;
		if (displayMode == PadMode.Edit) {
			index = editor.pageIndex;
		} else {
			index = editor.activity.currentPage;
		}
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
    	paint.setStyle(Style.FILL_AND_STROKE);
    	paint.setAntiAlias(true);
		// Page 0 carries the title and author, placed from the frame size for the current staff
		// count, so staffCount must be at least 1; other pages show a page number instead.
		if (index == 0) {
    		if (editor.activity.score.title != null) {
    			paint.setTextAlign(Align.CENTER);
    			paint.setTextSize(80f);
    			canvas.drawText(editor.activity.score.title, ScoreView.frameSizes[editor.activity.score.staffCount - 1].x / 2, 170, paint);
    		}
    		if (editor.activity.score.author != null) {
    			paint.setTextAlign(Align.RIGHT);
    			paint.setTextSize(40f);
    			canvas.drawText(editor.activity.score.author, ScoreView.frameSizes[editor.activity.score.staffCount - 1].x - 120f - 10, 318, paint);
    		}
    	} else {
    		DrawState sample = editor.systems.get(0);
        	paint.setTextSize(30);
        	// Index 2 is shown as page 3 at the right edge; odd indices are shown at the left
        	// edge.
        	if (index % 2 == 0) {
        		paint.setTextAlign(Align.RIGHT);
        		canvas.drawText("" + (index + 1),  sample.position.x + sample.width - 150, 100, paint);
        	} else {
        		paint.setTextAlign(Align.LEFT);
        		canvas.drawText("" + (index + 1), sample.position.x, 100, paint);
        	}
    	}
    	
    	ArrayList<Score> measures = editor.activity.score.measures;
    	int nMeasures = measures.size();
    	if (index == 0) {
    		// Handle 1st page layout
    		PointF position = editor.systems.get(0).position;
    		// The opening time signature sits 5 staff spaces plus the widest key signature to the
    		// right of the system start, past the clef and key.
    		PointF offset = new PointF(position.x + 5 * Score.staffSpace + editor.activity.score.maxAccidentalOffset(), position.y);
    		drawTimeSignature(canvas, offset, measures.get(0), paint);
    	}
    	// Systems after the first one with measureCount <= 0 are never drawn.
    	for (DrawState sample : editor.systems) {
    		if (sample.measureCount <= 0)
    			break;
    		paint.setStrokeWidth(1f);
    		// System barline from the top staff to the bottom line of the last staff, four staff
    		// spaces below its top.
    		canvas.drawLine(sample.position.x, sample.position.y, sample.position.x, sample.position.y + editor.activity.score.staffY.get(editor.activity.score.staffCount - 1) + Score.staffSpace * 4, paint);
    		ArrayList<Integer> recent = new ArrayList<Integer>();
    		// Staves of consecutive single-staff parts accumulate in recent; a multi-staff part
    		// ends the run with a brace, and a run of two or more staves gets a bracket. For
    		// example parts [[0],[1],[2,3],[4]] bracket staves 0 and 1, brace staff 2, and leave
    		// staff 4 alone.
    		for (ArrayList<Integer> group : editor.activity.score.parts) {
    			if (group.size() > 1) {
    				if (recent.size() > 1) {
    		    		paint.setStrokeWidth(6f);
    		    		paint.setColor(0xFF234177);
    		    		
    		    		canvas.drawLine(sample.position.x - 8, sample.position.y + editor.activity.score.staffY.get(recent.get(0)) - 10, sample.position.x - 8, sample.position.y + editor.activity.score.staffY.get(recent.get(recent.size() - 1)) + 4 * Score.staffSpace + 10, paint);
    		    		SymbolDrawer.getInstance().drawBracketTop(canvas, new PointF(sample.position.x - 6, sample.position.y + editor.activity.score.staffY.get(recent.get(0)) - 17.2f), paint);
    		    		SymbolDrawer.getInstance().drawBracketBottom(canvas, new PointF(sample.position.x - 6, sample.position.y + editor.activity.score.staffY.get(recent.get(recent.size() - 1)) + 4 * Score.staffSpace + 6.05f), paint);
    				}
    				recent.clear();
    				SymbolDrawer.getInstance().drawBrace(canvas, new PointF(sample.position.x, sample.position.y + editor.activity.score.staffY.get(group.get(0))), paint);
    				continue;
    			}
    			recent.addAll(group);
    		}
    		// Closes a bracket run still open after the last part.
    		if (recent.size() > 1) {
	    		paint.setStrokeWidth(6f);
	    		paint.setColor(0xFF234177);
	    		
	    		canvas.drawLine(sample.position.x - 8, sample.position.y + editor.activity.score.staffY.get(recent.get(0)) - 10, sample.position.x - 8, sample.position.y + editor.activity.score.staffY.get(recent.get(recent.size() - 1)) + 4 * Score.staffSpace + 10, paint);
	    		SymbolDrawer.getInstance().drawBracketTop(canvas, new PointF(sample.position.x - 6, sample.position.y + editor.activity.score.staffY.get(recent.get(0)) - 17.2f), paint);
	    		SymbolDrawer.getInstance().drawBracketBottom(canvas, new PointF(sample.position.x - 6, sample.position.y + editor.activity.score.staffY.get(recent.get(recent.size() - 1)) + 4 * Score.staffSpace + 6.05f), paint);
    		}
    		paint.setColor(Color.BLACK);
    		// Every system shows its first measure number, except the very first system of the
    		// first score view on page 0.
    		if (index != 0 || editor.activity.scoreViews.get(0).systems.get(0) != sample) {
    			paint.setTextSize(25);
    			paint.setTextAlign(Align.LEFT);
    			paint.setTextSkewX(-0.2f);
        		canvas.drawText("" + (sample.firstMeasure + 1), sample.position.x, sample.position.y - 34, paint);
    		}
    		for (int i = 0; i < editor.activity.score.staffCount; i++) {
	    		// Each staff gets its clef at 3/4 staff space and its key signature at 3.2 staff
	    		// spaces from the system start.
	    		editor.activity.score.clefs.get(i).draw(canvas, new PointF(sample.position.x + Score.staffSpace * 3 / 4, sample.position.y + editor.activity.score.staffY.get(i)), paint);
	    		drawKeySignature(i, new PointF(sample.position.x + 3.2f * Score.staffSpace, sample.position.y + editor.activity.score.staffY.get(i)), canvas, paint);
	    	}
    		// dx is the running sum of widths, so measures sit side by side; widths 200 and 180 on
    		// a system at x 100 give origins 100 and 300.
    		float dx = 0;
    		for (int i = sample.firstMeasure; i < sample.firstMeasure + sample.measureCount; i++) {
    			// Once the measures run out, the system's remaining columns are skipped.
    			if (i >= nMeasures) break;
    			
    			canvas.save();
    			canvas.translate(sample.position.x + dx, sample.position.y);
    			Score measure = measures.get(i);
    			// The stored origin is in page units and is what highlights, hairpins and the
    			// playback cursor later position against.
    			measure.origin = new PointF(sample.position.x + dx, sample.position.y);
    			dx += measure.width;
	    		paint.setStyle(Style.FILL_AND_STROKE);
				
				measure.draw(canvas, paint);
	    		
	    		// Measure 0's signature is drawn once in the page 0 block above; a changed
	    		// signature at a system start clears the clef and key area, elsewhere it is inset
	    		// one staff space.
	    		if (measure.dirty && i != 0) {
	    			// Draw the time signature for the first bar in a system
	    			if (i == sample.firstMeasure) {
	    				PointF offset = new PointF(Score.staffSpace * 5 + editor.activity.score.maxAccidentalOffset(), 0);
	    				drawTimeSignature(canvas, offset, measure, paint);
	    			} else {
	    				PointF offset = new PointF(Score.staffSpace, 0);
		    			drawTimeSignature(canvas, offset, measure, paint);
	    			}	    			
	    		}
	    		
	    		// Marks a hairpin that is being placed with a blue line from 4 staff spaces above
	    		// to 8 below its staff.
	    		if (Hairpin.pendingMeasure != null && i == Hairpin.pendingMeasure) {
	    			paint.setColor(Color.BLUE);
	    			paint.setStrokeWidth(2f);
	    			canvas.drawLine(Hairpin.pendingX, measure.piece.staffY.get(Hairpin.pendingStaff) - 4 * Score.staffSpace, Hairpin.pendingX, measure.piece.staffY.get(Hairpin.pendingStaff) + 8 * Score.staffSpace, paint);
	    			paint.setColor(Color.BLACK);
	    		}
	    		
	    		canvas.restore();
    		}
    		for (Hairpin hairpin : sample.hairpins) {
    			// A hairpin on a staff that no longer exists is removed from the score's wedges
    			// and skipped.
    			if (hairpin.staff >= editor.activity.score.staffCount || hairpin.staff < 0) {
    				int hairpinIndex = editor.activity.score.wedges.indexOf(hairpin);
    				if (hairpinIndex >= 0) editor.activity.score.wedges.remove(hairpinIndex);
    				continue;
    			}
    			canvas.save();
	    		float y = sample.position.y;
	    		canvas.translate(0, y + editor.activity.score.staffY.get(hairpin.staff));
	    		float start = sample.position.x;
	    		float end = start + sample.width;
	    		// Same clamping as in drawHighlights: an endpoint on another system is clamped to
	    		// this system's edge, so each system draws its own part of a long hairpin.
	    		if (sample.firstMeasure <= hairpin.startMeasure && hairpin.startMeasure < (sample.firstMeasure + sample.measureCount)) {
	    			start = measures.get(hairpin.startMeasure).origin.x + (float) (measures.get(hairpin.startMeasure).width * hairpin.startScale);
	    		}
	    		if (sample.firstMeasure <= hairpin.endMeasure && hairpin.endMeasure < (sample.firstMeasure + sample.measureCount)) {
	    			end = measures.get(hairpin.endMeasure).origin.x + (float) (measures.get(hairpin.endMeasure).width * hairpin.endScale);
	    		}
	    		hairpin.draw(canvas, start, end, paint);
				canvas.restore();
    		}
    	}
		
		canvas.restore();
	}
	
	/**
	 * The key comes from the first part whose first-to-last staff range contains this
	 * staff. Zero, or no matching group, draws nothing. The sign selects upOffsets or downOffsets,
	 * and the magnitude is the number of symbols, which is at most 7 because each table row has 7
	 * entries.
	 */
	private void drawKeySignature(int staff, PointF offset, Canvas canvas, Paint paint) {
		// A part is matched by its first and last staff, and its key is read from keys at the same
		// index.
		int key = 0;
		for (int i = 0; i < editor.activity.score.parts.size(); i++) {
			if (editor.activity.score.parts.get(i).get(0) <= staff && staff <= editor.activity.score.parts.get(i).get(editor.activity.score.parts.get(i).size() - 1)) {
				key = editor.activity.score.keys.get(i);
				break;
			}
		}
		if (key == 0) return;
		int[] layout;
		// The clef type selects the table row; any other clef type draws no key signature.
		if (editor.activity.score.clefs.get(staff) instanceof Blank) {
			if (key > 0) {
				layout = upOffsets[0];
			} else {
				layout = downOffsets[0];
			}
		} else if (editor.activity.score.clefs.get(staff) instanceof AccidentalSymbol) {
			if (key > 0) {
				layout = upOffsets[1];
			} else {
				layout = downOffsets[1];
			}
		} else if (editor.activity.score.clefs.get(staff) instanceof AccentTrackConfig) {
			if (key > 0) {
				layout = upOffsets[2];
			} else {
				layout = downOffsets[2];
			}
		} else {
			return;
		}
		// A positive key draws, per symbol, two slanted bars crossed by two vertical strokes, 18
		// units apart.
		if (key > 0) {
			float x = offset.x;
			for (int i = 0; i < key; i++) {
				canvas.save();
				// Each table step moves half a staff space; for example an entry of 3 lands one
				// staff space below the staff top, before the fixed -17 shift.
				canvas.translate(x, offset.y + ((float) layout[i] - 1) * Score.staffSpace / 2 - 17);
				canvas.save();
				// Inner save and restore keep the bars' offset from the vertical strokes drawn
				// next.
				canvas.translate(18, 18);
				Path path = new Path();
				path.lineTo(16, -6);
				path.lineTo(16, 0);
				path.lineTo(0, 6);
				path.close();
				canvas.drawPath(path, paint);
				canvas.translate(0, 16);
				canvas.drawPath(path, paint);
				canvas.restore();
				canvas.translate(22, 6);
				paint.setStrokeWidth(2f);
				canvas.drawLine(0, 0, 0, 42, paint);
				canvas.translate(8, -2);
				canvas.drawLine(0, 0, 0, 42, paint);
				canvas.restore();
				x += 18;
			}
		} else {
			// A negative key draws, per symbol, a vertical stem with a curved bowl, 16 units
			// apart.
			float x = offset.x;
			for (int i = 0; i < -key; i++) {
				canvas.save();
				
				canvas.translate(18 + x, offset.y + ((float) layout[i] - 1) * Score.staffSpace / 2 - 20);
				paint.setStrokeWidth(2f);
				canvas.drawLine(0, 0, 0, 39, paint);
				canvas.translate(0, 21);
				Path p = new Path();
				p.moveTo(-1, 0);
				p.cubicTo(19, -11, 16, 10, -1, 19);
				p.lineTo(-1, 17);
				p.cubicTo(13.6f, 8, 8, -6, -1, 3);
				p.close();
				canvas.drawPath(p, paint);
				canvas.restore();
				x += 16;
			}
		}
	}
	
	private void drawTimeSignature(Canvas canvas, PointF offset,
			Score measure, Paint paint) {
		// The signature is repeated on every staff, with staffY giving each staff's vertical
		// offset.
		for (float staffOffset : editor.activity.score.staffY) {
			// Top figures 2 to 16 have drawers; any other beat count leaves the top empty.
			switch (measure.beats) {
			case 2:
				SymbolDrawer.getInstance().drawFigure2(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 3:
				SymbolDrawer.getInstance().drawFigure3(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 4:
				SymbolDrawer.getInstance().drawFigure4(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 5:
				SymbolDrawer.getInstance().drawFigure5(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 6:
				SymbolDrawer.getInstance().drawFigure6(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 7:
				SymbolDrawer.getInstance().drawFigure7(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 8:
				SymbolDrawer.getInstance().drawFigure8(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 9:
				SymbolDrawer.getInstance().drawFigure9(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 10:
				SymbolDrawer.getInstance().drawFigure10(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 11:
				SymbolDrawer.getInstance().drawFigure11(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 12:
				SymbolDrawer.getInstance().drawFigure12(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 13:
				SymbolDrawer.getInstance().drawFigure13(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 14:
				SymbolDrawer.getInstance().drawFigure14(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 15:
				SymbolDrawer.getInstance().drawFigure15(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			case 16:
				SymbolDrawer.getInstance().drawFigure16(canvas, new PointF(offset.x, offset.y + staffOffset), paint);
				break;
			}
			// The bottom figure sits two staff spaces lower, and only 2, 4 and 8 are drawn; for
			// example 3/4 draws a 3 at each staff top and a 4 two spaces below it.
			switch (measure.beatType) {
			case 2:
				SymbolDrawer.getInstance().drawFigure2(canvas, new PointF(offset.x, staffOffset + (offset.y + Score.staffSpace * 2)), paint);
				break;
			case 4:
				SymbolDrawer.getInstance().drawFigure4(canvas, new PointF(offset.x, staffOffset + (offset.y + Score.staffSpace * 2)), paint);
				break;
			case 8:
				SymbolDrawer.getInstance().drawFigure8(canvas, new PointF(offset.x, staffOffset + (offset.y + Score.staffSpace * 2)), paint);
				break;
			}
		}
	}
	
	public void resetCursor() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			timerTask.cancel();
			timerTask = null;
		}
		
		// cursorX below zero keeps the line hidden until the next playback tick places it.
		cursorX = -10;
		cursorY = 0;
		cursorHeight = 100;
		// postInvalidate rather than invalidate, since this may run off the UI thread.
		postInvalidate();
	}
	
	public void startPlayback(int playbackMode) {
		// Stored only; this class does not read it.
		mode = playbackMode;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				onPlaybackTick();
			}
		};
		// Fixed-delay run every 16 ms, starting at once; each run calls onPlaybackTick on the
		// timer thread.
		timer.schedule(timerTask, 0, 16);
	}
	
	/**
	 * Each tick moves on at most one measure once its duration has elapsed, places the cursor
	 * inside the current measure, and turns the page when playback leaves the shown systems.
	 */
	public void onPlaybackTick() {
		// A missing or stopped player ends playback; isPlaying throws IllegalStateException when
		// the player is not ready.
		if (Instruments.player.mediaPlayer != null) {
			try {
				if (!Instruments.player.mediaPlayer.isPlaying()) {
					stopPlayback();
					return;
				}
			} catch (IllegalStateException e) {
				// Player hasn't been initialized
				stopPlayback();
				return;
			}
			
			double time = System.currentTimeMillis() / 1000.;
			// beatDuration is the current measure's length in seconds, bar length times 60 over
			// tempo; a 4-beat bar at tempo 120 lasts 2 s.
			if (time - editor.activity.lastTickTime >= editor.activity.beatDuration) {
				// Advancing lastTickTime by exactly one duration, rather than setting it to now,
				// keeps timing from drifting across ticks.
				editor.activity.lastTickTime += editor.activity.beatDuration;
				
				// The first arrival at a backward repeat, tracked in playedMeasures, jumps back; a
				// later arrival plays on past it.
				if (editor.activity.score.measures.get(editor.activity.currentIndex).repeatBackward) {
					if (!editor.activity.playedMeasures.contains(editor.activity.currentIndex)) {
						editor.activity.playedMeasures.add(editor.activity.currentIndex);
						// Backward repeat (first time)
						boolean hit = false;
						// The search starts at the current measure and takes the nearest forward
						// repeat not yet in visitedRepeats, which is recorded so each one is
						// jumped to only once.
						for (int i = editor.activity.currentIndex; i >= 0; i--) {
							if (editor.activity.score.measures.get(i).repeatForward && !editor.activity.visitedRepeats.contains(i)) {
								hit = true;
								editor.activity.setCurrentIndex(i);
								editor.activity.beatDuration = editor.activity.score.measures.get(editor.activity.currentIndex).getBarLength() * 60f / editor.activity.score.tempo;
								editor.activity.playCount++;
								editor.activity.visitedRepeats.add(i);
								int selectedIndex = editor.activity.pageOf(editor.activity.currentIndex);
					    		// A jump to a measure on another page stops playback and switches
					    		// page instead of going on here.
					    		if (editor.pageIndex != selectedIndex) {
					    			stopPlayback();
					    			editor.activity.setPage(selectedIndex);
					    			return;
					    		}
					    		break;
							}
						}
						// With no unused forward repeat, playback returns to measure 0 and to page
						// 0 if needed.
						if (!hit) {
							editor.activity.setCurrentIndex(0);
							editor.activity.beatDuration = editor.activity.score.measures.get(editor.activity.currentIndex).getBarLength() * 60f / editor.activity.score.tempo;
							editor.activity.playCount++;
							if (editor.pageIndex != 0) {
								stopPlayback();
				    			editor.activity.setPage(0);
				    			return;
							}
						}
					} else {
						// Stepping past the last measure stops playback.
						editor.activity.setCurrentIndex(editor.activity.currentIndex + 1);
						if (editor.activity.currentIndex < editor.activity.score.measures.size() && editor.activity.currentIndex >= 0) {
							editor.activity.beatDuration = editor.activity.score.measures.get(editor.activity.currentIndex).getBarLength() * 60f / editor.activity.score.tempo;
							editor.activity.playCount++;
						} else {
							stopPlayback();
							return;
						}
					}
				} else {
					editor.activity.setCurrentIndex(editor.activity.currentIndex + 1);
					if (editor.activity.currentIndex < editor.activity.score.measures.size() && editor.activity.currentIndex >= 0) {
						editor.activity.beatDuration = editor.activity.score.measures.get(editor.activity.currentIndex).getBarLength() * 60f / editor.activity.score.tempo;
						editor.activity.playCount++;
					} else {
						stopPlayback();
						return;
					}
				}
			}
			
			// beatOffset converts elapsed time into beats of the current measure; 0.5 s of a 2 s
			// four-beat measure is beat 1.
			double timeOffset = time - editor.activity.lastTickTime;
			double beatOffset = timeOffset / editor.activity.beatDuration * editor.activity.score.measures.get(editor.activity.currentIndex).beats;
			
			float x;
			Score measure = editor.activity.score.measures.get(editor.activity.currentIndex);
			
			// Without tempo breaks the cursor moves linearly; 0.5 s into a 2 s measure of width
			// 300 gives x 75.
			if (editor.activity.tempoBreaks.length == 0) {
				x = (float) (timeOffset / editor.activity.beatDuration * measure.width);
			} else {
				// Find the right tempo offset
				if (editor.activity.tempoBreakIndex < editor.activity.tempoBreaks.length - 1 && beatOffset >= editor.activity.tempoBreaks[editor.activity.tempoBreakIndex + 1]) {
					// The index moves forward at most one break per tick.
					editor.activity.tempoBreakIndex++;
				}
				
				// Interpolate between the surrounding tempo positions
				if (editor.activity.tempoBreakIndex < editor.activity.tempoBreaks.length - 1) {
					// Interpolates x between the page positions stored for the two surrounding
					// break beats; breaks 0 and 2 at x 20 and 150 give x 85 at beat 1.
					x = (float) (((beatOffset - editor.activity.tempoBreaks[editor.activity.tempoBreakIndex]) / (editor.activity.tempoBreaks[editor.activity.tempoBreakIndex + 1] - editor.activity.tempoBreaks[editor.activity.tempoBreakIndex]))
							* (editor.activity.tempoValues.get(editor.activity.tempoBreaks[editor.activity.tempoBreakIndex + 1]).value - editor.activity.tempoValues.get(editor.activity.tempoBreaks[editor.activity.tempoBreakIndex]).value) + editor.activity.tempoValues.get(editor.activity.tempoBreaks[editor.activity.tempoBreakIndex]).value);
				} else {
					// After the last break the cursor runs on to the measure's right edge at its
					// final beat; with beats 4 and width 300, a break at beat 2 and x 150 gives x
					// 225 at beat 3.
					x = (float) (((beatOffset - editor.activity.tempoBreaks[editor.activity.tempoBreakIndex]) / (editor.activity.score.measures.get(editor.activity.currentIndex).beats - editor.activity.tempoBreaks[editor.activity.tempoBreakIndex]))
							* (measure.width - editor.activity.tempoValues.get(editor.activity.tempoBreaks[editor.activity.tempoBreakIndex]).value) + editor.activity.tempoValues.get(editor.activity.tempoBreaks[editor.activity.tempoBreakIndex]).value);
				}
			}
			
			// Page units are multiplied by editor.zoom; the line starts 4 staff spaces above the
			// system and spans 12 staff spaces per staff.
			cursorX = (x + measure.origin.x) * editor.zoom;
			cursorY = (measure.origin.y - 4 * Score.staffSpace) * editor.zoom;
			cursorHeight = editor.activity.score.staffCount * Score.staffSpace * 12 * editor.zoom;

			postInvalidate();
			
			// Move on to the next page once the cursor passes the last shown system
			DrawState sample = editor.systems.get(editor.systems.size() - 1);
			// Turns the page once the current measure lies beyond the last shown system. The sum >
			// 0 check skips the case where that system is empty at measure 0.
			if (editor.activity.currentIndex >= sample.firstMeasure + sample.measureCount && sample.firstMeasure + sample.measureCount > 0) {
				stopPlayback();
				editor.activity.setPage(editor.pageIndex + 1);
			}
		} else {
			stopPlayback();
		}
	}
	
	public void stopPlayback() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			timerTask.cancel();
			timerTask = null;
		}
		
		// Zero values hide the cursor, since onDraw needs all three above zero.
		cursorX = 0;
		cursorY = 0;
		cursorHeight = 0;
		postInvalidate();
	}
}
