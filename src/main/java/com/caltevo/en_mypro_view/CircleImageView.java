/*
 * An ImageView that draws its image as a center-cropped circle. onDraw turns the drawable into a
 * bitmap and scales a clamped BitmapShader so the bitmap covers the padded content area. It then
 * centers the bitmap and paints a circle whose diameter is the shorter side of that area.
 */
package com.caltevo.en_mypro_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片居中裁剪后画在圆里
 */
public class CircleImageView extends ImageView {
	/**
	 * Reused on every draw; onDraw gives it a new shader each time.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// super.onDraw is never called, so ImageView's own scaleType and image matrix have no
		// effect on what this view draws.
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap == null) {
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// 按短边铺满后居中
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// Example: a 200x100 bitmap in a 100x100 area gives scale max(0.5, 1.0) = 1. The x shift
		// is (100 - 200) / 2 = -50, so the middle 100 columns fall inside the circle.
		matrix.setScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2,
				getPaddingTop() + (h - bitmap.getHeight() * scale) / 2);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, paint);
	}

	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size, such as a plain color, is rendered at the view's
		// content size.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(canvas);
		return bitmap;
	}
}
