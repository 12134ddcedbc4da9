/*
 * Reads the paths of the device's images once, when the adapter is built, newest first, and shows
 * them as a grid of thumbnails that Picasso loads from file. The selection is a list of paths
 * shared by getView and each cell's click listener. A click toggles that cell's path and redraws
 * the grid, so selected thumbnails are drawn at half opacity.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ebay.flookcore.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's gallery pictures (newest first) in a grid; tapping a picture selects or unselects
 * it, up to the given number of pictures. getSelection returns the chosen paths in tap order.
 */
public class MultipleSelectorGalleryAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mMaxSelection;
    /**
     * Filled only in the constructor, so pictures added later appear only in a new adapter.
     */
    private final List<String> mPaths = new ArrayList<String>();
    /**
     * Chosen paths in tap order; it never holds more than mMaxSelection entries because adding is
     * guarded by that limit.
     */
    private final List<String> mSelection = new ArrayList<String>();

    public MultipleSelectorGalleryAdapter(int maxSelection, Context context) {
        mMaxSelection = maxSelection;
        mContext = context;
        // Only the DATA column is asked for, so column 0 below is the file path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    public List<String> getSelection() {
        // A copy, so callers cannot change the adapter's own selection.
        return new ArrayList<String>(mSelection);
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public String getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(mContext);
            // Cells are a third of the grid's width high, e.g. 1080 px wide gives 360 px; before
            // layout the width is 0 and the cell wraps its content. Only new views get this size,
            // and recycled ones keep theirs.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : AbsListView.LayoutParams.WRAP_CONTENT;
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final String path = getItem(position);
        Picasso.with(mContext).load(new File(path)).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(image);
        // Set on every bind because a recycled view keeps the alpha of the position it showed
        // before.
        image.setAlpha(mSelection.contains(path) ? 0.5f : 1f);
        // A new listener on each bind holds this position's path and replaces the one left on a
        // recycled view.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelection.contains(path)) {
                    mSelection.remove(path);
                } else if (mSelection.size() < mMaxSelection) {
                    mSelection.add(path);
                }
                notifyDataSetChanged();
            }
        });
        return image;
    }
}
