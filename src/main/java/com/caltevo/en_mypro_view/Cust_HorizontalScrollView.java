/*
 * A HorizontalScrollView subclass with only its two constructors, so it behaves exactly like its
 * parent.
 */
package com.caltevo.en_mypro_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 首页栏目标题栏
 */
public class Cust_HorizontalScrollView extends HorizontalScrollView {

	public Cust_HorizontalScrollView(Context context) {
		super(context);
	}

	public Cust_HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
