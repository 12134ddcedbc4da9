/*
 * Shows the user's chat conversations as RecyclerView rows, one per message-box dialog, read from
 * the shared AppHelper.messageboxController either as the whole list or filtered by an ad filter
 * string. On each bind the holder fills in the other party's name and picture, the date, the last
 * message, the unread marker and the blocked shadow, and it attaches click handlers. Tapping the
 * avatar opens a detail screen, tapping the row opens the conversation, and a long press opens an
 * options dialog. The options lead to block/unblock or delete. Each of these checks connectivity
 * and message-box status, asks for confirmation, then notifies the adapter so rows rebind from the
 * controller's current data. The adapter keeps no copy of the list, so counts and rows come from
 * the controller at call time.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.app.utils.Utils;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.utils.CircleTransform;
import com.ebay.flookcore.ui.views.BezelImageView;
import com.network.manager.networking.NetworkUtils;
import com.squareup.picasso.Picasso;

public class MyChatsAdapter extends RecyclerView.Adapter<MyChatsAdapter.ViewHolder> {

	/**
	 * Activity used for resources, Picasso loads, dialogs and screen navigation.
	 */
	private FragmentActivity origin;
	/**
	 * Chooses between getFilteredDialogs(adFilter) and getDialogs() in both binding and counting;
	 * only the two-argument constructor sets it to true.
	 */
	private boolean isFiltered = false;
	private String adFilter = "";

	public MyChatsAdapter(FragmentActivity origin) {
		this.origin = origin;
		this.isFiltered = false;
	}

	public MyChatsAdapter(FragmentActivity origin, String filter) {
		this.origin = origin;
		this.adFilter = filter;
		this.isFiltered = true;
	}

	@Override
	public MyChatsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_chats_row, parent, false);
		return new MyChatsAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MyChatsAdapter.ViewHolder holder, int position) {
		// Picks the list the same way getItemCount does, so a position within the count maps into
		// the same list.
		MBDialog dialog = isFiltered ? AppHelper.messageboxController.getFilteredDialogs(adFilter).get(position) : AppHelper.messageboxController.getDialogs().get(position);
		holder.setDialog(dialog, position);
	}

	@Override
	public int getItemCount() {
		return isFiltered ? AppHelper.messageboxController.getFilteredDialogs(adFilter).size() : AppHelper.messageboxController.getDialogs().size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView mTextUserName;
		private TextView mTextDate;
		private TextView mTextMessage;
		private BezelImageView mOppPicture;
		private ImageView mAdPicture;
		private ImageView mNewMessage;
		private ImageView mBlockedUser;
		private LinearLayout chatShadow;
		private LinearLayout cancelLayout;
		private LinearLayout blockLayout;
		private LinearLayout deleteLayout;
		private TextView blockTextView;
		private View allView;

		public ViewHolder(View v) {
			super(v);

			allView = v;

			mTextUserName = (TextView) v.findViewById(R.id.dialog_title);
			mTextDate = (TextView) v.findViewById(R.id.txt_last_date);
			mTextMessage = (TextView) v.findViewById(R.id.last_message);
			mOppPicture = (BezelImageView) v.findViewById(R.id.opponent_image);
			mAdPicture = (ImageView) v.findViewById(R.id.ad_image);
			mNewMessage = (ImageView) v.findViewById(R.id.new_message_marker);
			mBlockedUser = (ImageView) v.findViewById(R.id.blocked_marker);
			chatShadow = (LinearLayout) v.findViewById(R.id.main_container_shadow);

			cancelLayout = (LinearLayout) v.findViewById(R.id.cancel_layout);
			blockLayout = (LinearLayout) v.findViewById(R.id.block_unblock_layout);
			blockTextView = (TextView) v.findViewById(R.id.block_unblock_label);
			deleteLayout = (LinearLayout) v.findViewById(R.id.delete_layout);
		}

		/**
		 * Each bind resets every view state (visibility, images, label, listeners), because the
		 * holder's views are reused for other dialogs as the list scrolls.
		 */
		public void setDialog(final MBDialog dialog, final int position) {
			// Any exception while filling the row is only printed, so the row may be partly
			// filled, but the listeners below are still attached.
			try {
				String txtToDisplay;
				// If the current user is the seller, the other party is the buyer, so the buyer's
				// name is shown; otherwise the seller's name is shown.
				if (iAmTheOwner(dialog.getSellerId())) {
					txtToDisplay = dialog.getBuyerName();
				} else {
					txtToDisplay = dialog.getSellerName();
				}
				// An empty name falls back to the placeholder string instead of leaving the title
				// blank.
				if (txtToDisplay.isEmpty()) {
					txtToDisplay = origin.getResources().getString(R.string.placeholder_user_name);
				}

				mTextUserName.setText(txtToDisplay);
				mTextDate.setText(Utils.timeAgoInWords(origin, dialog.getLastMessageDateSent().getTime()));
				mTextMessage.setText(dialog.getLastMessageSent());
				// The unread marker is set in both branches so a reused row does not keep the
				// previous dialog's marker.
				if (dialog.thereAreUnreadMessages()) {
					mNewMessage.setVisibility(View.VISIBLE);
				} else {
					mNewMessage.setVisibility(View.GONE);
				}
				if (!dialog.getAdImageUrl().isEmpty()) {
					Picasso.with(origin).load(dialog.getAdImageUrl()).config(Bitmap.Config.RGB_565).into(mAdPicture);
				} else {
					Picasso.with(origin).cancelRequest(mAdPicture);
					mAdPicture.setImageDrawable(null);
				}
				String imageUrl = "";
				// Same owner rule as for the name: a seller sees the buyer's picture, a buyer sees
				// the seller's.
				if (iAmTheOwner(dialog.getSellerId())) {
					imageUrl = dialog.getBuyerPicture();
				} else {
					imageUrl = dialog.getSellerPicture();
				}
				if (!imageUrl.isEmpty()) {
					Picasso.with(origin).load(imageUrl).transform(new CircleTransform()).into(mOppPicture);
				} else {
					// Without a picture URL, the default avatar is loaded and cropped round; the
					// error drawable is chosen from a profile color derived from the seller id.
					int mProfileColor = UserController.getProfileColor(dialog.getSellerId());
					Picasso.with(origin).load(R.drawable.default_avatar_5).transform(new CircleTransform()).error(UserAndItemProfileCommon.getBgDefaultAvatars(mProfileColor)).into(mOppPicture);
				}
				// The row is shaded when either participant's QB id is on the blocked list,
				// whichever side the current user is on.
				if (AppHelper.messageboxController.isUserBlocked(dialog.getBuyerQbId()) || AppHelper.messageboxController.isUserBlocked(dialog.getSellerQBId())) {
					chatShadow.setVisibility(View.VISIBLE);
				} else {
					chatShadow.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			mOppPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a network it only shows the error message and returns, so no detail
					// screen is opened offline.
					if (!NetworkUtils.networkAvailable(origin)) {
						AppHelper.dialogManager.showMessage(origin, origin.getString(R.string.title_network_error_dialog), origin.getString(R.string.message_network_error_dialog),
								origin.getString(R.string.OK));
						return;
					}
					String title;
					if (iAmTheOwner(dialog.getSellerId())) {
						title = origin.getString(R.string.buyer_detail_title);
						// For a buyer the detail screen gets no ad id and the buyer's id; for a
						// seller it gets the ad id and the seller's id.
						AppHelper.screenManager.showItemDetail(origin, null, dialog.getBuyerId(), true, title);
					} else {
						title = origin.getString(R.string.seller_detail_title);
						AppHelper.screenManager.showItemDetail(origin, dialog.getAdId(), dialog.getSellerId(), true, title);
					}

				}

			});
			// Restores the normal row layout and hides the modificator layout, since a reused row
			// may have been left in the other state.
			allView.findViewById(R.id.swipe_layout).setVisibility(View.VISIBLE);
			allView.findViewById(R.id.modificator_layout).setVisibility(View.GONE);

			// Same blocked test as the shadow above, so the label reads unblock exactly when the
			// row is shaded.
			boolean isBlocked = AppHelper.messageboxController.isUserBlocked(dialog.getBuyerQbId()) || AppHelper.messageboxController.isUserBlocked(dialog.getSellerQBId());
			String s = isBlocked ? origin.getString(R.string.unblock) : origin.getString(R.string.block);
			blockTextView.setText(s);

			allView.findViewById(R.id.swipe_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppHelper.screenManager.showChatConversationExistingScreen(origin, dialog);
				}
			});
			allView.findViewById(R.id.swipe_layout).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Passes 0 and the current item count as the range to refresh after
					// block/unblock, and the holder's adapter position for deletion.
					showChatOptions(dialog, 0, getItemCount(), getPosition());
					return true;
				}
			});
		}
	}

	/**
	 * from and to are passed straight through to notifyItemRangeChanged, whose second argument is
	 * a count. With 5 chats the call becomes (0, 5) and rows 0 to 4 rebind, which matters because
	 * blocking one user can change the shading of several of that user's chats.
	 */
	private void showChatOptions(final MBDialog mbDialog, final int from, final int to, final int position) {
		boolean opponentIsBlocked = false;
		if (AppHelper.messageboxController.isUserBlocked(mbDialog.getBuyerQbId()) || AppHelper.messageboxController.isUserBlocked(mbDialog.getSellerQBId())) {
			opponentIsBlocked = true;
		}
		String blockSeller = origin.getString(R.string.block_seller_title);
		if (opponentIsBlocked) {
			blockSeller = origin.getString(R.string.unblock_seller_title);
		}
		final boolean isBlocked = opponentIsBlocked;
		final String[] chatOptions = {blockSeller, origin.getString(R.string.delete_thread)};
		AppHelper.dialogManager.showOptionDialog(origin, origin.getString(R.string.chat_options), chatOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int chatOptionSelectedIndex) {
				// Index 0 is the block/unblock entry and index 1 is delete, matching the order of
				// chatOptions; the dialog is dismissed after either.
				switch (chatOptionSelectedIndex) {
					case 0:
						blockUnblockBehavior(isBlocked, mbDialog, from, to);
						break;
					case 1:
						deleteChat(mbDialog, position);
						break;

				}
				dialog.dismiss();

			}
		});

	}

	private void blockUnblockBehavior(final boolean isBlocked, final MBDialog mbDialog, final int from, final int to) {
		// Blocking needs both a network and an MB_ONLINE message box; if either is missing only an
		// error is shown and nothing is flagged.
		if (!NetworkUtils.networkAvailable(origin) || AppHelper.messageboxController.getStatus() != MessageBoxEvent.MessageBoxStatus.MB_ONLINE) {
			AppHelper.dialogManager.showMessage(origin, R.string.post_ad_alert_error_title, R.string.message_network_error_dialog);
			return;
		}
		if (isBlocked) {
			unBlockSeller(mbDialog, from, to);
		} else {
			blockSeller(mbDialog, from, to);
		}
	}

	private void unBlockSeller(final MBDialog mbDialog, final int from, final int to) {
		String title = origin.getString(R.string.unblock_seller_title);
		String msg = origin.getString(R.string.unblock_seller_message);
		AppHelper.dialogManager.showDialog(origin, title, msg, origin.getString(R.string.post_ads_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The opponent is the buyer when the current user owns the ad, otherwise the
				// seller; false clears that user's blocked flag.
				String opponentQbId = iAmTheOwner(mbDialog.getSellerId()) ? mbDialog.getBuyerQbId() : mbDialog.getSellerQBId();
				AppHelper.messageboxController.flagSeller(opponentQbId, false);
				// Rebinds the whole range so every row's shadow and label reflect the new blocked
				// state.
				notifyItemRangeChanged(from, to);
			}
		}, origin.getString(R.string.post_ads_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}, true);

	}

	private void blockSeller(final MBDialog mbDialog, final int from, final int to) {
		String title = origin.getString(R.string.block_seller_title);
		String msg = origin.getString(R.string.block_seller_message);
		AppHelper.dialogManager.showDialog(origin, title, msg, origin.getString(R.string.post_ads_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same opponent rule as unblocking, with true setting the blocked flag.
				String opponentQbId = iAmTheOwner(mbDialog.getSellerId()) ? mbDialog.getBuyerQbId() : mbDialog.getSellerQBId();
				AppHelper.messageboxController.flagSeller(opponentQbId, true);
				notifyItemRangeChanged(from, to);

			}
		}, origin.getString(R.string.post_ads_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}, true);
	}

	private void deleteChat(final MBDialog mbDialog, final int position) {
		// Deletion has the same network and MB_ONLINE precondition as block/unblock.
		if (!NetworkUtils.networkAvailable(origin) || AppHelper.messageboxController.getStatus() != MessageBoxEvent.MessageBoxStatus.MB_ONLINE) {
			AppHelper.dialogManager.showMessage(origin, R.string.post_ad_alert_error_title, R.string.message_network_error_dialog);
			return;
		}

		String msg = origin.getString(R.string.delete_ad_confirmation_message);
		AppHelper.dialogManager.showDialog(origin, "", msg, origin.getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Begin and success events are both tracked right after deleteDialog returns,
				// without waiting for any result.
				AppHelper.messageboxController.deleteDialog(mbDialog.getDialogId());
				AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.MY_CHATS, AnalyticsTracker.EventAction.MESSAGE_DELETE_BEGIN, "", 1);
				AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.MY_CHATS, AnalyticsTracker.EventAction.MESSAGE_DELETE_SUCCESS, "", 1);
				// The position is the one captured at the long press; getItemCount then reads the
				// controller again for the new count.
				notifyItemRemoved(position);
				Logger.info("Position:" + position);
			}
		}, origin.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}, true);
	}

	/**
	 * Compares the given id with the logged-in profile's user id; ownerId must be non-null because
	 * equals is called on it.
	 */
	public static boolean iAmTheOwner(String ownerId) {
		String myId = AppHelper.userController.getProfile().getUserId();

		if (ownerId.equals(myId)) {
			return true;
		} else {
			return false;
		}
	}

}
