/*
 * Binds achievements into a RecyclerView grid whose cells are spaced by even or odd position. Each
 * cell shows a name, an owned or inactive image loaded with Picasso, and a check mark.
 * setAchievementsList stores the list and reads the last owned achievement from the shared
 * achievement controller, which decides which cells get the mark. Clicks are forwarded to an
 * AdapterView-style listener with the position read from the view tag.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.ebay.flookcore.app.AppHelper;
import com.network.manager.networking.model.purchases.Achievement;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AchievementsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Achievement> achievementsList;

    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Expects the clicked view's tag to hold an Integer position. The listener gets a null parent
     * and id 0, and clicks are dropped while no listener is set.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                int position = (int) v.getTag();
                mOnItemClickListener.onItemClick(null, v, position, 0);
            }
        }
    };

    /**
     * Read only in setAchievementsList, so it stays stale until the list is set again, even if the
     * controller's last owned achievement changes.
     */
    private Achievement lastOwned;

    public AchievementsViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(mContext).inflate(R.layout.layout_item_achievement, parent, false);
        AchievementItemHolder vh = new AchievementItemHolder(v);
        vh.achievementItemView = (RelativeLayout) v.findViewById(R.id.viewAchievementItem);
        vh.achievementStatusCheck = (ImageView) v.findViewById(R.id.chkAchievementItem);
        vh.achievementIcon = (ImageView) v.findViewById(R.id.imgAchievementItemIcon);
        vh.achievementDescription = (TextView) v.findViewById(R.id.txtAchievementItemDescription);
        v.setOnClickListener(mItemClickListener);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AchievementItemHolder holder = (AchievementItemHolder) viewHolder;
        Achievement data = achievementsList.get(position);

        // A null entry skips binding, so a recycled holder keeps whatever it last showed.
        if (data != null) {
            holder.achievementItemView.setBackgroundResource(R.color.white_smoke);
            holder.achievementItemView.setTag(position);
            holder.achievementStatusCheck.setVisibility(data.equals(lastOwned) ? View.VISIBLE : View.GONE);
            holder.achievementDescription.setText(data.getNameEn());
            String imageUrl = data.isOwned() ? data.getImageUrl() :
                    data.getImageUrlInactive();
            // RGB_565 uses two bytes per pixel instead of four and drops transparency.
            Picasso.with(mContext).load(imageUrl).config(Bitmap.Config.RGB_565).into(holder.achievementIcon);

            ViewGroup.LayoutParams params = holder.achievementItemView.getLayoutParams();
            // -1 is MATCH_PARENT. Any params that are not grid params are replaced, so the cast
            // below cannot fail.
            if (params == null ||
                    !(params instanceof GridLayoutManager.LayoutParams)) {
                params = new GridLayoutManager.LayoutParams(-1, -1);
            }
            // Margins are in pixels and leave a 4-pixel gap between neighbours and none on the
            // outer edges. With five items, position 0 gets right 2 and bottom 2, position 3 gets
            // left 2 and top 2, and position 4 gets top 2 and right 2, since only the last two
            // positions lack a bottom margin.
            final int margin = 2;
            int leftMargin = position % 2 == 1 ? margin : 0;
            int topMargin = position > 1 ? margin : 0;
            int rightMargin = position % 2 == 0 ? margin : 0;
            int bottomMargin = position < getItemCount() - 2 ? margin : 0;
            ((GridLayoutManager.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            holder.achievementItemView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        return achievementsList != null ? achievementsList.size() : 0;
    }

    /**
     * The list is kept by reference, not copied, and callers still need to notify the adapter
     * after setting it.
     */
    public void setAchievementsList(List<Achievement> achievementsList) {
        this.achievementsList = achievementsList;
        lastOwned = AppHelper.achievementController.getLastOwnedAchievement();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class AchievementItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout achievementItemView;
        public ImageView achievementStatusCheck;
        public ImageView achievementIcon;
        public TextView achievementDescription;

        public AchievementItemHolder(View itemView) {
            super(itemView);
        }
    }
}
