/*
 * A ViewPager whose paging can be turned off and which lets a TouchImageView page decide whether a
 * horizontal drag pans the image or turns the page.
 */
package com.garretra.cameratimestamp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ortiz.touchview.TouchImageView;

public class ExtendedViewPager extends ViewPager {

	/**
	 * Starts as true, so the pager swipes normally until setPagingEnabled(false) is called.
	 */
	private boolean pagingEnabled=true;
	
    public ExtendedViewPager(Context context) {
    	super(context);
	}
	
	public ExtendedViewPager(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// TouchImageView children decide through their own canScrollHorizontally with dx negated. All other views use
		// the default check.
		if (v instanceof TouchImageView) {
			// dx is negated because ViewPager and TouchImageView use opposite signs for drag
			// direction.
			return ((TouchImageView) v).canScrollHorizontally(-dx);
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}			
 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	  // When paging is off, false is returned without calling super, so the pager neither swipes
	  // nor takes touches from its children.
	  return pagingEnabled && super.onTouchEvent(event);	
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {	
		return pagingEnabled && super.onInterceptTouchEvent(event);	    
	}
	
	/**
	 * Can be toggled at any time; the next touch event uses the new value.
	 */
	public void setPagingEnabled(boolean b) {
		pagingEnabled = b;
	}	
}
