package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for jfeinstein's SlidingMenu library, which no registry here serves: a small working
 * sliding menu with the members this app calls. The menu lies behind the content; showing it slides
 * the content right until only the behind offset of it is left on screen, with the shadow drawn at
 * the content's edge and the menu fading in by the fade degree. With TOUCHMODE_FULLSCREEN a
 * rightward drag on the content opens the menu; while it shows, a leftward drag or a tap on the
 * content closes it.
 */
public class SlidingMenu extends FrameLayout {
	/**
	 * Only a left menu exists here; the library also has right and left-right modes and
	 * TOUCHMODE_MARGIN (0).
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int shadowWidth;
	private int behindOffset;
	private Drawable shadow;
	private float fadeDegree;
	/** 0 = content shown, 1 = menu shown */
	private float open;
	private float downX, downY, downOpen;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		setOpen(0);
	}

	public void setMenu(View v) {
		behind.removeAllViews();
		behind.addView(v);
	}

	public void setContent(View v) {
		above.removeAllViews();
		above.addView(v);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		setOpen(open);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		setOpen(open);
	}

	public void showMenu() {
		setOpen(1);
	}

	public void showContent() {
		setOpen(0);
	}

	public void toggle() {
		setOpen(isMenuShowing() ? 0 : 1);
	}

	public boolean isMenuShowing() {
		return open == 1;
	}

	private int range() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/**
	 * Jumps straight to the fraction; the library animates showMenu, showContent and toggle.
	 */
	private void setOpen(float fraction) {
		open = Math.max(0, Math.min(1, fraction));
		above.setTranslationX(open * range());
		behind.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
		behind.setAlpha(1 - fadeDegree * (1 - open));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setOpen(open);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOpen = open;
			dragging = false;
			// a tap on the uncovered strip of content closes the menu
			return isMenuShowing() && downX >= range();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& (isMenuShowing() ? dx < 0 : dx > 0 && touchModeAbove == TOUCHMODE_FULLSCREEN)) {
				dragging = true;
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return isMenuShowing();
		case MotionEvent.ACTION_MOVE:
			if (range() > 0) {
				setOpen(downOpen + (ev.getX() - downX) / range());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				setOpen(0);
			} else {
				setOpen(open > 0.5f ? 1 : 0);
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (open > 0 && shadow != null) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
