/*
 * Draws page dots sized from the display density. onMeasure asks for exactly the row width plus
 * padding, and onDraw centres the row in whatever width it is given. setTotalPage triggers a new
 * layout because the width depends on the page count, while setCurrentPage only redraws.
 */
package com.ht.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ht.client.main.R;

/**
 * A row of dots, one per page, centred in the view; the current page's dot is highlighted.
 */
public class PageIndicatorView extends View {
	private int totalPage;
	private int currentPage;
	private float radius;
	private float spacing;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// A 4 dp radius and a 12 dp gap; at density 2 that is 8 px and 24 px.
		radius = 4 * density;
		spacing = 12 * density;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For three pages at density 2: 3 * 16 + 2 * 24 = 96 px, plus padding. Math.max keeps zero
		// pages from giving a negative width.
		int width = (int) (totalPage * 2 * radius + Math.max(totalPage - 1, 0) * spacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowWidth = totalPage * 2 * radius + (totalPage - 1) * spacing;
		// This is the centre of the first dot; with a 200 px width and a 96 px row it is (200 -
		// 96) / 2 + 8 = 60, then 100 and 140.
		float x = (getWidth() - rowWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalPage; i++) {
			// A currentPage outside 0..totalPage-1 leaves every dot in the normal colour.
			paint.setColor(getResources().getColor(i == currentPage
					? R.color.view_dot_selected : R.color.view_dot_normal));
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + spacing;
		}
	}
}
