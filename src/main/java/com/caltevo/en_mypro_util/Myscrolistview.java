/*
 * A ListView that measures at full content height so it can sit inside a ScrollView without a
 * scroll area of its own.
 */
package com.caltevo.en_mypro_util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView，测量时展开全部行
 */
public class Myscrolistview extends ListView {

	public Myscrolistview(Context context) {
		super(context);
	}

	public Myscrolistview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
		// bits carry the mode. AT_MOST with that size lets the list report the height of all its
		// rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
