/*
 * Animates a details view open from a cover view and back by scaling it vertically about the
 * cover's centre, with a fading glare drawn on top while it moves. unfold() and foldBack() set the
 * direction flags, tell the listener and pass a target to animateTo, whose animator feeds
 * setProgress; setProgress scales the details view and invalidates, so dispatchDraw repaints the
 * glare. progress, detailsView and the two flags are shared by all of these. unfold() must run
 * before foldBack(), because only unfold() sets detailsView, and setFoldShading must be called
 * before any animation, since dispatchDraw draws through it.
 */
package com.ht.client.view.foldablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ht.client.view.foldablelayout.shading.GlanceFoldShading;

/**
 * Opens a details view out of a cover view (e.g. a list row's picture) and folds it back.
 * The details view opens vertically from the cover's centre while the shading's glare fades
 * over it; the listener hears each start and end. Placed above the details view in the layout,
 * so that the glare is drawn over it.
 */
public class UnfoldableView extends FrameLayout {
	/**
	 * Length of one unfold or fold-back in milliseconds; a reversed animation still takes the full
	 * time, even over a shorter distance.
	 */
	private static final long DURATION = 400;

	private View detailsView;
	private GlanceFoldShading foldShading;
	/**
	 * A do-nothing listener by default, so the calls below need no null check.
	 */
	private SimpleFoldingListener foldingListener = new SimpleFoldingListener();
	/**
	 * The running animation, kept so that a new unfold or fold-back can stop it.
	 */
	private ValueAnimator animator;
	// 0 folded, 1 unfolded.
	private float progress;
	private boolean isUnfolding;
	private boolean isFoldingBack;

	public UnfoldableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFoldShading(GlanceFoldShading foldShading) {
		this.foldShading = foldShading;
	}

	public void setOnFoldingListener(SimpleFoldingListener foldingListener) {
		this.foldingListener = foldingListener;
	}

	public void unfold(View coverView, View detailsView) {
		this.detailsView = detailsView;
		// The pivot is the cover's centre measured inside the details view: a cover centred at 500
		// in the root over details starting at 200 gives 300, so the view opens outward from 300
		// px down.
		detailsView.setPivotY(boundsInRoot(coverView).centerY() - boundsInRoot(detailsView).top);
		isFoldingBack = false;
		isUnfolding = true;
		foldingListener.onUnfolding(this);
		animateTo(1);
	}

	public void foldBack() {
		isUnfolding = false;
		isFoldingBack = true;
		foldingListener.onFoldingBack(this);
		animateTo(0);
	}

	public boolean isUnfolded() {
		// During an unfold the last frame may already set progress to 1, so isUnfolding is checked
		// too; it is cleared only by the end handler.
		return progress == 1 && !isUnfolding;
	}

	public boolean isUnfolding() {
		return isUnfolding;
	}

	private void animateTo(final float target) {
		if (animator != null) {
			// Listeners are removed before cancel() because cancel() reports onAnimationEnd;
			// otherwise the old end handler would snap progress to its own target and fire
			// onUnfolded or onFoldedBack for a replaced animation.
			animator.removeAllListeners();
			animator.cancel();
		}
		// Starts from the current progress, so reversing part-way continues from where the view
		// is: folding back at 0.6 animates 0.6 to 0.
		animator = ValueAnimator.ofFloat(progress, target);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setProgress((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Puts the exact target in place, whatever the last frame reported, before the
				// flags are cleared.
				setProgress(target);
				if (target == 1) {
					isUnfolding = false;
					foldingListener.onUnfolded(UnfoldableView.this);
				} else {
					isFoldingBack = false;
					// Left as it was given once it is folded away.
					detailsView.setScaleY(1);
					foldingListener.onFoldedBack(UnfoldableView.this);
				}
			}
		});
		animator.start();
	}

	private void setProgress(float progress) {
		this.progress = progress;
		// Scale 0 collapses the details view onto its pivot; 1 shows it full size.
		detailsView.setScaleY(progress);
		// Redraws this view so dispatchDraw moves and fades the glare with the new progress.
		invalidate();
	}

	private Rect boundsInRoot(View view) {
		// Width and height are the layout size, unaffected by scaleY, so the rect is the unscaled
		// position.
		Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
		((ViewGroup) getRootView()).offsetDescendantRectToMyCoords(view, rect);
		return rect;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Only while animating; after the end handler both flags are false and no glare is drawn.
		if (isUnfolding || isFoldingBack) {
			// The glare covers the part of the details view open so far, in this view's coordinates.
			Rect details = boundsInRoot(detailsView);
			Rect self = boundsInRoot(this);
			// The scaled view's top lies pivot*(1-progress) below its unscaled top: with details
			// at 200 in this view, pivot 300 and progress 0.5, top is 350, and a height of 800
			// gives bounds 350 to 750.
			int top = details.top - self.top + (int) (detailsView.getPivotY() * (1 - progress));
			Rect bounds = new Rect(details.left - self.left, top, details.right - self.left,
					top + (int) (details.height() * progress));
			// The shading takes its alpha from the same progress.
			foldShading.draw(canvas, bounds, progress);
		}
	}

	/**
	 * Hears the unfold and fold-back; override the steps wanted.
	 */
	public static class SimpleFoldingListener {
		public void onUnfolding(UnfoldableView unfoldableView) {
		}

		public void onUnfolded(UnfoldableView unfoldableView) {
		}

		public void onFoldingBack(UnfoldableView unfoldableView) {
		}

		public void onFoldedBack(UnfoldableView unfoldableView) {
		}
	}
}
