/*
 * Lists saved post-ad drafts, with each row showing the title, the last-edit text, a completion
 * description and the first photo. The row whose UUID matches the draft currently held by
 * postAdController is highlighted. Rows reuse views through a ViewHolder stored in the view's tag.
 * The draft list is held by reference: setPostAdDataList swaps it without redrawing, and update
 * replaces an equal element in place.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.widgets.AdThumb;
import com.ebay.flookcore.ui.widgets.PictureStrip;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.AdPicture;
import com.network.manager.networking.model.AdVideo;
import com.network.manager.networking.model.PostAdData;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ItemSavedPostAdListAdapter extends FlookBaseAdapter {

    /**
     * Caches the row's child views so reused rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView itemTitle;
        TextView itemDescription;
        TextView lastEdit;
        View itemContainer;
    }

    private List<PostAdData> mPostAdDataList;
    /**
     * Stored and returned for callers; setting it redraws the list.
     */
    private int selectedIndex;

    private Context mContext;
    private PictureStrip pictureStrip;

    public ItemSavedPostAdListAdapter(Context context, List<PostAdData> postAdDataList) {
        super(context, R.layout.saved_recent_post_ad_layout, postAdDataList);
        this.mContext = context;
        this.mPostAdDataList = postAdDataList;
    }

    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getViewFonted(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A fresh row is inflated and given a holder. A recycled row gets its holder back from the
        // tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.saved_recent_post_ad_layout, null);

            viewHolder = new ViewHolder();

            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageItem);
            viewHolder.itemTitle = (TextView) convertView
                    .findViewById(R.id.itemListTitleName);
            viewHolder.itemDescription = (TextView) convertView
                    .findViewById(R.id.itemListDescription);
            viewHolder.lastEdit = (TextView) convertView
                    .findViewById(R.id.itemListDate);

            viewHolder.itemContainer = convertView
                    .findViewById(R.id.post_ad_draft_item_containter);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        PostAdData data = getItem(position);

        // Both branches set the colour, so a recycled row never keeps an old highlight. A null
        // current draft leaves every row white.
        PostAdData postAd = AppHelper.postAdController.getPostAd();
        if (postAd != null && data.getUUID().equals(postAd.getUUID())) {
            viewHolder.itemContainer.setBackgroundColor(convertView.getResources()
                    .getColor(R.color.saved_draft_selected_bg_list_item));
        } else {
            viewHolder.itemContainer.setBackgroundColor(convertView.getResources()
                    .getColor(R.color.white));
        }

        viewHolder.lastEdit.setText(data.getmLastEditItem());

        // TextUtils.isEmpty covers both null and empty titles, which both show the "no title"
        // text.
        if (!TextUtils.isEmpty(data.getTitle())) {
            viewHolder.itemTitle.setText(data.getTitle());
        } else {
            viewHolder.itemTitle.setText(mContext.getString(R.string.post_ad_no_title));
        }

        viewHolder.itemDescription.setText(getDescription(data));

        List<AdPicture> photos = data.getAdImages();
        if (photos != null && !photos.isEmpty()) {
            AdPicture pic = photos.get(0);
            String url = pic.getUrlForRel(NetworkConfig.getInstance().AD_LIST_PICTURE_REL);
            if (pic.isClean() && url != null) {
                Picasso.with(mContext)
                        .load(url)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .centerCrop()
                        .into(viewHolder.imageView);
            } else {
                Picasso.with(mContext)
                        .load("file://" + pic.getPath())
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .centerCrop()
                        .into(viewHolder.imageView);
            }
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.add_photo_box)
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.imageView);
        }

        return convertView;
    }

    /**
     * A video without a path gets an empty duration label.
     */
    private AdThumb createNewVideoAdThumb(AdVideo model) {
        String videoDuration = "";
        if (model.getPath() != null) {
            videoDuration = getVideoDuration(Uri.parse(model.getPath()));
        }
        AdThumb adThumb = new AdThumb(mContext, videoDuration);
        adThumb.setModel(model);
        return adThumb;
    }

    /**
     * Example: 125000 ms gives 125 s minus 2 min × 60 = 5 s, padded to "05", giving "2:05". The
     * MediaPlayer is released immediately after the duration is read.
     */
    private String getVideoDuration(Uri videoUri) {
        MediaPlayer mp = MediaPlayer.create(mContext, videoUri);
        int duration = mp.getDuration();
        mp.release();
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        String secondsWithFormat;
        if (seconds < 10) {
            secondsWithFormat = String.format("0%d", seconds);
        } else {
            secondsWithFormat = String.valueOf(seconds);
        }
        return TimeUnit.MILLISECONDS.toMinutes(duration) + ":" + secondsWithFormat;
    }

    /**
     * indexOf uses equals. If the draft is not already in the list, it returns -1 and set throws
     * IndexOutOfBoundsException. No redraw is triggered.
     */
    public void update(PostAdData currentPostingAd) {
        mPostAdDataList.set(mPostAdDataList.indexOf(currentPostingAd), currentPostingAd);
    }

    @Override
    public int getCount() {
        // Count and items come from mPostAdDataList, not from the list given to the superclass, so
        // they follow setPostAdDataList.
        return mPostAdDataList.size();
    }

    @Override
    public PostAdData getItem(int position) {
        return mPostAdDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the number of completed fields to a hint: 4 to 7 give the four-to-five-fields text, 3
     * gives the three-fields text, and 1 to 2 give the one-to-two-fields text. Any other count,
     * such as 0 or 8, gives an empty string. For example, a counter of 6 gives the
     * four-to-five-fields text.
     */
    public String getDescription(PostAdData postAdData) {
        String description = "";
        int fieldsCounter = postAdData.completionCounter();
        switch (fieldsCounter) {
            case 7:
            case 6:
            case 5:
            case 4:
                description = mContext.getString(R.string.post_ad_4_5_fields_completed);
                break;
            case 3:
                description = mContext.getString(R.string.post_ad_3_fields_completed);
                break;
            case 2:
            case 1:
                description = mContext.getString(R.string.post_ad_1_2_fields_completed);
                break;
            default:
                description = "";
                break;
        }
        return description;
    }

    /**
     * Only the reference is swapped; the caller must call notifyDataSetChanged for the rows to
     * change.
     */
    public void setPostAdDataList(List<PostAdData> postAdDataList) {
        this.mPostAdDataList = postAdDataList;
    }
}
