package com.ebay.flookcore.ui.widgets.dragAndDrop;

import android.view.View;

/**
 * Methods implemented by objects that can be a source for a drag and drop operation.
 *
 */
public interface DragSource {

    /**
     * This method will be called on the {@link DragSource} when a {@link DropTarget} reports a drop
     *
     * @param objDropTarget The {@link DropTarget} that received the drop.
     * @param success {@code true} if the drop was accepted by an {@link DropTarget}.
     *            {@code false} otherwise
     */
    void onDropCompleted(View objDropTarget, boolean success);

    /**
     * Set the controller that is managing the drag and drop operation.
     * Persist this and pass it onto the view when you want to create it.
     * It's up to you where to do this, for example:
     * {@code mDragController = dragController;}
     */
    void setDragController(DragController dragController);

    /**
     * Indicates whether a drag can be initiated from this view.
     *
     * @return boolean {@code true} if a drag can be initiated from this view.
     */
    boolean allowDrag();
}
