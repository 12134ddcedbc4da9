package com.ebay.flookcore.ui.fragments.profile;

/**
 * Callback for receiving a new height value.
 */
public interface OnHeightChangedListener {
	/**
	 * Called when the height has changed.
	 * 
	 * @param height the new height
	 */
	public void onHeightChanged(int height);
}
