/*
 * Lays out one page of a score as a stack of systems filled with measures, and turns touches on
 * that page into scrolling, flinging, pinch zoom, double-tap zoom, taps, page swipes, drag
 * selection and note edits. layoutSystems creates the systems, then layoutMeasures fills them
 * greedily, starting after the last measure of the previous page, and layoutSystemMeasures spreads
 * each system's spare width over its measures. onTouchEvent passes every event to the scale
 * detector first, then keeps gestureState up to date. That state decides whether a move scrolls
 * the content, drives handleDragSelection, or is ignored. zoom is shared by the pinch listener,
 * the double-tap toggle and the sizing methods, and most of the editing state lives on the
 * activity.
 */
package com.fensanex.NotationPad;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.fensanex.NotationPad.beam.BeamGroup;
import com.fensanex.NotationPad.beam.Measure;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.data.DrawState;
import com.fensanex.NotationPad.data.EditMode;
import com.fensanex.NotationPad.data.NoteType;
import com.fensanex.NotationPad.data.ViewMode;
import com.fensanex.NotationPad.hairpin.Hairpin;
import com.fensanex.NotationPad.tie.Tie;

import java.util.ArrayList;
import java.util.Timer;

/**
 * A scrollable, zoomable page of the score. innerView holds the drawn content and is moved through
 * its x and y. This view lays out the systems and measures for page pageIndex and turns touches
 * into scrolls, flings, pinches, taps, page swipes and edits.
 */
public class ScoreView extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {    
    
    // content scale factor state
    public float zoom = maxScale;
    
    //other variables
    public ArrayList<DrawState> systems = new ArrayList<DrawState>();
    /**
     * Pixel size of innerView that clampContentOffset checks against. It is set by applyScaledSize
     * and again when a pinch begins.
     */
    Point contentExtent = new Point(0, 0);
    
    /**
     * The constructor casts its context to EditActivity, so it throws ClassCastException for any
     * other context.
     */
    public EditActivity activity;
    
    public InnerView innerView;
    
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    /**
     * Reset to NONE on every DOWN. A MOVE scrolls only in Scroll and drives selection only in
     * LongPressScroll.
     */
    public ViewMode gestureState = ViewMode.NONE;
    /**
     * True when a DOWN stopped a running fling. In that case no long-press check is posted, so the
     * touch only stops the fling.
     */
    boolean flingCancelled = false;
    /**
     * Set on UP so that the delayed long-press check does not start a selection after the finger
     * has lifted.
     */
    boolean touchReleased = false;
    
    /**
     * DOWN position in view coordinates. A move whose squared distance from here exceeds 100, that
     * is more than 10 px, starts a scroll.
     */
    float downX, downY; 
    /**
     * Displacement from the DOWN point at the moment the scroll threshold was crossed.
     * scrollContent adds it once, on its first step.
     */
    float initialDx, initialDy;
    boolean hasPendingOffset = false;
    /**
     * Raw screen position and time of the latest event, with prev* one event earlier. onTouchEvent
     * updates them at its end, so during UP they describe the two events before the release.
     */
    float lastRawX, lastRawY;
    float prevRawX, prevRawY; 
    long eventTime;
    long prevEventTime;
    /**
     * Direction of a fast horizontal release during a page swipe. It is meaningful together with
     * activity.pageSwipeFlung.
     */
    public boolean swipeRight;
    
    public float startScale;
    /**
     * Unscaled content point that was at the view centre when the pinch began. onScale keeps it
     * centred.
     */
    PointF scaleCenter;
    public int pageIndex = 0;
    Point frameSize;
    
    /**
     * Inflates R.layout.editview into this view, which must contain an InnerView with id
     * innerView. This view acts as both the gesture listener and the double-tap listener.
     */
    public ScoreView(Context context) {
		super(context);
		
		activity = (EditActivity) context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.editview, this);
        
