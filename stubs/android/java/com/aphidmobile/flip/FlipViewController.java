/* Small replacement of openaphid's FlipViewController: a view over an Adapter that shows one page at a time;
 * a fling along the flip orientation (1 = horizontal, else vertical) turns to the next or previous page. No
 * page-curl rendering. */
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {
	private final boolean mHorizontal;
	private final GestureDetector mGestures;
	private Adapter mAdapter;
	private int mPage;
	private View mPageView;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(mPage);
		}
	};

	public FlipViewController(Context context, int flipOrientation) {
		super(context);
		mHorizontal = flipOrientation == 1;
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float along = mHorizontal ? velocityX : velocityY;
				float across = mHorizontal ? velocityY : velocityX;
				if (mAdapter == null || Math.abs(along) < Math.abs(across)) {
					return false;
				}
				showPage(along < 0 ? mPage + 1 : mPage - 1);
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		showPage(0);
	}

	private void showPage(int page) {
		int count = mAdapter.getCount();
		mPage = Math.max(0, Math.min(page, count - 1));
		View view = count > 0 ? mAdapter.getView(mPage, mPageView, this) : null;
		if (view != mPageView) {
			removeAllViews();
			if (view != null) {
				addView(view);
			}
			mPageView = view;
		}
	}

	// The pages' own buttons get every touch too; the flip view only watches for flings.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGestures.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		return true;
	}
}
