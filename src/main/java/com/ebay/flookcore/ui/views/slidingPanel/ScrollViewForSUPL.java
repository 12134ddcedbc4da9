package com.ebay.flookcore.ui.views.slidingPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be disabled and which notifies when a
 * gesture ends at the top of its scrolling area.
 * This component is scrollable by default
 * 
 */
public class ScrollViewForSUPL extends ScrollView {

	/**
	 * Enable or disable scrolling on this scrollview
	 */
	private boolean isScrollable = true;
	/**
	 * Last scroll position reported
	 */
	private int lastScrollPosition = 0;
	/**
	 * Component that needs to know when a scroll has reached the top
	 */
	private OnScrollEndNotifier onScrollEndNotifier = null;
	/**
	 * Did this component reach the top of its scrolling area ?
	 */
	private boolean hasReachedTheTop = false;

	/**
	 * Constructor for this component
	 * 
	 * @param context
	 */
	public ScrollViewForSUPL(Context context) {
		super(context);
	}

	/**
	 * Constructor for this component
	 * 
	 * @param context
	 * @param attrs
	 */
	public ScrollViewForSUPL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor for this component
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ScrollViewForSUPL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This initial value is never returned, since every branch assigns or returns.
		boolean result = true;

		// getAction() is not masked, so secondary-pointer actions carry index bits and fall into
		// default.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			/** User begins a gesture. Check if scroll is enabled **/
			if (isScrollable) {
				return super.onTouchEvent(ev);
			}
			// Returning false on ACTION_DOWN means the rest of this gesture is not delivered here
			// while scrolling is disabled.
			return false;
		}
		case MotionEvent.ACTION_UP: {
			/**
			 * User ends a gesture. Check if receiver want to know the end of
			 * scrolling
			 **/
			if (onScrollEndNotifier != null && hasReachedTheTop) {
				// The callback fires before super handles the lift, so any fling it starts comes
				// after the notification.
				onScrollEndNotifier.onScrollEnded();
			}
			return super.onTouchEvent(ev);
		}
		default:
			result = super.onTouchEvent(ev);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting while disabled lets child views keep receiving the touches.
		if (isScrollable) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t is the vertical offset, and 0 is the top of the scrolling area.
		lastScrollPosition = t;
		/** Reset this value for a new scrolling gesture **/
		hasReachedTheTop = false;
		if (lastScrollPosition <= 0) {
			hasReachedTheTop = true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY,
			boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// A clamp at the bottom leaves lastScrollPosition positive, so only a clamp at the top
		// sets the flag.
		hasReachedTheTop = false;
		if (clampedY) {
			if (lastScrollPosition <= 0) {
				hasReachedTheTop = true;
			}
		}
	}

	/**
	 * Allows to enable or disable scrolling on this scrollview
	 * 
	 * @param isScrollable
	 *            Set to TRUE to enable scroll
	 */
	public void setScrollable(boolean isScrollable) {
		// The enabled state and the local flag change together, and both touch paths read
		// isScrollable.
		setEnabled(isScrollable);
		this.isScrollable = isScrollable;
	}

	/**
	 * Sets the notifier that needs to know when scrolling ends.
	 * 
	 * @param onScrollEndNotifier
	 */
	public void setOnScrollEndNotifier(OnScrollEndNotifier onScrollEndNotifier) {
		this.onScrollEndNotifier = onScrollEndNotifier;
	}

	/**
	 * 
	 * Interface used to know when scrolling ends (because a ScrollView normally
	 * does NOT notify listeners automatically)
	 * 
	 */
	public interface OnScrollEndNotifier {

		/**
		 * Si le contenu du scrollview ne peut plus scroller, cet evenement doit
		 * etre notifie en etant appele.
		 */
		void onScrollEnded();
	}
}
