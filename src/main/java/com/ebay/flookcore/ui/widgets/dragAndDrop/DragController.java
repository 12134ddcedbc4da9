package com.ebay.flookcore.ui.widgets.dragAndDrop;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;

import com.ebay.flookcore.ui.widgets.AdThumb;

/**
 * Runs a drag and drop with the platform's drag events: startDrag lifts a view of a DragSource,
 * a drop on a registered target that is a picture thumb moves the dragged thumb to its place, and
 * when the drag ends the source hears onDropCompleted with the target and whether it was dropped.
 */
public class DragController {

    private final Context mContext;
    private DragSource mSource;
    private View mDragged;
    private View mDropTarget;

    private final View.OnDragListener mTargetListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View target, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return mSource != null;
                case DragEvent.ACTION_DROP:
                    mDropTarget = target;
                    if (target != mDragged && target instanceof AdThumb) {
                        ((AdThumb) target).onDrop(mDragged);
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every target hears the end; only the first one reports it.
                    if (mSource != null) {
                        DragSource source = mSource;
                        mSource = null;
                        source.onDropCompleted(mDropTarget, event.getResult());
                    }
                    return true;
                default:
                    return true;
            }
        }
    };

    public DragController(Context context) {
        mContext = context;
    }

    /**
     * Starts dragging v, unless the source allows no drag.
     */
    public void startDrag(View v, DragSource source, Object dragInfo) {
        if (!source.allowDrag()) {
            return;
        }
        mSource = source;
        mDragged = v;
        mDropTarget = null;
        if (!v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), dragInfo, 0)) {
            mSource = null;
            source.onDropCompleted(null, false);
        }
    }

    /**
     * Makes the view a place where a dragged view can be dropped.
     */
    public void addDropTarget(View target) {
        target.setOnDragListener(mTargetListener);
    }
}
