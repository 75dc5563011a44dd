/*
 * Adds pull-to-refresh and load-more to a ListView through two sets of state: state, a
 * DONE/PULL/RELEASE/REFRESHING machine driven by onTouchEvent that shows or hides the header
 * through its top padding, and isLoading with isFootOpen, which load() and updateFoot() use for
 * the footer. The owner calls onRefreshComplete or onLoadComplete when its work ends; until then
 * no second refresh or load starts, and a refresh blocks loading.
 */
package com.ht.client.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ht.client.main.R;

/**
 * A ListView with one header, pulled down at the top to refresh, and one footer that loads the
 * next page when the list is scrolled to the bottom or the footer is tapped. Row positions given
 * to item click listeners count the header, so the first row is position 1.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private TextView tvHeaderTip;
	private ProgressBar pbHeader;
	/**
	 * Measured once; DONE pads the header up by this much, which hides it, and a pull of at least
	 * this much arms the refresh.
	 */
	private int headerHeight;
	private View footContent;
	private TextView tvFootTip;
	private ProgressBar pbFoot;
	private int state = DONE;
	// Y of the touch where a pull started, or -1 while no pull is being tracked.
	private float startY = -1;
	/**
	 * Stays open until closeFoot; even when open, the footer shows only while a load listener is
	 * set.
	 */
	private boolean isFootOpen = true;
	private boolean isLoading;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.view_autolistview_header, this, false);
		tvHeaderTip = (TextView) header.findViewById(R.id.view_header_tip);
		pbHeader = (ProgressBar) header.findViewById(R.id.view_header_progress);
		// measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height before
		// any layout.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// Runs before the header is added, so it is already hidden when the list first draws.
		setState(DONE);
		// Not selectable, so taps on the header do not reach item click listeners.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.view_autolistview_footer, this, false);
		footContent = footer.findViewById(R.id.view_footer_content);
		tvFootTip = (TextView) footer.findViewById(R.id.view_footer_tip);
		pbFoot = (ProgressBar) footer.findViewById(R.id.view_footer_progress);
		footContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// Added once and never removed; updateFoot only hides its content, so getCount() always
		// includes it.
		addFooterView(footer, null, false);
		updateFoot();
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
		updateFoot();
	}

	/**
	 * Hides the footer, e.g. after the last page (the caller decides whether to load more); a
	 * pull-to-refresh shows it again when a load listener is set.
	 */
	public void closeFoot() {
		isFootOpen = false;
		updateFoot();
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	public void onLoadComplete() {
		isLoading = false;
		updateFoot();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, or while refreshing, touches go straight to the list.
		if (onRefreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is tracked only from the top of the list; -1 means none.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					// A finger that scrolls the list to the top mid-gesture starts the pull from
					// there.
					startY = ev.getY();
				}
				if (startY >= 0) {
					// The header follows half the finger's travel.
					int pull = (int) (ev.getY() - startY) / 2;
					// With a 60 px header, 100 px of travel gives pull 50, PULL and padding -10,
					// so the header shows partly; 150 px gives 75, RELEASE and padding 15.
					if (pull > 0) {
						setState(pull >= headerHeight ? RELEASE : PULL);
						setHeaderPadding(pull - headerHeight);
					} else if (state != DONE) {
						// Moving back above the start point hides the header again.
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting while armed starts the refresh; lifting early drops back to DONE.
				if (state == RELEASE) {
					refresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				startY = -1;
				break;
			}
		}
		// The list always gets the event too, so it scrolls as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the last row or the footer is in sight (a closed footer has no height)
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() >= getCount() - 2) {
			// getCount() counts header and footer, so getCount()-2 is the last row: 10 rows give
			// 12 and position 10. With no rows it is the header's position 0, so every stop of
			// scrolling calls load().
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loading is started when scrolling stops, in onScrollStateChanged.
	}

	private void refresh() {
		setState(REFRESHING);
		// The footer reopens only when loading is possible, so a refresh after closeFoot offers
		// the next page again.
		if (onLoadListener != null) {
			isFootOpen = true;
			updateFoot();
		}
		onRefreshListener.onRefresh();
	}

	private void load() {
		// One load at a time, none without a listener and none during a refresh; isLoading stays
		// set until onLoadComplete.
		if (onLoadListener != null && !isLoading && state != REFRESHING) {
			isLoading = true;
			updateFoot();
			onLoadListener.onLoad();
		}
	}

	private void setState(int state) {
		this.state = state;
		pbHeader.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case PULL:
			tvHeaderTip.setText(R.string.view_pull_to_refresh);
			break;
		case RELEASE:
			tvHeaderTip.setText(R.string.view_release_to_refresh);
			break;
		case REFRESHING:
			tvHeaderTip.setText(R.string.view_refreshing);
			// Padding 0 shows the header at its natural height while refreshing.
			setHeaderPadding(0);
			break;
		default:
			tvHeaderTip.setText(R.string.view_pull_to_refresh);
			// DONE moves the header fully above the top edge.
			setHeaderPadding(-headerHeight);
			break;
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
	}

	private void updateFoot() {
		// Hiding footContent rather than the footer view leaves the footer in the list with no
		// height.
		footContent.setVisibility(isFootOpen && onLoadListener != null ? View.VISIBLE : View.GONE);
		pbFoot.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		tvFootTip.setText(isLoading ? R.string.view_loading_more : R.string.view_load_more);
	}
}
