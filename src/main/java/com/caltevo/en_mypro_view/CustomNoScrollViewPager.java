/*
 * A ViewPager that ignores touch. Its pages change only through code, such as setCurrentItem.
 */
package com.caltevo.en_mypro_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主界面ViewPager，不能滑动，只由底部按钮切换页面
 */
public class CustomNoScrollViewPager extends ViewPager {

	public CustomNoScrollViewPager(Context context) {
		super(context);
	}

	public CustomNoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting leaves every touch to the child page views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming nothing means a swipe never moves the pager itself.
		return false;
	}
}
