package com.ebay.flookcore.ui.widgets.dragAndDrop;

/**
 * Listener for when a drop is completed.
 *
 */
public interface OnDropCompletedListener {

    /**
     * Called when a drop is completed.
     *
     * @param success {@code true} if the drop was accepted by a {@link android.view.View}.
     *            {@code false} otherwise.
     */
    void onDropCompleted(boolean success);
}
