package com.obnerel.commonsurport.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that leaves touches inside one child (set by setChildId, e.g. a Gallery that scrolls
 * sideways itself) to that child instead of turning the page.
 */
public class CustomViewPager extends ViewPager {
	private int mChildId = 0;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildId(int id) {
		mChildId = id;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mChildId != 0) {
			// findViewById searches this pager's descendants, so the child must sit inside a page.
			View child = findViewById(mChildId);
			if (child != null && child.isShown()) {
				int[] loc = new int[2];
				// Both the child and the touch are in screen coordinates, so scroll and nesting
				// offsets cancel out.
				child.getLocationOnScreen(loc);
				float x = ev.getRawX(), y = ev.getRawY();
				if (x >= loc[0] && x < loc[0] + child.getWidth() && y >= loc[1]
						&& y < loc[1] + child.getHeight()) {
					// Not intercepting leaves the event to the child, so the page does not turn.
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
