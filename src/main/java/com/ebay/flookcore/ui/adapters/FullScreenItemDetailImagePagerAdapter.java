/*
 * Pages through a list of image URLs full screen, each page a pinch-zoom image view loaded by
 * Picasso that reports scale changes to the shared listener. When a non-negative video id is given
 * and the last URL passes the video check, that last page drops its touch listener and opens the
 * video activity with the id on tap. instantiateItem adds pages to the container and destroyItem
 * removes them, and each page is identified by its frame view.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.activities.BrightcoveActivity;
import com.ebay.flookcore.ui.fragments.details.CustomImageViewFragment;
import com.ebay.flookcore.ui.widgets.PinchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * Image pagerAdapter for Full Screen.
 */
public class FullScreenItemDetailImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mUrls;
    private CustomImageViewFragment.ImageViewScaleListener listener;
    /**
     * -1 means no video; only values of 0 or more enable the video page.
     */
    private int videoId = -1;

    public FullScreenItemDetailImagePagerAdapter(Context context, List<String> urlList, CustomImageViewFragment.ImageViewScaleListener listener, int videoId) {
        this.mContext = context;
        this.mUrls = urlList;
        this.listener = listener;
        this.videoId = videoId;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.item_full_screen_detail_image, null);
        PinchImageView image = (PinchImageView) frame.findViewById(R.id.pinch_img);
        image.setListener(listener);

        // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888. The view
        // is cast to a Picasso Target, so PinchImageView receives the loaded bitmap itself.
        Picasso.with(mContext)
                .load(mUrls.get(position))
                .config(Bitmap.Config.RGB_565)
                .into((Target) image);

        // Index 0 inserts the page at the front of the container's child list.
        container.addView(frame, 0);
        // The last image of a brightcove video opens the video player when tapped
        if (position == mUrls.size() - 1 && videoId >= 0 && mUrls.get(position).contains("brightcove")) {
            image.setOnTouchListener(null);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BrightcoveActivity.class);
                    intent.putExtra("EXTRA_VIDEO_ID", videoId);
                    mContext.startActivity(intent);
                }
            });
        }
        return frame;
    }

    /**
     * Removes the frame that instantiateItem returned for this position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager pager = (ViewPager) container;
        View frame = (View) object;
        pager.removeView(frame);
    }

    @Override
    public int getCount() {
        return mUrls != null ? mUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the frame itself, so a page matches only its own view.
        return view == object;
    }

    /**
     * Replaces the URL list; getCount and pages created afterwards read the new list.
     */
    public void setUrls(List<String> urls) {
        this.mUrls = urls;
    }
}
