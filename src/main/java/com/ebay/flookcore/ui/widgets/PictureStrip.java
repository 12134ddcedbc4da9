/*
 * Keeps two ordered lists of thumbs, pictures and videos, and mirrors them in the child order so
 * that each group sits just before its add box when that box is a direct child. indexBefore picks
 * the insert slot, and updateAddBoxes runs again after every change of a count or a maximum.
 * allowDrag lets a drag start only with two or more pictures, moveThumb reorders the list and the
 * children together, and onDropCompleted passes the result on.
 */
package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.widgets.dragAndDrop.DragController;
import com.ebay.flookcore.ui.widgets.dragAndDrop.DragSource;
import com.ebay.flookcore.ui.widgets.dragAndDrop.OnDropCompletedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The post-ad row of attachments: picture thumbs before the "add photo" box (R.id.addPhoto) and
 * video thumbs before the "add video" box (R.id.addVideo), both declared as its children. A box
 * hides once its maximum is reached. Pictures are reordered by drag and drop; the listener hears
 * when a drop ends.
 */
public class PictureStrip extends LinearLayout implements DragSource {

    /**
     * moveThumb relies on the picture thumbs being contiguous among the children, in this list's
     * order.
     */
    private final List<AdThumb> mPictures = new ArrayList<AdThumb>();
    private final List<AdThumb> mVideos = new ArrayList<AdThumb>();
    /**
     * Unbounded until set; a maximum of 0 hides the box and rejects every add.
     */
    private int mMaxPictures = Integer.MAX_VALUE;
    private int mMaxVideos = Integer.MAX_VALUE;
    private DragController mDragController;
    private OnDropCompletedListener mOnDropCompletedListener;

    public PictureStrip(Context context) {
        super(context);
    }

    public PictureStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxPictures(int maxPictures) {
        mMaxPictures = maxPictures;
        updateAddBoxes();
    }

    public void setMaxVideos(int maxVideos) {
        mMaxVideos = maxVideos;
        updateAddBoxes();
    }

    public void setOnDropCompletedListener(OnDropCompletedListener listener) {
        mOnDropCompletedListener = listener;
    }

    public void addPictureView(AdThumb thumb) {
        // A full group drops the thumb without adding it as a child.
        if (mPictures.size() >= mMaxPictures) {
            return;
        }
        addView(thumb, indexBefore(R.id.addPhoto, mPictures));
        mPictures.add(thumb);
        updateAddBoxes();
    }

    public void addVideoView(AdThumb thumb) {
        if (mVideos.size() >= mMaxVideos) {
            return;
        }
        addView(thumb, indexBefore(R.id.addVideo, mVideos));
        mVideos.add(thumb);
        updateAddBoxes();
    }

    /**
     * When the box is a direct child, the thumb takes the box's index and pushes the box one place
     * on (box at 3 returns 3, box moves to 4). Otherwise the thumb goes after the group's last
     * thumb, or at the end when the group is empty.
     */
    private int indexBefore(int boxId, List<AdThumb> group) {
        View box = findViewById(boxId);
        if (box != null && box.getParent() == this) {
            return indexOfChild(box);
        }
        return group.isEmpty() ? getChildCount() : indexOfChild(group.get(group.size() - 1)) + 1;
    }

    public int getPictureCount() {
        return mPictures.size();
    }

    public AdThumb getPictureAt(int index) {
        return index >= 0 && index < mPictures.size() ? mPictures.get(index) : null;
    }

    public int getVideoCount() {
        return mVideos.size();
    }

    public AdThumb getVideoAt(int index) {
        return index >= 0 && index < mVideos.size() ? mVideos.get(index) : null;
    }

    public void removeAllPhotos() {
        for (AdThumb thumb : mPictures) {
            removeView(thumb);
        }
        mPictures.clear();
        updateAddBoxes();
    }

    /**
     * Removes every thumb; the add boxes stay.
     */
    @Override
    public void removeAllViews() {
        // Only the tracked thumbs are removed, not every child, so other children declared in the
        // layout stay as well.
        removeAllPhotos();
        for (AdThumb thumb : mVideos) {
            removeView(thumb);
        }
        mVideos.clear();
        updateAddBoxes();
    }

    /**
     * Puts the dragged picture where the target picture is.
     */
    public void moveThumb(AdThumb dragged, AdThumb target) {
        // Both thumbs must be pictures; a video thumb or an unknown thumb leaves the strip
        // unchanged.
        int to = mPictures.indexOf(target);
        if (to < 0 || !mPictures.contains(dragged)) {
            return;
        }
        // Read before reordering, while the first picture is still at the start of the run.
        // Example: pictures A, B, C at children 0 to 2; dropping C on A gives to = 0, list C, A,
        // B, and all three are re-added at 0, 1 and 2.
        int start = indexOfChild(mPictures.get(0));
        mPictures.remove(dragged);
        mPictures.add(to, dragged);
        for (AdThumb thumb : mPictures) {
            removeView(thumb);
        }
        for (int i = 0; i < mPictures.size(); i++) {
            addView(mPictures.get(i), start + i);
        }
    }

    private void updateAddBoxes() {
        View addPhoto = findViewById(R.id.addPhoto);
        if (addPhoto != null) {
            // GONE also takes the box out of the layout, so no space stays where it was.
            addPhoto.setVisibility(mPictures.size() < mMaxPictures ? VISIBLE : GONE);
        }
        View addVideo = findViewById(R.id.addVideo);
        if (addVideo != null) {
            addVideo.setVisibility(mVideos.size() < mMaxVideos ? VISIBLE : GONE);
        }
    }

    /**
     * Marks the strip as missing a required picture.
     */
    public void setIncomplete() {
        setBackgroundColor(getResources().getColor(R.color.post_ad_header_no_valid));
    }

    public void setDefault() {
        // Resource 0 removes the background that setIncomplete set.
        setBackgroundResource(0);
    }

    @Override
    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    @Override
    public boolean allowDrag() {
        // With one picture there is nothing to swap with, so DragController.startDrag returns
        // without starting a drag.
        return mPictures.size() >= 2;
    }

    @Override
    public void onDropCompleted(View objDropTarget, boolean success) {
        // Only the success flag is passed on; the drop target is not.
        if (mOnDropCompletedListener != null) {
            mOnDropCompletedListener.onDropCompleted(success);
        }
    }
}
