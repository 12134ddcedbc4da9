/*
 * Shows selectable category feeds in a RecyclerView with one header row at adapter position 0, so
 * feed i appears at position i + 1 and the item count is the feed count plus one. Each feed row's
 * background, check mark, text color and icon switch on the feed's selected flag, and its margins
 * are chosen from its position. Row clicks go to one shared listener that forwards the tag
 * position to an AdapterView.OnItemClickListener. setCategoryFeeds must be called before the
 * RecyclerView asks for the item count, and getSelectedIds collects the feeds currently marked
 * selected.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.models.feeds.CategoryFeed;

import java.util.ArrayList;
import java.util.List;

public class FeedsGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private AdapterView.OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private List<CategoryFeed> mCategoryFeeds;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * When false, the header hides its title and gets a white background.
     */
    private boolean showHeaderTitle;

    public FeedsGridViewAdapter(Context context, boolean showHeaderTitle) {
        this.mContext = context;
        this.showHeaderTitle = showHeaderTitle;
    }

    // Delegate the click event to the onItemClickListener
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position forwarded is the adapter position including the header, so the feed
            // index is position - 1; the parent argument is null and the id is 0.
            if (mOnItemClickListener != null) {
                int position = (int) v.getTag();
                mOnItemClickListener.onItemClick(null, v, position, 0);
            }
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a feed item.
        return (position == 0) ? FeedsGridViewAdapter.TYPE_HEADER :  FeedsGridViewAdapter.TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == FeedsGridViewAdapter.TYPE_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_personalize_my_feeds_list_header, parent, false);
            if (!showHeaderTitle) {
                view.findViewById(R.id.header_title).setVisibility(View.GONE);
                view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            // The header has no bound data, so an anonymous ViewHolder is enough.
            holder = new RecyclerView.ViewHolder(view) {
            };
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_personalize_feed, parent, false);
            ItemHolder itemHolder = new ItemHolder(view);
            itemHolder.personalizeItemView = (RelativeLayout) view.findViewById(R.id.viwPersonalizeItem);
            itemHolder.personalizeStatusCheck = (ImageView) view.findViewById(R.id.chkPersonalizeItem);
            itemHolder.personalizeIcon = (ImageView) view.findViewById(R.id.imgPersonalizeItemIcon);
            itemHolder.personalizeDescription = (TextView) view.findViewById(R.id.txtPersonalizeItemDescription);
            // Every item view shares one click listener, which reads the position from the view
            // tag.
            view.setOnClickListener(mItemClickListener);
            holder = itemHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind.
        if (getItemViewType(position) != FeedsGridViewAdapter.TYPE_HEADER) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Shifts by one to skip the header row.
            CategoryFeed categoryFeed = mCategoryFeeds.get(position -1);
            if (categoryFeed != null) {
                // Selected feeds get the gradient background, a visible check, white text and the
                // primary icon; unselected feeds get the plain background, no check, black text
                // and the secondary icon.
                itemHolder.personalizeItemView.setBackgroundResource(categoryFeed.isSelected() ? R.drawable.bg_gradient_purple : R.color.white_smoke);
                itemHolder.personalizeItemView.setTag(position);
                itemHolder.personalizeStatusCheck.setVisibility(categoryFeed.isSelected() ? View.VISIBLE : View.GONE);
                itemHolder.personalizeDescription.setTextColor(categoryFeed.isSelected() ? Color.WHITE : Color.BLACK);
                itemHolder.personalizeDescription.setText(categoryFeed.getDescription());
                itemHolder.personalizeIcon.setImageResource(!categoryFeed.isSelected() ?
                        categoryFeed.getIconResourceSecondary() : categoryFeed.getIconResource());
                ViewGroup.LayoutParams lp = itemHolder.personalizeItemView.getLayoutParams();
                // Reuses existing grid layout parameters, and otherwise creates match-parent ones
                // so the margins below can be set.
                if (lp == null || !(lp instanceof GridLayoutManager.LayoutParams)) {
                    lp = new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, GridLayoutManager.LayoutParams.MATCH_PARENT);
                }
                // Margins leave 2-pixel gaps: odd positions get a right margin and even positions
                // a left margin, every item row gets a top margin, and rows before the last two
                // get a bottom margin. With four feeds the count is 5 and lastPos is 4, so
                // position 1 gets (0,2,2,2), 2 gets (2,2,0,2), 3 gets (0,2,2,0) and 4 gets
                // (2,2,0,0).
                int lastPos = getItemCount()-1;
                int left = position > 0 && position % 2 == 0 ? 2 : 0;
                int top = position > 0 ? 2 : 0;
                int right = position % 2 == 1 ? 2 : 0;
                int bottom = position < lastPos - 1 ? 2 : 0;
                ((GridLayoutManager.LayoutParams) lp).setMargins(left,top,right,bottom);
                itemHolder.personalizeItemView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row; mCategoryFeeds must already be set.
        return mCategoryFeeds.size() + 1;
    }

    /**
     * Replaces the list without notifying the adapter.
     */
    public void setCategoryFeeds(List<CategoryFeed> categoryFeeds) {
        this.mCategoryFeeds = categoryFeeds;
    }

    public List<CategoryFeed> getCategoryFeeds() {
        return mCategoryFeeds;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Returns the selected feed objects themselves, in list order; if no list has been set, the
     * result is empty.
     */
    public List<CategoryFeed> getSelectedIds() {
        List<CategoryFeed> selectedIds = new ArrayList<>();
        if (mCategoryFeeds != null) {
            for (CategoryFeed feeds: mCategoryFeeds) {
                if (feeds.isSelected()) {
                    selectedIds.add(feeds);
                }
            }
        }
        return selectedIds;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout personalizeItemView;
        public ImageView personalizeStatusCheck;
        public ImageView personalizeIcon;
        public TextView personalizeDescription;
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
