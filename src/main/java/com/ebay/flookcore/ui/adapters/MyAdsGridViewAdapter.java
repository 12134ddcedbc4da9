/*
 * Renders the user's own ads in a grid, extending the base ads adapter with view counts, chat
 * counts and an expiry or status badge. Remaining days are measured from the moment the adapter
 * was created, not from when each row is drawn. Rows reuse a tag-stored holder, and the last row
 * shows a loading indicator while the base adapter reports that more items can be loaded.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Utils;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.ebay.flookcore.ui.widgets.WidgetMessagesIcon;
import com.network.manager.networking.model.Ad;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MyAdsGridViewAdapter extends AdsGridViewAdapter {

  private Date mCurrentDate;
  private Context mContext;


  public MyAdsGridViewAdapter(Context context) {
    super(context);
    mContext = context;
    // Captured once, so expiry badges are all computed against the adapter's creation time.
    mCurrentDate = Calendar.getInstance().getTime();

  }

  @Override
  public View getRowView(int position, View convertView, ViewGroup parent) {

    ItemHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.layout_myads_item, parent, false);
      holder = new ItemHolder();
      holder.adImage = (ImageView) convertView.findViewById(R.id.image);
      holder.adViews = (TextView) convertView.findViewById(R.id.ad_item_views);
      holder.adPrice = (TextViewFonted) convertView.findViewById(R.id.txt_item_price);
      holder.adWidgetMessages = (WidgetMessagesIcon) convertView.findViewById(R.id.add_item_messages);
      holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.expires_layout);
      holder.stateText = (TextView) holder.stateLayout.findViewById(R.id.txt_item_expires_in_days);
      holder.progress = (ViewGroup) convertView.findViewById(R.id.progress);
      holder.imageVideo = convertView.findViewById(R.id.imageVideo);
      convertView.setTag(holder);
    } else {
      holder = (ItemHolder) convertView.getTag();
    }

    final Ad ad = getItem(position);
    if (ad != null && holder != null) {
      holder.imageVideo.setVisibility(ad.hasVideo() ? View.VISIBLE : View.GONE);

      if (ad.getAdDetailsPictureUrl() != null) {
        // When there is no picture URL, any pending load is cancelled before the image is cleared,
        // so a recycled view does not later receive the previous ad's image.
        Picasso.with(getContext()).load(ad.getAdDetailsPictureUrl()).config(Bitmap.Config.RGB_565).into(holder.adImage);
      } else {
        Picasso.with(getContext()).cancelRequest(holder.adImage);
        holder.adImage.setImageDrawable(null);
      }


      holder.adWidgetMessages.setMessagesNumber(AppHelper.messageboxController.getNumberOfChatsWithAD(ad.getId()));
      holder.adWidgetMessages.setNewMessageExistent(AppHelper.messageboxController.hasChatsNewMessages(ad.getId()));
      holder.adPrice.setText(Utils.populatePrice(ad.getPriceType(), ad.getPriceValue(), getContext()));

      // A null count or the literal text "null" shows zero views; any other value is parsed as an
      // integer, and a non-numeric string makes Integer.valueOf throw NumberFormatException.
      if (ad.getAdViewCount() == null || ad.getAdViewCount().equals("null")) {
        holder.adViews.setText(getContext().getResources().getQuantityString(R.plurals.watchlist_views, 0, 0));
      } else {
        int viewCount = Integer.valueOf(ad.getAdViewCount());
        holder.adViews.setText(getContext().getResources().getQuantityString(R.plurals.watchlist_views, viewCount, viewCount));
      }

      Date expires_in = ad.getEndDateTimeAsDate();
      if (expires_in != null) {
        int daysUntilExpiry;

        // TimeUnit conversion truncates toward zero. Expiry 36 hours ahead gives 1 ("expires in 1
        // days"), 20 hours ahead gives 0 ("today"), and 30 hours in the past gives -1, which also
        // shows "today". Anything above 5 hides the badge.
        daysUntilExpiry = (int) TimeUnit.DAYS.convert(expires_in.getTime() - mCurrentDate.getTime(), TimeUnit.MILLISECONDS);
        if (daysUntilExpiry <= 5) {
          holder.stateLayout.setVisibility(View.VISIBLE);
          if (daysUntilExpiry >= 1) {
            holder.stateText.setText(mContext.getString(R.string.my_ads_expires_in_days, String.valueOf(daysUntilExpiry)));
          } else {
            holder.stateText.setText(mContext.getString(R.string.my_ads_expires_today));
          }
        } else {
          holder.stateLayout.setVisibility(View.INVISIBLE);
        }
      } else {
        holder.stateLayout.setVisibility(View.INVISIBLE);
      }

      // Runs after the expiry logic, so a payable or inactive status replaces the expiry text and
      // forces the badge visible.
      if (ad.getStatus() == Ad.AdStatus.PAYABLE) {
        holder.stateText.setText(mContext.getString(R.string.my_ads_payable_state));
        holder.stateLayout.setVisibility(View.VISIBLE);
      } else if (!ad.isActive()) {
        holder.stateText.setText(mContext.getString(R.string.my_flook_inactive_ad_label));
        holder.stateLayout.setVisibility(View.VISIBLE);

      }

      holder.adWidgetMessages.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Casts the context, so this adapter must be built with a FragmentActivity.
          AppHelper.screenManager.showFilteredConversationsFromAd((FragmentActivity) mContext, ad.getId(), ad.getTitle());
        }
      });

      holder.adWidgetMessages.setVisibility(View.VISIBLE);
      ((ViewGroup) convertView).setClipChildren(false);
      // Turning off clipping on the row and its parent lets the progress view's negative margins
      // draw beyond the row's bounds.
      parent.setClipChildren(false);


      // Show the loading indicator on the last item while more items can be loaded.
      if (position == getCount() - 1 && !maxReached()) {
        holder.progress.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Even positions extend half the header size past the right edge and odd positions past
        // the left edge. For example, a header size of 40 gives a margin of -20.
        if (position % 2 == 0) {
          params.setMargins(0, 0, -(getHeaderSize() / 2), 0);
        } else {
          params.setMargins(-(getHeaderSize() / 2), 0, 0, 0);
        }
        holder.progress.setLayoutParams(params);
      } else {
        holder.progress.setVisibility(View.GONE);
      }
    }

    return convertView;
  }

  private class ItemHolder {
    private ImageView adImage;
    private TextView adViews;
    private TextViewFonted adPrice;
    private WidgetMessagesIcon adWidgetMessages;
    private LinearLayout stateLayout;
    private TextView stateText;
    private View imageVideo;
    public ViewGroup progress;
  }
}
