/*
 * Shows watch-listed ads in a grid with removal that can be undone: clearing an ad's star
 * schedules its deletion two seconds later and shows an undo bar on the cell. mScheduledForRemove
 * maps each pending ad to its Runnable on mHandler, so binding, cancelling and the delayed delete
 * all read the same map. When the delay passes, executeDelete drops the ad from the adapter and
 * the map, updates the watch list through AppHelper.watchListController and tells the registered
 * listener. Pressing undo first removes the callback and the map entry, so that deletion never
 * runs.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Utils;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.network.manager.networking.model.Ad;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class WatchListGridViewAdapter extends AnimatedAdapter<Ad>
{
	private OnRemoveAdWatchListListener		mOnRemoveAdWatchListListener;
	/**
	 * Ads with a pending delayed delete; an ad's presence in this map is what marks its cell as
	 * waiting for removal.
	 */
	private  Map<Ad, Runnable> mScheduledForRemove = new HashMap<Ad, Runnable>();
	private GridView						mGridView;
	/**
	 * Created with the adapter, so the delayed deletes run on the looper of the thread that
	 * constructed it.
	 */
	private Handler mHandler = new Handler();
	
	
	public WatchListGridViewAdapter(GridView mListView, Context context)
	{
	    super(context, 0);
		this.mGridView = mListView;
	}
	
	@Override
	public View getRowView(final int position, View view, ViewGroup viewGroup)
	{
		
		final ItemHolder holder;
		
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.layout_watchlist_item, viewGroup, false);
			holder = new ItemHolder();
			holder.adImage = (ImageView) view.findViewById(R.id.image);
			holder.itemPrice = (TextViewFonted) view.findViewById(R.id.txt_item_price);
			holder.itemViews = (TextView) view.findViewById(R.id.watchlist_item_views);
			holder.itemStar = (CheckBox) view.findViewById(R.id.watchlist_star);
			holder.undoLayout = (LinearLayout) view.findViewById(R.id.undo_layout);
			holder.undoText = (TextViewFonted) view.findViewById(R.id.txt_item_undo_text);
			holder.undoButton = (Button) view.findViewById(R.id.watchlist_undo_btn);			
			view.setTag(holder);
		}
		else
		{
			holder = (ItemHolder) view.getTag();
		}
		
		Logger.info("View Info->", String.format("Position:%d,isShown:%s", position,holder.undoLayout.isShown()));
		
		final Ad ad = getItem(position);
		
		if (ad != null)
		{
			// Loads the ad picture with Picasso in RGB_565, which uses half the memory per pixel
			// of ARGB_8888, and shows a placeholder until the image arrives.
			Picasso.with(getContext()).load(ad.getAdDetailsPictureUrl()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.picture_placeholder_big).fit().centerCrop().into(holder.adImage);

			holder.itemPrice.setText(Utils.populatePrice(ad.getPriceType(), ad.getPriceValue(), getContext()));
				// The count arrives as a string that may be null or the literal "null"; both show
				// as zero views.
				if (ad.getAdViewCount() != null && !ad.getAdViewCount().equals("null"))
				{
					int views = Integer.valueOf(ad.getAdViewCount());
					holder.itemViews.setText(getContext().getResources().getQuantityString(R.plurals.watchlist_views, views, views));
				}
				else
				{
					 holder.itemViews.setText(getContext().getResources().getQuantityString(R.plurals.watchlist_views, 0, 0));
				}
				holder.undoText.setText(String.format(getContext().getString(R.string.item_has_been_removed), ad.getTitle()));
				
				// Undo bar visibility is rebuilt from the map on every bind, so a recycled cell
				// shows it only for an ad still pending removal.
				if(isScheduledForRemove(ad))
				{
					holder.undoLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.undoLayout.setVisibility(View.GONE);
				}
				// The star is checked before the new listener is attached, so this call can only
				// reach the previous listener, and with isChecked true that listener does nothing.
				holder.itemStar.setChecked(true);
				// A pending ad's star stays disabled, so it cannot be unchecked again until undo
				// is pressed or the delete runs.
				holder.itemStar.setEnabled(!isScheduledForRemove(ad));
				holder.itemStar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						
						// Acts only on unchecking, only with a listener set and only once per ad,
						// so a second uncheck cannot schedule a second delete.
						if (mOnRemoveAdWatchListListener != null && isChecked == false && !isScheduledForRemove(ad))
						{	
							holder.itemStar.setEnabled(false);
							mScheduledForRemove.put(ad, new Runnable() {
					            @Override
					            public void run() {
					                executeDelete(ad);
					                holder.itemStar.setEnabled(true);
					            }
					        });
							// Deletion waits 2000 ms, the window in which the undo button can
							// cancel it.
							mHandler.postDelayed(mScheduledForRemove.get(ad), 2000);
							 holder.undoLayout.setVisibility(View.VISIBLE);
						
						}
					}
				});

				// Undo re-checks the star, which fires the checked listener with true and does
				// nothing, and then drops the pending delete.
				holder.undoButton.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						holder.undoLayout.setVisibility(View.GONE);
						holder.itemStar.setEnabled(true);
						holder.itemStar.setChecked(true);
						cancelDelete(ad);
						
					}
				});
			}
		return view;
	}
	
	/**
	 * Removes the queued Runnable before the map entry, because the map is the only place that
	 * Runnable is kept.
	 */
	private void cancelDelete(Ad ad)
	{
		   mHandler.removeCallbacks(mScheduledForRemove.get(ad));
	       mScheduledForRemove.remove(ad);			
	}
	
	private boolean isScheduledForRemove(Ad ad)
	{
		return mScheduledForRemove.containsKey(ad);
	}
	
	private class ItemHolder
	{
		private ImageView	adImage;
		private TextViewFonted	itemPrice;
		private TextView    itemViews;
		private CheckBox itemStar;
		private LinearLayout undoLayout;
		private TextViewFonted undoText;
		private Button undoButton;
	}
	
	public interface OnRemoveAdWatchListListener {
		public void onRemoveAdWatchListChanged(Ad ad);
		public void cancelRemove(int position);
	}

	public void setOnRemoveAdWatchListListener(final OnRemoveAdWatchListListener mOnRemoveAdWatchListListener)
	{
		this.mOnRemoveAdWatchListListener = mOnRemoveAdWatchListListener;
	}
	/**
	 * Runs on mHandler after the delay. It removes the ad locally, toggles it and sends the remove
	 * request through the watch list controller, refreshes the grid, and then informs the
	 * listener, which was set when the delete was scheduled.
	 */
	private void executeDelete(Ad ad){
		remove(ad);
		mScheduledForRemove.remove(ad);
		AppHelper.watchListController.toggleAd(ad);
		AppHelper.watchListController.sendRemoveRequest(ad, null);
		notifyDataSetChanged();
		mOnRemoveAdWatchListListener.onRemoveAdWatchListChanged(ad);
	}
	private void animateDelete(final int position){
		Animation animation = new AlphaAnimation(1, 0); // Change alpha from
		// fully visible to
		// invisible
		animation.setDuration(200);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				notifyDataSetChanged();
			}
		});
		mGridView.getChildAt(position).startAnimation(animation);
	}
}
