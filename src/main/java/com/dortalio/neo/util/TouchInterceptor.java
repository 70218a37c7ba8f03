/*
 * A RelativeLayout usable from XML layouts whose intercept hook simply defers to RelativeLayout,
 * so touch dispatch behaves exactly as in its parent.
 */
package com.dortalio.neo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchInterceptor extends RelativeLayout {

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

}
