/*
 * A GridView in which a long-pressed cell can be dragged onto another cell. The long-click takes a
 * snapshot of the cell, hides it through the adapter and enters drag mode. onTouchEvent tracks the
 * finger, redraws on each move and, on release, asks the adapter to reorder from the start
 * position to the drop position. dispatchDraw paints the snapshot under the finger. setAdapter
 * casts, so the adapter must be a DragGridBaseAdapter.
 */
package com.caltevo.en_mypro_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.caltevo.en_mypro_adapter.DragGridBaseAdapter;

/**
 * 可拖动排序的GridView：长按某项后拖动，松手时落在哪一项上就和它换位（交给adapter的reorderItems）
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {
	private DragGridBaseAdapter mDragAdapter;
	private boolean isDrag = false;
	private int mDragPosition;
	private Bitmap mDragBitmap;
	// 手指当前位置，和手指在被拖项里的偏移
	private int mMoveX, mMoveY;
	private int mOffsetX, mOffsetY;

	public DragGridView(Context context) {
		super(context);
		setOnItemLongClickListener(this);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter type throws ClassCastException here.
		mDragAdapter = (DragGridBaseAdapter) adapter;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// 先截下该项的图，再把它隐藏
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		// mMoveX and mMoveY still hold the touch-down point from onTouchEvent, so the offset is
		// where the finger sits inside the cell. It keeps the snapshot from jumping so that its
		// corner lands under the finger.
		mOffsetX = mMoveX - view.getLeft();
		mOffsetY = mMoveY - view.getTop();
		mDragPosition = position;
		isDrag = true;
		// Keeps an enclosing scrolling parent from taking over the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		mDragAdapter.setHideItem(position);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stored before the drag check, so the position is already current when a long-click
		// starts a drag.
		mMoveX = (int) ev.getX();
		mMoveY = (int) ev.getY();
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int dropPosition = pointToPosition(mMoveX, mMoveY);
			// Dropping outside every cell, or back on the starting cell, changes nothing.
			if (dropPosition != INVALID_POSITION && dropPosition != mDragPosition) {
				mDragAdapter.reorderItems(mDragPosition, dropPosition);
			}
			stopDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// While dragging, every event is consumed, so the grid neither scrolls nor fires item
		// clicks.
		return true;
	}

	private void stopDrag() {
		isDrag = false;
		mDragBitmap = null;
		// Passes -1, which matches no cell, in place of the position hidden at the long-click.
		mDragAdapter.setHideItem(-1);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 被拖的项跟着手指画
		if (isDrag && mDragBitmap != null) {
			// Drawn after the children so the snapshot lies on top of every cell.
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, null);
		}
	}
}
