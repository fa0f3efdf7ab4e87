/*
 * A horizontal scroller holding the editor's pages. It never intercepts touches, so child views
 * always get them first, and it logs each touch action. After a configuration change it waits for
 * the next layout, then scrolls back to the current page.
 */
package com.fensanex.NotationPad;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class EditViewScroller extends HorizontalScrollView {
	EditActivity activity;
	
	public EditViewScroller(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activity = (EditActivity)context;
	}
	
	/**
	 * Never intercept touches, so child views always receive them.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		return false;
	}

	// Log each touch action, then use the default handling
	public boolean onTouchEvent(MotionEvent ev) 
	{
		Log.d("EditViewScroller", "" + ev.getAction());
		
		return super.onTouchEvent(ev);
	}
	
	boolean needsRealign = false;
	
	@Override 
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Only a flag is set; the scroll waits for onLayout, after super has laid out the children
		// at the new size.
		needsRealign = true;
	}
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		if (needsRealign)
		{
			// Scroll back to the current page
			Display display = activity.getWindowManager().getDefaultDisplay();
	
			Point size = new Point();
			display.getSize(size);
			
			// The offset is the page index times the display width, e.g. a width of 1080 and page
			// 2 scroll to x 2160.
			scrollTo(size.x * activity.currentPage, 0);
			needsRealign = false;
		}
	}
}
