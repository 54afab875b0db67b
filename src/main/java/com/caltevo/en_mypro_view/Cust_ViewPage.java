/*
 * A ViewPager that settles who owns a touch with its parent. It compares how far the finger has
 * moved sideways and vertically from the touch-down point.
 */
package com.caltevo.en_mypro_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 列表行里的图片ViewPager：横向拖动时不让外层列表和栏目页截走事件，竖向拖动时交还给列表
 */
public class Cust_ViewPage extends ViewPager {
	private float downX, downY;

	public Cust_ViewPage(Context context) {
		super(context);
	}

	public Cust_ViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Every touch-down asks the parent not to intercept, so the first moves reach the
			// pager.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move decides again. Sideways travel at least as large as vertical keeps the
			// parent out. Example: 30 px right and 10 px down keeps the gesture; 5 right and 20
			// down lets the parent take it.
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
