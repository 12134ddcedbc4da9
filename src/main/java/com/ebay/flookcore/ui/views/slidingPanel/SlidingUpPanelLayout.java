package com.ebay.flookcore.ui.views.slidingPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout of two children: the main content, and a panel that slides up over it. Collapsed, only
 * the bottom getPanelHeight() pixels of the panel show, below the main content; expanded, the panel
 * covers the whole layout. While sliding is enabled the user drags the panel by its drag view and
 * it snaps to the nearer state; expandPanel/collapsePanel work in either case.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	/**
	 * Listener with empty methods, to override only those needed.
	 */
	public static class SimplePanelSlideListener implements PanelSlideListener {
		@Override
		public void onPanelSlide(View panel, float slideOffset) {
		}

		@Override
		public void onPanelCollapsed(View panel) {
		}

		@Override
		public void onPanelExpanded(View panel) {
		}

		@Override
		public void onPanelAnchored(View panel) {
		}

		@Override
		public void onPanelHidden(View panel) {
		}
	}

	private int mPanelHeight = 0;
	private boolean mExpanded = false;
	private boolean mSlidingEnabled = true;
	private View mDragView;
	private PanelSlideListener mListener;

	/**
	 * Top of the panel while the user drags it; -1 when not dragging.
	 */
	private int mDragTop = -1;
	private float mDownY;
	private boolean mDownOnDragView;
	private final int mTouchSlop;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getPanelHeight() {
		return mPanelHeight;
	}

	public void setPanelHeight(int panelHeight) {
		mPanelHeight = Math.max(0, panelHeight);
		requestLayout();
	}

	public boolean isPanelExpanded() {
		return mExpanded;
	}

	public void expandPanel() {
		setExpanded(true);
	}

	public void collapsePanel() {
		setExpanded(false);
	}

	public boolean isSlidingEnabled() {
		return mSlidingEnabled;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/**
	 * The view by which the panel is dragged; null stops dragging.
	 */
	public void setDragView(View dragView) {
		mDragView = dragView;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getCollapsedTop() {
		return Math.max(0, getMeasuredHeight() - mPanelHeight);
	}

	private void setExpanded(boolean expanded) {
		mExpanded = expanded;
		mDragTop = -1;
		requestLayout();
		View panel = getPanel();
		if (mListener != null) {
			mListener.onPanelSlide(panel, expanded ? 1f : 0f);
			if (expanded) {
				mListener.onPanelExpanded(panel);
			} else {
				mListener.onPanelCollapsed(panel);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			if (i == 0) {
				// The main content gets what the collapsed panel leaves: all of it, at most all of
				// it (wrap_content), or its own fixed height.
				int available = Math.max(0, height - mPanelHeight);
				int lpHeight = child.getLayoutParams() != null ? child.getLayoutParams().height : LayoutParams.MATCH_PARENT;
				if (lpHeight == LayoutParams.WRAP_CONTENT) {
					heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
				} else if (lpHeight == LayoutParams.MATCH_PARENT) {
					heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
				} else {
					heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
				}
			}
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = 0;
			if (i == 1) {
				top = mDragTop >= 0 ? mDragTop : (mExpanded ? 0 : getCollapsedTop());
			}
			child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	private boolean isOnDragView(MotionEvent ev) {
		if (mDragView == null || !mDragView.isShown()) {
			return false;
		}
		int[] location = new int[2];
		mDragView.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		return x >= location[0] && x < location[0] + mDragView.getWidth()
				&& y >= location[1] && y < location[1] + mDragView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || getPanel() == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDownOnDragView = isOnDragView(ev);
				return false;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (!mDownOnDragView || Math.abs(dy) < mTouchSlop) {
					return false;
				}
				// Drags only towards the other state; an expanded panel still scrolling its
				// content upwards keeps the gesture.
				if (mExpanded) {
					return dy > 0 && !mDragView.canScrollVertically(-1);
				}
				return dy < 0;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || getPanel() == null) {
			return false;
		}
		int startTop = mExpanded ? 0 : getCollapsedTop();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				return mDownOnDragView = isOnDragView(ev);
			case MotionEvent.ACTION_MOVE:
				mDragTop = (int) Math.max(0, Math.min(getCollapsedTop(), startTop + ev.getY() - mDownY));
				requestLayout();
				if (mListener != null && getCollapsedTop() > 0) {
					mListener.onPanelSlide(getPanel(), 1f - mDragTop / (float) getCollapsedTop());
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragTop >= 0) {
					setExpanded(mDragTop < getCollapsedTop() / 2);
				}
				return true;
			default:
				return true;
		}
	}
}
