/*
 * A ViewPager subclass with only its two constructors, so paging and swiping work as in ViewPager.
 */
package com.caltevo.en_mypro_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页栏目ViewPager
 */
public class Cust_ViewPage_false extends ViewPager {

	public Cust_ViewPage_false(Context context) {
		super(context);
	}

	public Cust_ViewPage_false(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
