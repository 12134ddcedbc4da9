/*
 * Shows ad pictures as pager pages that are each 30% of the pager's width, so about three
 * thumbnails are visible at once. Tapping a page reports its Ad to the listener. setListAds must
 * supply the list before pages are built. instantiateItem tags each page with its Ad and remembers
 * the pager container, so refreshCurrentAdIndicator can later find a page by its Ad and show only
 * that page's arrow. forceUpdate makes the pager throw away and rebuild every page, for example
 * after the list or indicator resource changes.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ebay.flookcore.R;
import com.network.manager.networking.model.Ad;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HorizontalScrollImageViewAdapter extends PagerAdapter {

    private static final String TAG = HorizontalScrollImageViewAdapter.class.getSimpleName();

    public interface OnImageClickListener {
        public void OnImageClick(Ad mAd);
    }

    /**
     * Returned by getItemPosition: -1 is PagerAdapter.POSITION_UNCHANGED (keep pages) and -2 is
     * POSITION_NONE (rebuild pages).
     */
    private int changed = -1;
    private OnImageClickListener mListener;
    private List<Ad> mAds;

    private Context mContext;
    private ImageView mArrowIndicator;
    private LinearLayout mImageContainer;
    private int indicatorResource;
    /**
     * Holds the last container passed to instantiateItem; it stays null until the first page is
     * built, and refreshCurrentAdIndicator does nothing until then.
     */
    private ViewGroup container;

    public HorizontalScrollImageViewAdapter(Context mContext, OnImageClickListener l, int resourceId) {
        this.mContext = mContext;
        this.mListener = l;
        this.indicatorResource = resourceId;
    }

    /**
     * With a null ad, only the first page that has an arrow shows it. Otherwise every arrow is
     * hidden and then only the page whose tag equals the ad shows one. If no page carries that ad,
     * all arrows stay hidden.
     */
    public void refreshCurrentAdIndicator(Ad currentAd){
        if (container != null) {
            if (currentAd == null) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    View v = child.findViewById(R.id.img_sort_arrow);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    View v = child.findViewById(R.id.img_sort_arrow);
                    if (v != null) {
                        v.setVisibility(View.INVISIBLE);
                    }
                }
                View child = container.findViewWithTag(currentAd);
                if(child != null){
                    child.findViewById(R.id.img_sort_arrow).setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Only pages built after this call use the new background. Pages that already exist keep the
     * old one until they are rebuilt, for example by forceUpdate.
     */
    public void setIndicatorColor(int mProfileColor) {
        indicatorResource = mProfileColor;
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout parentLayout = (LinearLayout) inflater.inflate(
                R.layout.horizontal_scroll_image_view, null);

        ImageView imageView = (ImageView) parentLayout.findViewById(R.id.horizontal_image);
        FrameLayout frame = (FrameLayout) parentLayout.findViewById(R.id.selectableItem);
        // Overwritten for every page built, so this field only ever refers to the most recently
        // built page's arrow.
        mArrowIndicator = (ImageView) parentLayout.findViewById(R.id.img_sort_arrow);

        mArrowIndicator.setBackgroundResource(indicatorResource);

        String url = mAds.get(position).getAdDetailsPictureUrl();

        Picasso.with(mContext)
               .load(url)
               .config(Bitmap.Config.RGB_565)
               .placeholder(R.drawable.picture_placeholder_big)
               .fit()
               .centerCrop()
               .into(imageView);

        // The click reads mAds at tap time using the captured position, not the Ad that was shown
        // when the page was built.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnImageClick(mAds.get(position));
            }
        });

        // refreshCurrentAdIndicator finds this page through this tag using findViewWithTag.
        parentLayout.setTag(mAds.get(position));
        container.addView(parentLayout);
        this.container = container;
        return parentLayout;
    }


    /**
     * During notifyDataSetChanged the pager asks getItemPosition about each page, and -2 makes it
     * destroy and re-create all of them. The value is reset to -1 afterwards so later ordinary
     * updates keep the existing pages.
     */
    public void forceUpdate(){
        changed = -2;
        notifyDataSetChanged();
        changed = -1;
    }

    @Override
    public int getItemPosition(Object object) {
        return changed;
    }

    @Override
    public int getCount() {
        // A list that was never set gives zero pages rather than failing.
        return mAds != null ? mAds.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setListAds(List<Ad> ad) {
        this.mAds = ad;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // A width of 0.3 lets roughly three pages fit on screen side by side.
        return 0.3f;
    }

}
