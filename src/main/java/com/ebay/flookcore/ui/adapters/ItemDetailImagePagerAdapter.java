/*
 * Pages through an ad's picture URLs. Tapping a page opens a full-screen gallery at that position,
 * or, on the last page of an ad with video, starts video playback. The list starts with a single
 * "null" entry, so the pager has one page before setUrls is called. setUrls then triggers a data
 * change, and getItemPosition reloads each existing page's image in place instead of rebuilding
 * the page. setCurrentAd must be called first, or taps do nothing.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.BrightcoveActivity;
import com.network.manager.networking.model.Ad;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailImagePagerAdapter extends PagerAdapter {

    /**
     * Placeholder URL; the full-screen gallery opens only when the first URL is not this value.
     */
    private static final String NOTHING = "null";
    /**
     * Cleared on a tap and set again at the end of performClick, so a tap arriving while one is
     * being handled is ignored.
     */
    private boolean imageViewFullScreenEnable = true;
    private List<String> mUrls;
    private Context mContext;
    private Ad mCurrentAd;

    public ItemDetailImagePagerAdapter(Context context) {
        this.mContext = context;
        this.mUrls = new ArrayList<String>();
        this.mUrls.add(NOTHING);
    }

    public void setCurrentAd(Ad ad) {
        this.mCurrentAd = ad;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout parentLayout = (FrameLayout) inflater.inflate(
                R.layout.item_detail_image, null);

        // updateImage reads this position tag to know which URL belongs to the page.
        parentLayout.setTag(position);

        ImageView imageView = (ImageView) parentLayout.findViewById(R.id.image);

        Picasso.with(mContext)
                .load(mUrls.get(position))
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.picture_placeholder_big)
                .fit()
                .centerCrop()
                .into(imageView);

        container.addView(parentLayout, 0);

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageViewFullScreenEnable) {
                    imageViewFullScreenEnable = false;
                    performClick(position);
                }
            }
        });
        return parentLayout;
    }

    /**
     * Example with four URLs and hasVideo true: tapping position 3 plays the video, while
     * positions 0 to 2 open the gallery at that index. Without an ad, nothing happens, but the tap
     * flag is still reset.
     */
    private void performClick(int position) {
        if (mCurrentAd != null) {
            if (mCurrentAd.hasVideo() && (position == getCount() - 1)) {
                // If video info is missing or not ready yet, a toast is shown instead of opening
                // the player.
                if (mCurrentAd.getVideoInfo() != null && mCurrentAd.getVideoInfo().isReady()) {
                    Intent intent = new Intent(mContext, BrightcoveActivity.class);
                    intent.putExtra("EXTRA_VIDEO_ID", mCurrentAd.getVideoId());
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, R.string.video_is_still_not_available, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The gallery needs a position inside the list and a real first URL; while only
                // the placeholder is present, taps are ignored.
                if (getCount() > position && !NOTHING.equals(mUrls.get(0))) {
                    AppHelper.screenManager.showNewCustomImageViewFullScreen((FragmentActivity) mContext, mUrls, mCurrentAd, position);
                }
            }
        }
        imageViewFullScreenEnable = true;
    }

    @Override
    public int getCount() {
        return mUrls != null ? mUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setUrls(List<String> urls) {
        this.mUrls = urls;
        notifyDataSetChanged();
    }

    /**
     * Pages are kept at their positions, but each one's image is reloaded from the current URLs.
     */
    @Override
    public int getItemPosition(Object object) {
        updateImage(object);
        return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    private void updateImage(Object object) {
        FrameLayout fl = (FrameLayout) object;
        int pos = (Integer) fl.getTag();
        ImageView imageView = (ImageView) fl.findViewById(R.id.image);
        // Pages whose index is beyond a shorter new list, or whose URL is null, keep their old
        // image.
        if (mUrls != null && mUrls.size() > 0 && pos < mUrls.size() && mUrls.get(pos) != null) {
            Picasso.with(mContext)
                    .load(mUrls.get(pos))
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .centerCrop()
                    .noFade()
                    .noPlaceholder()
                    .into(imageView);
        }
    }
}
