package com.ebay.flookcore.ui.views.stickygrid;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView that keeps the header of the section being scrolled through pinned at its top. The
 * adapter marks the first cell of each section row (isItemViewTypePinned); the header is the view
 * getHeaderLayoutResId() of the cell after it (the right column carries it). The next section's
 * row pushes the pinned header up as it arrives.
 */
public class PinnedSectionGridView extends GridView {

    public interface PinnedSectionGridAdapter {
        boolean isItemViewTypePinned(int position);

        int getHeaderLayoutResId();
    }

    private int mPinnedPosition = -1;
    private View mPinnedHeader;

    public PinnedSectionGridView(Context context) {
        super(context);
    }

    public PinnedSectionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mPinnedPosition = -1;
        mPinnedHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionGridAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionGridAdapter pinnedAdapter = (PinnedSectionGridAdapter) adapter;
        int first = getFirstVisiblePosition();
        int top = getPaddingTop();

        // The section holding the first visible row; none while its own row is still in full view.
        int section = -1;
        for (int p = Math.min(first, adapter.getCount() - 1); p >= 0; p--) {
            if (pinnedAdapter.isItemViewTypePinned(p)) {
                section = p;
                break;
            }
        }
        if (section < 0 || section + 1 >= adapter.getCount()
                || (section >= first && getChildAt(section - first).getTop() >= top)) {
            return;
        }
        if (section != mPinnedPosition || mPinnedHeader == null) {
            View row = adapter.getView(section + 1, null, this);
            mPinnedHeader = row != null ? row.findViewById(pinnedAdapter.getHeaderLayoutResId()) : null;
            mPinnedPosition = section;
            if (mPinnedHeader == null) {
                return;
            }
            mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());
        }
        if (mPinnedHeader == null || mPinnedHeader.getVisibility() != View.VISIBLE) {
            return;
        }

        // The next section's row, once it reaches the header, pushes it up.
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            if (position > section && pinnedAdapter.isItemViewTypePinned(position)) {
                int nextTop = getChildAt(i).getTop();
                offset = Math.min(0, nextTop - top - mPinnedHeader.getMeasuredHeight());
                break;
            }
        }
        int save = canvas.save();
        canvas.translate(0, top + offset);
        mPinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }
}
