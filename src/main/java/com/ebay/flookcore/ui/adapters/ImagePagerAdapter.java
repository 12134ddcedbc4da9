/*
 * Pages through drawable resources given as an int array, one page per entry. Each page is a
 * CropImageView cropped to the top centre. The array is held as passed in, and its length is the
 * page count.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cesards.cropimageview.CropImageView;

public class ImagePagerAdapter extends PagerAdapter {

    private int[] mArrayImagesIds;

    public ImagePagerAdapter(int[] arrayImages) {
        mArrayImagesIds = arrayImages;
    }

    @Override
    public int getCount() {
        return mArrayImagesIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        final int arrayImageId = mArrayImagesIds[position];

        final CropImageView imageView = new CropImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(arrayImageId));
        imageView.setCropType(CropImageView.CropType.CENTER_TOP);
        imageView.setAdjustViewBounds(true);

        // Inserting at index 0 is harmless because the pager matches pages through
        // isViewFromObject, not through child order.
        container.addView(imageView, 0);

        return imageView;
    }

    /**
     * This overload receives the container as a View and casts it to ViewPager to remove the page.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }
}
