/*
 * Draws the glance bitmap over given bounds with an alpha that falls as progress rises.
 */
package com.ht.client.view.foldablelayout.shading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A glare laid over a view while it unfolds: the glance picture stretched over the view's
 * bounds, strongest at the start of the unfold and gone once it is open.
 */
public class GlanceFoldShading {
	private Bitmap glance;
	/**
	 * Bitmap filtering smooths the picture when it is stretched to bounds of another size.
	 */
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public GlanceFoldShading(Context context, Bitmap glance) {
		this.glance = glance;
	}

	/**
	 * @param progress 0 folded, 1 unfolded
	 */
	public void draw(Canvas canvas, Rect bounds, float progress) {
		// Alpha is 255 at progress 0, 127 at 0.5 and 0 at 1.
		paint.setAlpha((int) (255 * (1 - progress)));
		// A null source rect draws the whole bitmap scaled into bounds.
		canvas.drawBitmap(glance, null, bounds, paint);
	}
}