        innerView = (InnerView) findViewById(R.id.innerView);
        gestureDetector = new GestureDetectorCompat(context, this);
        gestureDetector.setOnDoubleTapListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}
	
	/**
	 * The height is the larger of the frame height and the height that matches the screen's aspect
	 * ratio at frame width, so the page fills the screen. The division is on ints. For example, a
	 * 2022x2860 frame in a 1080x2400 layout gives 2022*2400/1080 = 4493; at zoom 0.5 the size is
	 * 1011 x ceil(2246.5) = 2247.
	 */
	public void applyScaledSize() {
		float screenHeight = frameSizes[activity.score.staffCount - 1].x * activity.mainLayout.getHeight() / activity.mainLayout.getWidth();
        float pageHeight = Math.max(frameSizes[activity.score.staffCount - 1].y, screenHeight);
		ViewGroup.LayoutParams params = innerView.getLayoutParams();
		params.width = (int) (frameSizes[activity.score.staffCount - 1].x * zoom);
		params.height = (int) Math.ceil(pageHeight * zoom);
		innerView.setLayoutParams(params);
		
		contentExtent.set(params.width, params.height);
		 
        frameSize = new Point(params.width, params.height);
	}
	
	/**
	 * Same size calculation as applyScaledSize, but the ratio uses the pageContainer height, and
	 * nothing is applied. The double-tap zoom uses the result to set the new layout size.
	 */
	public Point getNewFrame() {
		float screenHeight = frameSizes[activity.score.staffCount - 1].x * activity.pageContainer.getHeight() / activity.mainLayout.getWidth();
        float pageHeight = Math.max(frameSizes[activity.score.staffCount - 1].y, screenHeight);		
		return new Point((int) (frameSizes[activity.score.staffCount - 1].x * zoom), (int) Math.ceil(pageHeight * zoom));
	}
	
	/**
	 * Sizes innerView for the given scale rather than zoom, using pageContainer's own ratio. The
	 * height is truncated, not rounded up, and contentExtent and frameSize are left unchanged.
	 */
	public void setSizeWithScaleFactor(float scale) {
		float screenHeight = frameSizes[activity.score.staffCount - 1].x * activity.pageContainer.getHeight() / activity.pageContainer.getWidth();
        float pageHeight = Math.max(frameSizes[activity.score.staffCount - 1].y, screenHeight);
		
		innerView.setLayoutParams(new ViewGroup.LayoutParams((int) (frameSizes[activity.score.staffCount - 1].x * scale), (int) (pageHeight * scale)));
	}
	
	/**
	 * Minimum width of the score's very first measure, which opens the first system of page 0.
	 */
	public static float leadingMeasureWidth = 320.0F;
		
	/**
	 * Minimum width of a measure that opens any later system.
	 */
	public static float measureBaseWidth = 262;

	/**
	 * Bounds for pinch and double-tap zoom. zoom starts at maxScale.
	 */
	public static float maxScale = 0.8F; 
	public static float minScale = 0.2F;

	/**
	 * Unscaled page sizes indexed by staffCount - 1. Scores with 5 to 7 staves get larger frames.
	 */
	public static final Point[] frameSizes = {
		new Point(2022, 2860),
		new Point(2022, 2860),
		new Point(2022, 2860),
		new Point(2022, 2860),		
		new Point(2222, 3143),
		new Point(2422, 3426),		
		new Point(2822, 3992),		
		new Point(2022, 2860)
	};
	
	/**
	 * Rebuilds systems for this page. Page 0 starts lower (24.6 staff spaces against 14) and may
	 * hold fewer systems. Each system advances y by (12*staffCount + 3.3) staff spaces, for
	 * example 27.3 for two staves.
	 */
	public void layoutSystems() {
		systems.clear();
		
		// The staff count, 1 to 8, indexes frameSizes one-based.
		int staffCount = activity.score.staffCount;	
		final Point frame = frameSizes[staffCount - 1];
		
		int systemsCount = 0;
		float currentY = 0;
		
		if (pageIndex == 0) 
		{
			switch (staffCount) 
			{
			case 1: systemsCount = 8; break;
			case 2: systemsCount = 4; break;
			case 3: systemsCount = 3; break;
			case 4: systemsCount = 2; break;
			case 5: systemsCount = 2; break;
			case 6: systemsCount = 2; break;
			case 7: systemsCount = 2; break;
			default: systemsCount = 1; break;
			}
			currentY = 24.6f * Score.staffSpace;
		} else 
		{
			switch (staffCount) 
			{
			case 1: systemsCount = 9; break;
			case 2: systemsCount = 5; break;
			case 3: systemsCount = 3; break;
			case 4: systemsCount = 2; break;
			case 5: systemsCount = 2; break;
			case 6: systemsCount = 2; break;
			case 7: systemsCount = 2; break;
			default: systemsCount = 1; break;
			}
			currentY = 14 * Score.staffSpace;
		}

		for (int j = 0; j < systemsCount; j++)
		{
			DrawState system = new DrawState();
			system.position.y = currentY;
			currentY += (12 * staffCount - 8 + 11.3) * Score.staffSpace;
			// The first system of the score is indented: x = 240 + 262 + 200 - 320 = 382.
			if (pageIndex == 0 && j == 0 && staffCount < 8)
			{
				system.position.x = 240 + measureBaseWidth + 200 - leadingMeasureWidth;
			} else
			{
				system.position.x = 240;
			}
			// The width available for measures. On a 2022-wide frame that is 2022 -
			// 120 - 240 = 1662 for a normal system and 1520 for the indented one.
			system.width = frame.x - 120 - system.position.x;
			systems.add(system);
		}
 
		// layoutMeasures reads the systems just built, so it must run after them.
		layoutMeasures();
	}
	
	/**
	 * Assigns measures to each system of this page, then fixes which slurs span systems, lays out
	 * tuplets, sets tie visibility and attaches hairpins. A measure that overflows a system is
	 * left out of it and becomes the first measure of the next system.
	 */
	public void layoutMeasures() {
		int systems_size = systems.size();
		ArrayList<Score> scores = activity.score.measures; 
		int scores_size = scores.size();
		 
		// determine number of measures in each system
		
		Score s;
		// Extra space for accidentals, added to the spacing of every measure that opens a system.
		float artifacts = activity.score.maxAccidentalOffset();
		
		for (int i = 0; i < systems_size; i++) 
		{
			float scoreWidth;
			float currentWidth = 0;
				
			systems.get(i).hairpins.clear();
			
			if (i == 0)
			{
				if (pageIndex == 0)
				{
					systems.get(i).firstMeasure = 0;
				} else {
					// Continues from the previous page's last system, so that page must have been
					// laid out first.
					ArrayList<DrawState> ss = activity.scoreViews.get(pageIndex - 1).systems;
					if (!ss.isEmpty()) {
						DrawState ds = ss.get(ss.size() - 1);
						// measureCount 0 means the previous system already reached the end of the
						// document. Returning here also skips the tie, beam and hairpin passes
						// below.
						if (ds.measureCount == 0) {
							return;
						} 
						else
							systems.get(i).firstMeasure = ds.firstMeasure + ds.measureCount;
					}
				}
			} else
			{
				// A system after one with no measures is skipped, and its firstMeasure is not set.
				if (systems.get(i-1).measureCount == 0) {
					continue;
				}
				else
					systems.get(i).firstMeasure = systems.get(i - 1).firstMeasure + systems.get(i-1).measureCount;
			}
				
			int ii;
			// Minimum widths: 320 for the score's first measure, 262 for a measure opening a later
			// system, and 200 for others, with 42.5 more when dirty. getEndX then extends each
			// width from the measure's content.
			for (ii = systems.get(i).firstMeasure; ii < scores_size; ii++) 
			{
				// calculate minimum width
				
				if (ii == systems.get(i).firstMeasure)
				{
					if (systems.get(i).firstMeasure == 0)
					{
						scores.get(ii).baseSpacing = 153 + artifacts;
						scoreWidth = leadingMeasureWidth;
					} else 
					{
						scores.get(ii).baseSpacing = 105 + artifacts;
						scoreWidth = measureBaseWidth;
						if (scores.get(ii).dirty) 
						{
							scores.get(ii).baseSpacing += 42.5f;
							scoreWidth += 42.5f;
						}
					}
				}  else 
				{
					scores.get(ii).baseSpacing = Score.staffSpace;
					scoreWidth = 200;
					if (scores.get(ii).dirty) 
					{
						scores.get(ii).baseSpacing += 42.5f + Score.staffSpace;
						scoreWidth += 42.5f;
					}
				}
				
				scoreWidth = scores.get(ii).getEndX(scoreWidth, true);
				currentWidth += scoreWidth;
	
				// The 0.9 factor lets content exceed the system width by about 11%. A 1662-wide
				// system breaks once the sum passes 1846.7. The overflowing measure ii is excluded
				// from both the count and the width passed on.
				if (0.9f * currentWidth > systems.get(i).width) {
					systems.get(i).measureCount = ii - systems.get(i).firstMeasure;
					layoutSystemMeasures(systems.get(i), currentWidth - scoreWidth, artifacts);
					s = scores.get(ii);
					// Measure ii will open the next system, so it gets the opening spacing now.
					s.baseSpacing = 105 + artifacts;
					
					if (scores.get(ii).dirty) 
					{
						s.baseSpacing += 42.5f;
					}
						
					break;
				}
			}
			
			// Here ii equals scores_size, so measureCount takes every remaining measure. When
			// firstMeasure is already past the end, measureCount becomes 0.
			if (ii >= scores_size) {
				// all remaining measures fit into this system
				systems.get(i).measureCount = ii - systems.get(i).firstMeasure;
				layoutSystemMeasures(systems.get(i), currentWidth, artifacts);
			}
				
			// This applies when not even the first measure fits, for example one measure 2000 wide
			// in a 1662-wide system. The measure is forced in alone so that layout moves forward.
			// A system starting past the last measure stays empty.
			if (systems.get(i).measureCount <= 0 && systems.get(i).firstMeasure < scores_size)
			{
				systems.get(i).measureCount = 1;
	
				if (systems.get(i).firstMeasure == 0)
				{
					scores.get(systems.get(i).firstMeasure).baseSpacing = 153 + artifacts; 
					scoreWidth = leadingMeasureWidth;
				} else 
				{
					scores.get(systems.get(i).firstMeasure).baseSpacing = 105 + artifacts;
					scoreWidth = measureBaseWidth;
					
					if (scores.get(systems.get(i).firstMeasure).dirty) 
					{
						scores.get(systems.get(i).firstMeasure).baseSpacing += 42.5f;
						scoreWidth += 42.5f;
					}
				}
	
				layoutSystemMeasures(systems.get(i), scores.get(systems.get(i).firstMeasure).getEndX(scoreWidth, true), artifacts);
			}
		}
	
		// Reused for each system, so a slur counts as local only when its start chord is in the
		// same system.
		ArrayList<Tie> ties = new ArrayList<Tie>();   	
		
		for (DrawState sys: systems) {
			if (sys.measureCount <= 0) continue;
			
			ties.clear();
			
			for (int d = sys.firstMeasure; d < sys.firstMeasure + sys.measureCount; d++) {
				for (BeamGroup t: scores.get(d).staffs) {
				for (Measure e: t.tracks) {
					for (Note c: e.chords) {
						// Slurs are collected at their start chord. At its end chord a slur is
						// marked as spanning unless its start was visited in this system. The
						// visiting order is measure, staff, track, chord.
						if (c.slurs != null) {
							for (Tie tt: c.slurs) {
								if (tt.startChord == c) {
									ties.add(tt);
									continue;
								}
								if (ties.contains(tt))
									tt.spansMeasures = false; 
								else
									tt.spansMeasures = true;
							}
						}
						// A tuplet is laid out once, when its first note is visited.
						if (c.tuplet != null && c.tuplet.notes.get(0) == c)
						{
							c.tuplet.layout();
						}
						
						// chords inside a system do not continue their beam link
						if (!c.isRest) {
							if (c.ties != null && c.ties[1] != null) 
								c.ties[1].visible = false;
						}
					}
				}
			}
			}
		}
		
		// the last chord of each system continues its beam link
		for (DrawState sys: systems) {
			if (sys.measureCount <= 0) continue;
			
			int k = sys.firstMeasure;
			for (BeamGroup t: scores.get(k + sys.measureCount - 1).staffs) {
				for (Measure e: t.tracks) {
					if (e.chords.isEmpty()) continue;
					Note c = e.chords.get(e.chords.size()-1);
					if (c.isRest) 
						continue;					
					if (c.ties != null && c.ties[1] != null)
						c.ties[1].visible = true;
				}
			}					
		}
			
		// A hairpin is attached to each system that holds its start or end measure. A system lying
		// wholly between the two gets none.
		for (Hairpin h: activity.score.wedges) {
			int ls = h.startMeasure,
				le = h.endMeasure;

			for (int i = 0; i < systems_size; i++) 
			{
				if (systems.get(i).measureCount <= 0) continue;
				if (! ((systems.get(i).firstMeasure <= ls && ls < systems.get(i).firstMeasure + systems.get(i).measureCount) || (systems.get(i).firstMeasure <= le && le < systems.get(i).firstMeasure + systems.get(i).measureCount))) continue;
				systems.get(i).hairpins.add(h);
			}
		}
	}
	
	/**
	 * Spreads the spare width evenly. For example, a width of 1662, minimum widths of 1500 and 3
	 * measures give 54 extra each. The factor is negative when content is wider than the system.
	 * Measures are resized and placed end to end from x = 0. With measureCount 0 the division
	 * gives infinity or NaN, but the loop then never runs.
	 */
	public void layoutSystemMeasures(DrawState sys, float scoresWidth, float artifacts) {
		float widthFactor = (sys.width - scoresWidth)/(sys.measureCount); 
		ArrayList<Score> scores = activity.score.measures;
		
		float currentWidth = 0;
		for (int ii = sys.firstMeasure; ii < sys.firstMeasure + sys.measureCount; ii++) {
			float scoreWidth;
			if (ii == sys.firstMeasure)
			{
				if (sys.firstMeasure == 0)
				{
					scores.get(ii).baseSpacing = 153 + artifacts;
					scoreWidth = leadingMeasureWidth;
				} else 
				{
					scores.get(ii).baseSpacing = 105 + artifacts;
					scoreWidth = measureBaseWidth;
					if (scores.get(ii).dirty) 
					{
						scores.get(ii).baseSpacing += 42.5f;
						scoreWidth += 42.5f;
					}
				}
			}  else 
			{
				scores.get(ii).baseSpacing = Score.staffSpace;
				scoreWidth = 200;
				if (scores.get(ii).dirty)
				{
					scores.get(ii).baseSpacing += 42.5f + Score.staffSpace;
					scoreWidth += 42.5f; 
				}
			}
			
			// Passes false here, where layoutMeasures passed true when choosing the break.
			scoreWidth = scores.get(ii).getEndX(scoreWidth, false);
			
			scores.get(ii).resize(scoreWidth + widthFactor, scoreWidth);
			scores.get(ii).origin.x = currentWidth;
			currentWidth += scores.get(ii).width; 
		}
	}
	
	/**
	 * Converts the view centre to unscaled content coordinates. For example, with innerView at x
	 * -500, width 1080 and zoom 0.5: (500 + 540) / 0.5 = 2080.
	 */
	public PointF getCurrentCenter() {
		return new PointF((-innerView.getX() + ((int)this.getWidth())/2)/this.zoom, (-innerView.getY() + ((int)this.getHeight())/2)/this.zoom);
	}
	
	/**
	 * Inverse of getCurrentCenter. The offset is clamped to [0, content - view] and then negated,
	 * because the content moves left and up through negative x and y.
	 */
	public void setContentOffsetWithCenter(PointF center) {
		PointF offset = new PointF(center.x * this.zoom - this.getWidth()/2, center.y * this.zoom - this.getHeight()/2);
        if (offset.x < 0) offset.x = 0;
        else if (offset.x > innerView.getWidth() - this.getWidth()) offset.x = innerView.getWidth() - this.getWidth();
        if (offset.y < 0) offset.y = 0;
        else if (offset.y > innerView.getHeight() - this.getHeight()) offset.y = innerView.getHeight() - this.getHeight();
        offset.x *= -1;
        offset.y *= -1;
        innerView.setX(offset.x);
        innerView.setY(offset.y);
	}
		
	/**
	 * Clamps against contentExtent rather than innerView's current size, so it matches the size
	 * last set by applyScaledSize or onScaleBegin.
	 */
	public void clampContentOffset() {
		int child_width = this.getWidth();
	    int child_height = this.getHeight();
		
		if (innerView.getX() < child_width - contentExtent.x) {
			innerView.setX(child_width - contentExtent.x);
		} else if (innerView.getX() > 0) {
	        innerView.setX(0);
	    }
	    if (innerView.getY() < child_height - contentExtent.y) {
	    	innerView.setY(child_height - contentExtent.y);
	    } else if (innerView.getY() > 0) {
	        innerView.setY(0);
	    } 
	}
    
    // all touches are handled by this view, not by its children
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
    }
    
	/**
	 * Static fields read EditActivity.density once, when ScoreView is first initialized. The
	 * values are pixels per second.
	 */
	final static int minFlingVelocity = (int)(210 * EditActivity.density);
	final static int minSwipeSpeed = (int)(130 * EditActivity.density);
	
	@Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The scale detector sees each event first. Once a pinch sets Scale, moves neither scroll
        // nor select.
        scaleDetector.onTouchEvent(event);
   
        // DOWN, MOVE and UP are handled, and CANCEL ends a drag selection. Secondary-pointer
        // actions only update the tracking fields at the end.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	touchReleased = false;
        	// With the times zeroed, an UP that directly follows the DOWN has prevEventTime 0 and
        	// skips the swipe speed check.
        	prevEventTime = eventTime = 0;
        	flingCancelled = false;
        	
        	if (gestureState == ViewMode.Fling && flingAnimator != null ) 
        	{
        		if (flingAnimator.isRunning()) {
        			flingAnimator.cancel();
        			flingCancelled = true;
        		}
        		flingAnimator = null;
        	}
    		
        	downX = event.getX();
    		downY = event.getY();
    		
    		gestureState = ViewMode.NONE;
    		
    		// The framework recycles the event after dispatch, so the timer keeps a copy.
    		final MotionEvent down = MotionEvent.obtain(event);
    		// Promotes a press that neither moved 10 px nor lifted within 100 ms to
    		// LongPressScroll. The copy is recycled whether or not it is used.
    		if (!flingCancelled)
    			new Handler().postDelayed(new Runnable() {
    	            @Override
    	            public void run() {
    	                if (gestureState == ViewMode.NONE && !touchReleased) {
                    	    down.setAction(MotionEvent.ACTION_DOWN);
        	            	gestureState = ViewMode.LongPressScroll;
        	            	handleDragSelection(down);
    	                }
    	                down.recycle();
    	            }
    	        }, 100);
    		    
    		// handleTap records the DOWN time, which the tap timing on UP needs.
    		gestureDetector.onTouchEvent(event);
    		handleTap(event);
    	} else if (event.getAction() == MotionEvent.ACTION_MOVE) 
    	{
    		if (gestureState == ViewMode.NONE) {
    	    	if (Math.pow(event.getX() - downX, 2) + Math.pow(event.getY() - downY, 2) > 100.0f) {
    	    		initialDx = event.getX() - downX;
    	    		initialDy = event.getY() - downY;
    	    		hasPendingOffset = true;
    	    		gestureState = ViewMode.Scroll;
    	    	}
    		}
    		
        	if (gestureState == ViewMode.Scroll)
        		scrollContent(event);
        	else if (gestureState == ViewMode.LongPressScroll)
        		handleDragSelection(event);
        	
        	gestureDetector.onTouchEvent(event);
    	} else if (event.getAction() == MotionEvent.ACTION_UP)
    	{
        	touchReleased = true;
        	
    		if (activity.pageSwiping)
	    		if (prevEventTime != 0)
	    		{
		    		// Speed in px/s over the last two events. For example, 40 px in 16 ms gives
		    		// 2500. It must beat minSwipeSpeed and be more horizontal than vertical.
		    		float speed = (lastRawX - prevRawX);
		    		speed /= ((eventTime - prevEventTime)/1000.0f);
		    		
	    			if  (Math.abs(speed) > minSwipeSpeed && Math.abs(lastRawX - prevRawX) > Math.abs(lastRawY - prevRawY))
	    			{
	    				activity.pageSwipeFlung = true;
	    				if (lastRawX > prevRawX)
	    					swipeRight = true;
	    				else
	    					swipeRight = false;
	    			}
	    		}
    		
        	// onFling may switch Scroll to Fling here, so the checks below see the new state. Both
        	// states end with finishScroll.
        	gestureDetector.onTouchEvent(event);
    		
        	if (gestureState == ViewMode.LongPressScroll)
            	handleDragSelection(event);
        	else if (gestureState == ViewMode.Scale) {
        		gestureState = ViewMode.NONE;
        		innerView.refreshCache();
        	}
        	else if (gestureState == ViewMode.Scroll || gestureState == ViewMode.Fling) 
            	activity.finishScroll();
        	handleTap(event);        	
    	} else if (event.getAction() == MotionEvent.ACTION_CANCEL && gestureState == ViewMode.LongPressScroll)
    	{
    		handleDragSelection(event);
    	}
    	
    	// These updates run for every action, including secondary-pointer ones, and use wall-clock
    	// time rather than the event time.
    	prevRawX = lastRawX;
    	prevRawY = lastRawY;
    	prevEventTime = eventTime;
    	
    	lastRawX = event.getRawX();
    	lastRawY = event.getRawY();
    	
    	eventTime = System.currentTimeMillis();
    	
        return true;
    }
	
	/**
	 * Moves the content by the raw finger delta since the last event, clamped so its edges stay
	 * within the view: x and y stay in [view - content, 0].
	 */
	void scrollContent(MotionEvent event)
	{
		float dx = 0, dy = 0;
		dx = event.getRawX() - lastRawX;
    	dy = event.getRawY() - lastRawY;
    	
    	if (hasPendingOffset)
    	{
    		dx += initialDx;
    		dy += initialDy;
    		hasPendingOffset = false;
    	} 
    	
    	int child_width = this.getWidth();
	    int child_height = this.getHeight();
	     
	    boolean snapClamp = false;
	    
		float offsetNewY = innerView.getY() + dy;
        float offsetNewX = innerView.getX() + dx;
         
        if (offsetNewY < child_height - innerView.getHeight()) offsetNewY = child_height - innerView.getHeight();
        else if (offsetNewY > 0) offsetNewY = 0;
        
        innerView.setY(offsetNewY);
         
        if (offsetNewX < child_width - innerView.getWidth()) {
        	offsetNewX = child_width - innerView.getWidth();
        	snapClamp = true;
        } else if (offsetNewX > 0) {
            offsetNewX = 0;
            snapClamp = true;
        }
        
        innerView.setX(offsetNewX);
        
        // at a horizontal edge the scroll turns into a page swipe
        if (snapClamp) {
        	if (!activity.pageSwiping)
        		activity.startPageSwipe();
 
        	if (activity.pageSwiping) {
        		activity.movePageSwipe(Math.round(-dx));
        	}
        }
	}
	
	/**
	 * Has two modes. In WRITE mode, or with both selection ends set, a press shows the magnifier
	 * and the release applies the edit chosen by the selected category. Otherwise the drag draws a
	 * selection rectangle with edge auto-scroll and selects on release.
	 */
	void handleDragSelection(MotionEvent event) 
	{
		if (activity.inputLocked) return;
		
		if (activity.editMode == EditMode.WRITE || (activity.score.selStart != null && activity.score.selEnd != null))
		{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			activity.touchCancelled = false;
			activity.updateTouchPoint(event.getRawX(), event.getRawY());
			activity.magnifierStarting = true;
			
			// Note types with codes up to Note128th are notes, and higher codes are rests, as the
			// release branch also shows.
			if (activity.selectedCategory == activity.noteButton && activity.noteButton.type.getCode() <= NoteType.Note128th.getCode())
			{
				activity.noteEditing = true;
			}
			
			activity.magnifier.notationView = this;
			activity.magnifier.setPointToMagnify(activity.touchStart);
			// Centres the magnifier over the finger and places it above by two radii plus 25 dp.
			// The y is clamped so that at most one radius goes above the top.
			activity.magnifier.setX(event.getRawX() - MagnifyView.radius);
			
			float newY = event.getRawY() - MagnifyView.radius * 2 - 25 * EditActivity.density;
			if (newY < -MagnifyView.radius) newY = -MagnifyView.radius;
			
			activity.magnifier.setY(newY);
			activity.magnifier.setVisibility(View.VISIBLE);
		} else
		if (event.getAction() == MotionEvent.ACTION_MOVE) 
		{
			if (!activity.touchCancelled) {
				// The first MOVE only records the offset between the touch point and the finger.
				// Later moves keep the magnifier at that fixed offset from the finger.
				PointF contentCenterFix = new PointF(event.getRawX() - innerView.getX(), event.getRawY() - EditActivity.topOffset - 25 * EditActivity.density - innerView.getY());
				if (activity.magnifierStarting) {
					activity.magnifierOffset = new PointF(activity.touchStart.x - contentCenterFix.x, activity.touchStart.y - contentCenterFix.y);
					activity.magnifierStarting = false;
				} else 
				{
					activity.updateTouchPoint(event.getRawX(), event.getRawY());
					activity.magnifier.setPointToMagnify(activity.touchStart);
		            activity.magnifier.setX(event.getRawX() + activity.magnifierOffset.x  - MagnifyView.radius);
					
		            float newY = event.getRawY() + activity.magnifierOffset.y - MagnifyView.radius * 2 - 25 * EditActivity.density;
		            if (newY < -MagnifyView.radius) newY = -MagnifyView.radius;
		            
		            activity.magnifier.setY(newY);
				}
			}
		} else
		if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			if (!activity.touchCancelled) {
				activity.magnifier.setVisibility(View.INVISIBLE);
				activity.noteEditing = false;
				if (activity.touchStart == null) activity.updateTouchPoint(event.getRawX(), event.getRawY());

				boolean changed = false;
				
				// A complete selection takes precedence: the release pastes measures instead of
				// applying the selected tool.
				if (activity.score.selStart != null && activity.score.selEnd != null) 
					changed = activity.score.pasteMeasures();
				else
				if (activity.selectedCategory == activity.noteButton) {
					if (activity.noteButton.type.getCode() <= NoteType.Note128th.getCode())
						changed = activity.score.addNote();
					else
						changed = activity.score.addRest();
				}
				else if (activity.selectedCategory == activity.modifierButton)  
				{
					// Relies on code order: codes up to DoubleDot toggle dots, and those up to
					// DoubleFlat toggle accidentals.
					if (activity.modifierButton.type.getCode() <= NoteType.DoubleDot.getCode())
						changed = activity.score.toggleDot();
					else if (activity.modifierButton.type.getCode() <= NoteType.DoubleFlat.getCode())
						changed = activity.score.toggleAccidental();
					else if (activity.modifierButton.type == NoteType.Tie)
						changed = activity.score.addTie();
					else if (activity.modifierButton.type == NoteType.Slur)
						changed = activity.score.addSlur();
					else if (activity.modifierButton.type == NoteType.Tuplet)
						changed = activity.score.addTuplet();
					else return;
				}
				else if (activity.selectedCategory == activity.articulationButton)  {
					if (activity.articulationButton.type == NoteType.Appoggiando)
						changed = activity.score.addStem();
					else
						changed = activity.score.addArticulation(activity.articulationButton.type);
				}
				else if (activity.selectedCategory == activity.dynamicsButton)  {
					if (activity.dynamicsButton.type.getCode() <= NoteType.PPP.getCode())
						changed = activity.score.addStrengthMark(activity.dynamicsButton.type);
					else
						changed = activity.score.addHairpin(activity.dynamicsButton.type);
				}
				else if (activity.selectedCategory == activity.measureButton)  {
					if (activity.measureButton.type == NoteType.AddMeasure) {
						changed = activity.score.insertMeasure();
					} else if (activity.measureButton.type == NoteType.DeleteMeasure) {
						changed = activity.score.deleteMeasure();
					} else if (activity.measureButton.type == NoteType.Lyrics) {
						changed = activity.score.editLyric();
					} else if (activity.measureButton.type == NoteType.RepeatForward) {
						changed = activity.score.toggleRepeatForward();
					} else if (activity.measureButton.type == NoteType.RepeatBackward) {
						changed = activity.score.toggleRepeatBackward();
					} else if (activity.measureButton.type == NoteType.ChordSymbol){ 
						changed = activity.score.editChordSymbol();
					} else if (activity.measureButton.type == NoteType.BeatType){
						changed = activity.score.resetTimeSignature();
					} else return;
				} else return;

				// After an edit that changed the score, the views are redrawn (the edit has already
				// dropped the redo history).
				if (changed)
				{                    
	                activity.refreshScore();
					innerView.refreshCache();
					activity.renderView.refreshCache();
				}
			}            
		}  return;
		}
		
		// updateTouchPoint leaves the current point in touchStart. DOWN copies it into touchEnd as
		// the fixed corner of the rectangle.
		activity.updateTouchPoint(event.getRawX(), event.getRawY());
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			activity.touchCancelled = false;
			activity.touchEnd = activity.touchStart;
			activity.selectionRect = new RectF(Math.min(activity.touchEnd.x, activity.touchStart.x),
									 Math.min(activity.touchEnd.y, activity.touchStart.y),
								     Math.max(activity.touchEnd.x, activity.touchStart.x),
								     Math.max(activity.touchEnd.y, activity.touchStart.y));
		} else
		if (event.getAction() == MotionEvent.ACTION_MOVE) 
		{
			if (!activity.touchCancelled) {
				// edge flags for auto scrolling: 8 top, 4 bottom, 2 left, 1 right
				activity.autoScrollEdges = 0;
				// The top band is the first tenth of the layout height below topOffset + 25 dp.
				// For example, a height of 2000 gives a 200 px band.
				if (event.getRawY() < EditActivity.topOffset + 25 * EditActivity.density + activity.mainLayout.getHeight()/10.0f)
					activity.autoScrollEdges |= 8;
				else if (event.getRawY() > EditActivity.topOffset + 25 * EditActivity.density + activity.mainLayout.getHeight()/10.0f*9.0f)
					activity.autoScrollEdges |= 4;
				if (event.getRawX() < activity.mainLayout.getWidth()/10.0f)
					activity.autoScrollEdges |= 2;
				else if (event.getRawX() > activity.mainLayout.getWidth()/10.0f*9.0f)
					activity.autoScrollEdges |= 1;
				
				// A single timer is created on the first MOVE and fires every 10 ms until UP or
				// CANCEL stops it.
				if (activity.autoScrollTimer == null) {
					activity.autoScrollTimer = new Timer();
					activity.createAutoScrollTask();
					activity.autoScrollTimer.schedule(activity.autoScrollTask, 0, 10);
				}
				activity.selectionRect = new RectF(Math.min(activity.touchEnd.x, activity.touchStart.x),
										 Math.min(activity.touchEnd.y, activity.touchStart.y),
										 Math.max(activity.touchEnd.x, activity.touchStart.x),
										 Math.max(activity.touchEnd.y, activity.touchStart.y));
			}
		} else
		if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			if (!activity.touchCancelled) {
				if (activity.autoScrollTimer != null) {
					activity.autoScrollTimer.cancel();
					activity.autoScrollTimer.purge();
					activity.autoScrollTimer = null;
					activity.autoScrollTask.cancel();
					activity.autoScrollTask = null;
				}
				activity.selectionRect = null;
				// selectAt reports whether the selection changed, and only then are the caches
				// rebuilt.
				if (activity.score.selectAt(false)) {
					innerView.refreshCache();
					activity.renderView.refreshCache();
				}
			}
		} else
		if (event.getAction() == MotionEvent.ACTION_CANCEL) 
		{
			if (!activity.touchCancelled) {
				if (activity.autoScrollTimer != null) {
					activity.autoScrollTimer.cancel();
					activity.autoScrollTimer.purge();
					activity.autoScrollTimer = null;
					activity.autoScrollTask.cancel();
					activity.autoScrollTask = null;
				}
				activity.selectionRect = null;
			}
		}
		// Redraws the selection rectangle, or removes it once it has been cleared.
		innerView.invalidate();
	}
	
	/**
	 * The three previous DOWN or UP timestamps. The starting values differ by 1000 ms, so the very
	 * first taps cannot match the double-tap pattern.
	 */
	private long olderTapTime = 0;
	private long previousTapTime = 1000;
	private long lastTapTime = 2000;
	private boolean doubleTapped = false;
	
	void handleTap(final MotionEvent event) {
		final long now = System.currentTimeMillis();

		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// handleTap runs on DOWN and UP, so this reads as: the first press is under 100 ms,
			// the gap under 200 ms, and the second press under 100 ms.
			if ((now-lastTapTime<100) && (lastTapTime-previousTapTime<200) && (previousTapTime-olderTapTime<100)) {
				Log.d("Gestures", "onDoubleTap: " + event.toString() + " " + gestureState);
				gestureState = ViewMode.DoubleTap;
				doubleTapped = true;
			 
				// toggle between the largest and the smallest zoom
				PointF center, offset = new PointF(event.getX() - innerView.getX(), event.getY() - innerView.getY());
                // Below the midpoint 0.5, the zoom goes to max around the tapped point. Otherwise
                // it goes to min, keeping the screen centre.
                if (zoom < (minScale + maxScale)/2.0f) {
                	center = activity.score.toScoreSpace(offset);
                	zoom = maxScale;
                }
                else {
                	center = activity.score.toScoreSpace(new PointF(-innerView.getX() + activity.mainLayout.getWidth()/2, -innerView.getY() + activity.mainLayout.getHeight()/2));
                	zoom = minScale;
                }
                
                Point frame = getNewFrame();
                ViewGroup.LayoutParams params = innerView.getLayoutParams();
           		params.width = frame.x;
           		params.height = frame.y; 
           		
           		// innerView uses these flags to recentre and rebuild its cache for the new size.
           		innerView.needsRecenter = true;
           		innerView.centerOffset = center;
           		innerView.needsCache = true;
           		innerView.setLayoutParams(params);
			} else {
	        	doubleTapped = false;
			}
			
			// A press under 100 ms that started no other gesture. It is confirmed after 300 ms
			// unless a double tap came in between.
			if ((now-lastTapTime<100) && gestureState == ViewMode.NONE) {
				gestureState = ViewMode.SingleTap;
				final float rawX = event.getRawX(), rawY = event.getRawY();
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	if (!doubleTapped) {
		            	Log.d("Gestures", "onMySingleTapConfirmed: ");
								// A confirmed tap ends text and chord editing, selects at the
								// tapped point and clears any range selection. The caches are
								// refreshed only when something changed.
								activity.score.setTextEditing(false);
								activity.score.setChordEditing(false);
								activity.updateTouchPoint(rawX, rawY);
								boolean changed = activity.score.selectAt(true);
								if (activity.score.selStart != null || activity.score.selEnd != null)
								{
									activity.score.selStart = null;
									activity.score.selEnd = null;
									changed = true;
								}
							if (changed)
							{
								innerView.refreshCache();
								activity.renderView.refreshCache();
							}
		            	}
		            }
		        }, 300);
				}
		}
		
		// Shifted on both DOWN and UP.
		olderTapTime = previousTapTime;
		previousTapTime = lastTapTime;
		lastTapTime = now;
	}
	
	public AnimatorSet flingAnimator = null;
	
	@Override
	public boolean onDown(MotionEvent event) {
        Log.d("Gestures", "onDown: " + event.toString());
		return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		Log.d("Gestures", "onFling: " + velocityX + " " + velocityY);
		
		// Only a scroll can become a fling. Slower flings are ignored, and the content stays where
		// the drag left it.
		if (gestureState == ViewMode.Scroll) 
			if (velocityX*velocityX+velocityY*velocityY < minFlingVelocity*minFlingVelocity) {
				return true;
			} else {				
				int child_width = this.getWidth();
			    int child_height = this.getHeight();
			    
			    // Travel is velocity / 1.5, clamped to the content bounds. For example, 3000 px/s
			    // moves 2000 px over 2 s with deceleration.
			    float newX = innerView.getX() + velocityX/1.5f;
			    if (newX < child_width - innerView.getWidth()) 
			    	newX = child_width - innerView.getWidth();
			    else if (newX > 0)
			    	newX = 0;
			    
			    ObjectAnimator animX = ObjectAnimator.ofFloat(innerView, "x", innerView.getX(), newX); 
				animX.setInterpolator(new DecelerateInterpolator());
				animX.setDuration(2000);

			    float newY = innerView.getY() + velocityY/1.5f;
                if (newY < child_height - innerView.getHeight()) 
                	newY = child_height - innerView.getHeight();
                else if (newY > 0)
                    newY = 0;
                
                ObjectAnimator animY = ObjectAnimator.ofFloat(innerView, "y", innerView.getY(), newY);
                animY.setInterpolator(new DecelerateInterpolator());
                animY.setDuration(2000);
                
                // The Fling state lets the next DOWN cancel this animator.
                gestureState = ViewMode.Fling;
                
        		flingAnimator = new AnimatorSet();
        		flingAnimator.playTogether(animX, animY);
        		flingAnimator.start();
			}
			
		return true;
	}

	/**
	 * Long press, taps and double taps are detected by onTouchEvent, handleTap and the delayed
	 * check, so these callbacks do nothing.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return true;
	}
    
    /**
     * Pinch zoom that keeps the content point at the screen centre fixed while resizing innerView.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) { 
            Log.d("Gestures", "onScaleBegin: " + zoom);
            
            // Pinching is refused during a drag selection or right after a double-tap zoom.
            if (gestureState == ViewMode.LongPressScroll || gestureState == ViewMode.DoubleTap)
            	return false;
                
            scaleCenter = getCurrentCenter();
            startScale = zoom;
            gestureState = ViewMode.Scale;
            contentExtent.set(innerView.getWidth(), innerView.getHeight());
            
            return true;
        }
 
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d("Gestures", "onScale: " + zoom);

            if (gestureState == ViewMode.LongPressScroll || gestureState == ViewMode.DoubleTap)
            	return false;
            
            // Multiplies by each event's factor and clamps. For example, 0.6 * 1.5 = 0.9 becomes
            // 0.8.
            zoom *= 1.0F * detector.getScaleFactor();

            if (zoom > maxScale)
                zoom = maxScale;
            else if (zoom < minScale)
            	zoom = minScale;
                        
            // Resizes first and then recentres, since the offset bounds depend on the new size.
            ScoreView.this.applyScaledSize();
            ScoreView.this.setContentOffsetWithCenter(scaleCenter);
            
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d("Gestures", "onScaleEnd: " + zoom);
            if (gestureState == ViewMode.Scale) {
                // The following UP resets the state to NONE and rebuilds innerView's cache.
                ScoreView.this.clampContentOffset();
            }
        }
	}
    
}
