/*
 * Shows one classified ad in full and lets the user act on it. The view holds an image pager,
 * title, price, an HTML description with tap-to-dial phone links, an attribute list and the
 * location, plus a like/watch/share bar, and edit, repost and delete buttons for the ad's owner.
 * onCreate reads the ad and any saved like state. onViewCreated binds the views. onResume
 * registers this fragment as observer for the activity-named network tag, then refreshView either
 * fills the views or sends a detail request. Every response comes back through onSuccess/onError,
 * which dispatch to per-request handlers that update the shared mCurrentAd, the like counters and
 * the dialog flags.
 */
package com.ebay.flookcore.ui.fragments.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.CoreConfigFlook;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.core.services.PostAdService;
import com.ebay.flookcore.ui.adapters.DeleteReasonsAdapter;
import com.ebay.flookcore.ui.adapters.ItemDetailImagePagerAdapter;
import com.ebay.flookcore.ui.flow.DialogManager;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.StarAnimationTheater;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.utils.TextGenerator;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdLikeCountResponse;
import com.network.manager.networking.model.AdList;
import com.network.manager.networking.model.AttributeData;
import com.network.manager.networking.model.DeleteReason;
import com.network.manager.networking.model.GetUserLikesAnAdResponse;
import com.network.manager.networking.model.LikeAdResponse;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.model.VideoInfo;
import com.network.manager.networking.model.purchases.FlagReason;
import com.network.manager.networking.request.AdLikeCountRequest;
import com.network.manager.networking.request.AddUserWatchlistAdRequest;
import com.network.manager.networking.request.DeleteAdRequest;
import com.network.manager.networking.request.DeleteUserWatchlistAdRequest;
import com.network.manager.networking.request.FlagAdRequest;
import com.network.manager.networking.request.GetAdDeleteReasonsRequest;
import com.network.manager.networking.request.GetUserLikesAnAdRequest;
import com.network.manager.networking.request.LikeAdRequest;
import com.network.manager.networking.request.ReadAdRequest;
import com.network.manager.networking.request.ReadUserAdRequest;
import com.network.manager.networking.request.RepostAdRequest;
import com.network.manager.networking.request.SearchRequest;
import com.network.manager.networking.request.UnlikeAdRequest;
import com.network.manager.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemDetailDataFragment extends BaseFragment implements NetworkCallback, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Argument key; when true, details are read with ReadUserAdRequest, the gray bar is turned
     * into the owner's statistics bar and the like colour is left untouched.
     */
    public static final String FROM_MY_ADS = "fromMyAds";
    public static final String DELETED_AD = "deletedAd";
    /**
     * Keys for onSaveInstanceState; onCreate restores them so the optimistic like state and like
     * count survive recreation.
     */
    private static final String USER_LIKES_AD = "userLikesTheAd";
    private static final String AD_LIKE_COUNTS = "adLikeCounts";
	private static final String LIKE_ID = "likeId";

    private UserProfile mUserProfile;
    private ViewPager mPager;
    private TextView mTitleAd;
    private TextView mPriceValueAd;
    private WebView mDescriptionAd;
    private TextView mViewAdCount;
    private TextView mPostDateAd;
    private TextView mTxtLocation;
    private LinearLayout mAttributesHolder;
    private TextView mImageCounterTextView;
    private TextView mFlagAdText;
    private TextView mFlagAd;
    private Button mEditAd;
    private Button mRepostAd;
    private Button mDeleteAd;
    private ProgressBar mProgressBar;
    private ImageView mPlayIndicator;

    /**
     * Zero-based pager position, shown to the user as position + 1; stored under "currentPicture"
     * in both the arguments and the saved state.
     */
    private int mCurrentIndex = 0;
    private ItemDetailImagePagerAdapter mImageAdapter;
    private DateFormat dateFormat;

    private Ad mCurrentAd;
    private LinearLayout mCheckWatchLinearLayout;
    private CheckBox mCheckWatchList;
    private TextView mTextViewWatchList;
    private LinearLayout mLikeAdLinearLayout;
    private TextView mLikeAdTv;
    private DeleteReason mDeleteReason;
    private EditText mDeleteReasonComment;   
    private AlertDialog deleteAdReasonContainer;
    /**
     * Becomes false when a watchlist add starts and true again on a watchlist response, a like
     * click or any non-ReadAdRequest error; callers read it through isBackEnabled().
     */
    private boolean isBackEnabled = true;
    private boolean userLikesTheAd = false;
    /**
     * Id of the current user's like on this ad; an unlike request can only be sent while it is
     * non-empty.
     */
    private String likeId;
    private LinearLayout mShareLinearLayout;
    private int mProfileColor;
	private boolean fromMyAds;
	private OnAdListEmpty adListEmptyListener;
    /**
     * Stays null until GetAdDeleteReasonsRequest succeeds; while null, tapping delete opens
     * nothing.
     */
    private List<DeleteReason> reasons;
    /**
     * Keeps a second delete dialog from opening on repeated taps; the dismiss, cancel and delete
     * paths reset it.
     */
    private boolean isShowingDeleteDialogContainer = false;
	/**
	 * Like count shown in the bar; changed optimistically by like/unlike and replaced by the
	 * server count in updateLikeCounter.
	 */
	private int adLikeCounts = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One format, built from the configured pattern and the device locale, is used both to
        // parse and to re-emit DATETIME attribute values.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(CoreConfigFlook.getInstance().DATETIME_FORMAT, Locale.getDefault());
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The ad is deserialized from the same arguments bundle; the rest of the fragment
            // assumes it is non-null.
            mCurrentAd = Jzer.from(getArguments(), Ad.class);
            mCurrentIndex = bundle.getInt("currentPicture");
			fromMyAds = bundle.getBoolean(FROM_MY_ADS);
        }
		
		// Saved state is applied after the arguments, so it wins; e.g. an argument index of 0 and
		// a saved index of 3 leave the pager at 3.
		if(savedInstanceState != null){
			adLikeCounts = savedInstanceState.getInt(AD_LIKE_COUNTS);
			userLikesTheAd = savedInstanceState.getBoolean(USER_LIKES_AD);
			likeId = savedInstanceState.getString(LIKE_ID);
            mCurrentIndex = savedInstanceState.getInt("currentPicture");
		}

		// The profile is captured once here and later compared against the ad's user id to decide
		// whether the viewer owns the ad.
		if (AppHelper.userController.isLoggedIn()) {
            mUserProfile = AppHelper.userController.getProfile();
        }
        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.VIP);
    }
	
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(AD_LIKE_COUNTS, adLikeCounts);
		outState.putBoolean(USER_LIKES_AD, userLikesTheAd);
		outState.putString(LIKE_ID, likeId);
        outState.putInt("currentPicture", mCurrentIndex);
	 }

     public int getCurrentIndex() {
         return mCurrentIndex;
     }

     /**
      * cleanDetailsFields uses this to reset to 0; the pager only moves to the new index on the
      * next prepareAdapter call.
      */
     public void setCurrentIndex(int mCurrentIndex) {
         this.mCurrentIndex = mCurrentIndex;
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_detail_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (ProgressBar) view.findViewById(R.id.detail_progress);
        mTitleAd = (TextView) view.findViewById(R.id.txt_item_title);
        mPriceValueAd = (TextView) view.findViewById(R.id.txt_cost);
        mDescriptionAd = (WebView) view.findViewById(R.id.txt_item_description);
        // Set a custom WebView client to capture tel: links in the webview
        mDescriptionAd.setWebViewClient(new CustomWebViewClient());
        // The description is user-written HTML, so scripts stay disabled
        mDescriptionAd.getSettings().setJavaScriptEnabled(false);

        mViewAdCount = (TextView) view.findViewById(R.id.txt_views);
        mPostDateAd = (TextView) view.findViewById(R.id.txt_posted);
        mFlagAdText = (TextView) view.findViewById(R.id.txt_flag_question);
        mFlagAd = (TextView) view.findViewById(R.id.txt_flag_this_ad);
        mFlagAd.setOnClickListener(this);
        mAttributesHolder = (LinearLayout) view.findViewById(R.id.attributes);

        mPager = (ViewPager) view.findViewById(R.id.pgr_item_images);
        mPlayIndicator = (ImageView) view.findViewById(R.id.play_indicator);

        List<String> urls = mCurrentAd.getAdDetailsPictureUrlList();
        // This first adapter shows the detail picture URLs that are known up front; prepareAdapter
        // later swaps in the full list, including any video thumbnail.
        mImageAdapter = new ItemDetailImagePagerAdapter(getActivity());
        mImageAdapter.setUrls(urls);
        mPager.setAdapter(mImageAdapter);

        mCheckWatchLinearLayout = (LinearLayout) view.findViewById(R.id.view_watch);
        mCheckWatchList = (CheckBox) view.findViewById(R.id.chk_watch);
		mTextViewWatchList = (TextView) view.findViewById(R.id.text_view_watch);
        mImageCounterTextView = (TextView) view.findViewById(R.id.counter_actual_position);
   		mShareLinearLayout = (LinearLayout) view.findViewById(R.id.view_share);

        mTxtLocation = (TextView) view.findViewById(R.id.txt_item_location);
		mLikeAdLinearLayout = (LinearLayout) view.findViewById(R.id.view_like);

        // Delete reasons are fetched only when the viewer owns the ad, because only the owner can
        // reach the delete dialog.
        if (mUserProfile != null && mUserProfile.getUserId() != null
                && mCurrentAd.getUserId() != null && mCurrentAd.getUserId().equals(mUserProfile.getUserId())) {
            launchGetReasonsRequest();
        }

		// For logged-in users, like and share start disabled; the like lookup chain
		// (GetUserLikesAnAdRequest or its errors) re-enables like, and populateViewForCurrentAd
		// re-enables share.
		if (AppHelper.userController.isLoggedIn()) {
			mLikeAdLinearLayout.setEnabled(false);
            mShareLinearLayout.setEnabled(false);
		}
        mLikeAdTv = (TextView) view.findViewById(R.id.chk_like_text);
        mDeleteAd = (Button) view.findViewById(R.id.btn_delete_ad);
        mEditAd = (Button) view.findViewById(R.id.btn_edit_ad);
        mRepostAd = (Button) view.findViewById(R.id.btn_repost_ad);

        updateLocation();

        if(mCurrentAd != null && mCurrentAd.getUserId() != null)
        {
            // The seller's id gives a profile colour, which is mapped to a separator background
            // resource.
            mProfileColor = UserController.getProfileColor(mCurrentAd.getUserId());

            int colorId = UserAndItemProfileCommon.getSeparatorColor(mProfileColor);
            View separator = view.findViewById(R.id.detailSeparator);
            separator.setBackgroundResource(colorId);
        }

        mDeleteAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deleting is refused while PostAdService still has a pending update for this ad.
                if (!PostAdService.isBeingUpdated(mCurrentAd)) {
                    if (reasons != null && !isShowingDeleteDialogContainer) {
                        initDeleteAdReasonsDialog();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ad_pending_operations_warning), Toast.LENGTH_LONG).show();
                }
            }
        });

        mTxtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.screenManager.showInMap(getActivity(), mCurrentAd);
            }

        });

        mCheckWatchLinearLayout.setOnClickListener(this);
		mLikeAdLinearLayout.setOnClickListener(this);
        mShareLinearLayout.setOnClickListener(this);

		// Runs once the edit and repost buttons are bound, because it may hide one and show the
		// other.
		showRepostButton();
    }

    /**
     * Builds and shows the delete dialog. The delete action stays disabled until a reason is
     * picked, and for the "OTHER" reason until the comment is non-empty. It then calls deleteAd
     * with the notify-interested choice.
     */
    private void initDeleteAdReasonsDialog() {
        String deletedAdId = mCurrentAd.getId();
        // The notify checkbox is offered only when a message dialog exists for this ad id.
        boolean hasInterested = AppHelper.messageboxController.getDialogRelatedWithAd(deletedAdId) != null;

        deleteAdReasonContainer = new AlertDialog.Builder(getActivity()).create();
        // Dismissal by any route clears the guard flag, so the dialog can be opened again.
        deleteAdReasonContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowingDeleteDialogContainer = false;
            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.layout_delete_ad_reason, null);

        ListView deleteReasons = (ListView) dialoglayout.findViewById(R.id.delete_ad_reasons);
        mDeleteReasonComment = (EditText) dialoglayout.findViewById(R.id.delete_ad_reason_comment);
        final TextView mTxtCancel = (TextView) dialoglayout.findViewById(R.id.dialog_cancel);
        mTxtCancel.setTextColor(getResources().getColor(R.color.C13));
        final TextView mTxtDelete = (TextView) dialoglayout.findViewById(R.id.dialog_delete);
        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Only matters while the "OTHER" comment box is shown; an empty comment greys out and
            // disables delete, and any text enables it.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int commentLength = charSequence.length();
                if (commentLength > 0) {
                    mTxtDelete.setTextColor(getResources().getColor(R.color.C13));
                    mTxtDelete.setEnabled(true);
                } else {
                    mTxtDelete.setTextColor(getResources().getColor(R.color.monsoon));
                    mTxtDelete.setEnabled(false);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        };
        mDeleteReasonComment.addTextChangedListener(mTextEditorWatcher);
        // The comment box starts hidden and disabled; selecting "OTHER" is the only thing that
        // reveals it.
        mDeleteReasonComment.setEnabled(false);

        final CheckBox notifyInterested = (CheckBox) dialoglayout.findViewById((R.id.notify_interested_checkbox));

        mTxtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteReasonComment.setEnabled(false);
                // Cancel disables the dialog's positive button and the comment before cancelling;
                // the dismiss listener clears the guard flag as well.
                deleteAdReasonContainer.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                isShowingDeleteDialogContainer = false;
                deleteAdReasonContainer.cancel();
            }
        });
        mTxtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteAd dismisses the dialog only when a request is actually sent, so a comment
                // that is too long leaves it open for editing.
                isShowingDeleteDialogContainer = false;
                deleteAd(notifyInterested.isChecked());
            }
        });

        mDeleteReasonComment.setVisibility(View.GONE);
        // When interested users exist the checkbox starts checked, so they are notified unless the
        // owner opts out.
        if (!hasInterested) {
            notifyInterested.setEnabled(false);
            notifyInterested.setChecked(false);
            notifyInterested.setVisibility(View.GONE);
        } else {
            notifyInterested.setEnabled(true);
            notifyInterested.setChecked(true);
            notifyInterested.setVisibility(View.VISIBLE);
        }

        DeleteReasonsAdapter adapter = new DeleteReasonsAdapter(reasons, getActivity());
        deleteReasons.setAdapter(adapter);
        deleteReasons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking "OTHER" requires a comment before delete is enabled; any other reason
                // clears the comment and enables delete at once.
                mDeleteReason = (DeleteReason) adapterView.getItemAtPosition(position);
                if (mDeleteReason.getIdNameReason().equals("OTHER")) {
                    mDeleteReasonComment.setVisibility(View.VISIBLE);
                    mDeleteReasonComment.setEnabled(true);
                    mTxtDelete.setTextColor(getResources().getColor(R.color.monsoon));
                    mTxtDelete.setEnabled(false);
                } else {
                    mDeleteReasonComment.setVisibility(View.GONE);
                    mDeleteReasonComment.setText("");
                    mDeleteReasonComment.setEnabled(false);
                    mTxtDelete.setTextColor(getResources().getColor(R.color.C13));
                    mTxtDelete.setEnabled(true);
                }
            }
        });

        deleteAdReasonContainer.setView(dialoglayout);
        deleteAdReasonContainer.show();
        // The flag is set after show(), and delete is disabled until a reason is chosen from the
        // list.
        isShowingDeleteDialogContainer = true;
        mTxtDelete.setEnabled(false);
    }

    private void launchGetReasonsRequest() {
        GetAdDeleteReasonsRequest reasonsRequest = new GetAdDeleteReasonsRequest();
        // Sent with this fragment as direct callback rather than through the activity tag, so the
        // reasons are delivered to onSuccess.
        reasonsRequest.sendMessage(this);
    }

    /**
     * Applies a like toggle optimistically: the count and flag change before the server replies,
     * and the layout stays disabled until the follow-up chain (count refresh, then user-like
     * lookup) re-enables it. Example: count 4, not liked, tap gives 5 and liked; if the request
     * fails, onError(LikeAdRequest) puts it back to 4. Owners cannot like their own ads.
     */
    private void likeUnLikeBehavior() {
        if (!mCurrentAd.getUserId().equals(AppHelper.userController.getProfile().getUserId())) {
            mLikeAdLinearLayout.setEnabled(false);
            if (userLikesTheAd) {
				// Without a known like id no unlike request is sent and the local state is not
				// changed.
				if (!TextUtils.isEmpty(likeId)) {
					UnlikeAdRequest mUnlikeAdRequest = new UnlikeAdRequest(likeId);
					mUnlikeAdRequest.setTag(getNetworkTag()).sendMessage();
					adLikeCounts--;
					userLikesTheAd = false;
				}
            } else {
                LikeAdRequest mLikeAdRequest = new LikeAdRequest(mCurrentAd.getId(), mCurrentAd.getUserId());
                mLikeAdRequest.setTag(getNetworkTag()).sendMessage();
                adLikeCounts++;
                userLikesTheAd = true;
                Apptentive.engage(getActivity(), getResources().getString(R.string.apptentive_liked_ad));
            }

            isBackEnabled = true;
        }
    }

	/**
	 * Owners do not see the flag prompt on their own ads; every other viewer, logged in or not,
	 * does.
	 */
	private void showFlagText(){
		if(AppHelper.userController.isLoggedIn() && AppHelper.userController.getProfile().getLoggedInUserId().equals(mCurrentAd.getUserId())){
			mFlagAd.setVisibility(View.GONE);
			mFlagAdText.setVisibility(View.GONE);
		}
		else{
			mFlagAd.setVisibility(View.VISIBLE);
			mFlagAdText.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Keeps the checkbox and the label colour in step: purple while watched, gray otherwise.
     */
    private void updateWatchlistView(boolean value) {
        mCheckWatchList.setChecked(value);
        if (value) {
            mTextViewWatchList.setTextColor(getResources().getColor(R.color.purple));
        } else {
            mTextViewWatchList.setTextColor(getResources().getColor(R.color.gray_text_post_ad_main));
        }
    }

    /**
     * The count is only requested for logged-in users; its success handler goes on to look up the
     * user's own like.
     */
    private void updateLikesCounterRequest() {
        if (AppHelper.userController.isLoggedIn()) {
            AdLikeCountRequest adLikeCountRequest = new AdLikeCountRequest(mCurrentAd.getId());
            adLikeCountRequest.setTag(getNetworkTag()).sendMessage();
        }
    }

    /**
     * Returns kilometres from the user to the ad's coordinates, which are stored as strings, or 0
     * when either coordinate is missing.
     */
    private Double distanceToAd(CustomLocation userLocation) {
        Double distance;
        if (mCurrentAd != null && mCurrentAd.getAddressLatitude() != null && mCurrentAd.getAddressLongitude() != null) {
            Double adLat = Double.parseDouble(mCurrentAd.getAddressLatitude());
            Double adLong = Double.parseDouble(mCurrentAd.getAddressLongitude());
            distance = Utils.distanceInKilometers(userLocation.getLatitude(), userLocation.getLongitude(), adLat, adLong);
        } else {
            distance = new Double("0");
        }
        return distance;
    }

    private void showWatchListMaxDialog() {
        // The positive button opens the user's own area screen, where watched ads can be removed;
        // the negative button only closes the dialog.
        AppHelper.dialogManager.showDialog(getActivity(), getResources().getString(R.string.alert_dialog_watchlist_on_title), getResources().getString(R.string.alert_dialog_watchlist_on_message),
                getResources().getString(R.string.alert_dialog_watchlist_on_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppHelper.screenManager.showMyFlookScreen(getActivity());
                    }
                }, getResources().getString(R.string.alert_dialog_watchlist_on_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, true);
    }

    /**
     * Briefly shows the highlighted profile icon as feedback for a watchlist add, and restores the
     * gray icon after 500 ms if the activity is still alive and the fragment attached.
     */
    private void animateMyProfileIcon() {
        Drawable highLightedIcon = getResources().getDrawable(R.drawable.icon_nav_andr_mi_kijiji_purple_outline);
        if (getActivity().findViewById(R.id.profile_menu_item) instanceof ActionMenuItemView) {
            ActionMenuItemView mTarget = (ActionMenuItemView) getActivity().findViewById(R.id.profile_menu_item);
            mTarget.setIcon(highLightedIcon);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                        ActionMenuItemView mTarget = (ActionMenuItemView) getActivity().findViewById(R.id.profile_menu_item);
                        mTarget.setIcon(getResources().getDrawable(R.drawable.my_kijiji_dark_gray));
                    }
                }
            }, 500);
        }
    }

    public void setCurrentAd(Ad ad) {
        this.mCurrentAd = ad;
    }

    @Override
    public void onResume() {
        super.onResume();

		// The observer is registered before refreshView, so responses to the requests refreshView
		// sends reach this fragment.
		resumeNetwork(this);
        refreshView();

        // The owner's bar layout is applied here too, for owners who open their ad outside the
        // my-ads flow.
        if (AppHelper.userController.isLoggedIn() && mCurrentAd != null && mUserProfile != null && mCurrentAd.getUserId() != null && mCurrentAd.getUserId().equals(mUserProfile.getUserId())) {
            updateGrayBarForMyAd();

        }

		if(fromMyAds) {
			getActivity().setTitle(getResources().getString(R.string.item_detail_title));
		}
    }

	/**
	 * Turns the gray bar into owner statistics: the like label shows the view count, the watch
	 * label shows the like count, and both areas stop reacting to clicks.
	 */
	private void updateGrayBarForMyAd(){
        mCheckWatchLinearLayout.setClickable(false);
        mLikeAdLinearLayout.setClickable(false);
		mViewAdCount.setVisibility(View.GONE);
        mLikeAdTv.setText(String.format(getResources().getString(R.string.item_detail_views), mCurrentAd.getAdViewCount()));
		mCheckWatchList.setVisibility(View.GONE);
        mTextViewWatchList.setText(getActivity().getResources().getQuantityString(R.plurals.item_detail_like_counts, adLikeCounts, adLikeCounts));
	}

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the views and the like state so the fragment can show a different ad: a fresh empty
     * adapter, zeroed counts, no like id, and picture index 0.
     */
    public void cleanDetailsFields() {
        mPager.removeAllViews();
        mImageAdapter = new ItemDetailImagePagerAdapter(getActivity());
        mPager.setAdapter(mImageAdapter);

        mPriceValueAd.setText("");
        mImageCounterTextView.setText("");
        mTitleAd.setText("");
        mPostDateAd.setText("");
        mViewAdCount.setText("");
        mDescriptionAd.removeAllViews();

		likeId = null;
		adLikeCounts = 0;
		userLikesTheAd = false;
		// Resets the like label and colour to the zero-like state.
		updateLikesLayout(adLikeCounts, userLikesTheAd);
		if (AppHelper.userController.isLoggedIn()) {
			mLikeAdLinearLayout.setEnabled(false);
		}
//		Reset the picture index
		setCurrentIndex(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseNetwork(this);
    }

    /**
     * Observing and resuming use the same activity-derived tag as every request this fragment
     * sends with setTag.
     */
    protected void resumeNetwork(NetworkCallback receiver) {
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(getNetworkTag(), receiver);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(getNetworkTag(), true, true, null);
    }

    /**
     * Undoes resumeNetwork; requests sent with the tag are tied to this pair of onResume/onPause
     * calls.
     */
    protected  void  pauseNetwork(NetworkCallback receiver) {
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(receiver);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(getNetworkTag());
    }

    /**
     * Picks one of three paths: show the ad's stored error, fill the views from loaded details, or
     * show the spinner and request the details. The request is ReadUserAdRequest for my-ads,
     * ReadAdRequest when the ad has an id, and otherwise a search of the seller's ads.
     */
    public void refreshView() {
        if (mCurrentAd.getErrorState()) {
            populateViewOnError();
        } else if (mCurrentAd.getDetailsLoaded()) {
            populateViewForCurrentAd();
        } else {
			showProgressBar();
			if(fromMyAds) {
                ReadUserAdRequest readUserAdRequest = new ReadUserAdRequest(mCurrentAd);
                readUserAdRequest.setTag(getNetworkTag()).sendMessage();
			} else {
                //call to detail
                if(mCurrentAd.getId() != null) {
                    ReadAdRequest readAdRequest = new ReadAdRequest(mCurrentAd);
                    readAdRequest.setTag(getNetworkTag()).sendMessage();
                } else {
                    //no id was provided, search the ads created by the user
                    SearchRequest createdByApi = new SearchRequest(new String [] {mCurrentAd.getUserId()}, "0", "20");
                    createdByApi.setTag(getNetworkTag()).sendMessage();
                }
			}
		}

		// Outside the my-ads flow the edit, repost and delete buttons are hidden at the end of
		// every refresh; in the my-ads flow the owner bar is applied instead.
		if (!fromMyAds) {
			mRepostAd.setVisibility(View.GONE);
            mEditAd.setVisibility(View.GONE);
            mDeleteAd.setVisibility(View.GONE);
        } else {
			updateGrayBarForMyAd();
        }
    }

    private String getNetworkTag() {
        // Every fragment in the same activity shares this tag, and it needs an attached activity;
        // calling it after detach fails.
        return getActivity().getClass().getSimpleName();
    }

    /**
     * Inside the root area, the distance text is shown first and the location name goes on a
     * second line. Outside it, or with no known location, the ad's city replaces the distance.
     */
    private void updateLocation(){
        CustomLocation userLocation = LocationHelper.getInstance().getLastKnownLocation();
        if (userLocation != null && LocationHelper.getInstance().isInsideRootArea(userLocation)) {
            Double distanceToAd = distanceToAd(userLocation);
            if (mCurrentAd.getLocationName() != null) {
                mTxtLocation.setText(TextGenerator.generateDistanceText(getActivity(), distanceToAd) + " \n" + mCurrentAd.getLocationName());
            } else {
                mTxtLocation.setText(TextGenerator.generateDistanceText(getActivity(), distanceToAd));
            }
        } else {
            if(mCurrentAd.getLocationName() != null){
                mTxtLocation.setText(mCurrentAd.getAddressCity() + " \n" + mCurrentAd.getLocationName());
            } else {
                mTxtLocation.setText(mCurrentAd.getAddressCity());
            }

        }
    }

    /**
     * Fills every field from the loaded ad, then rebuilds the picture list and hands it to
     * prepareAdapter, which also starts the like count refresh.
     */
    private void populateViewForCurrentAd() {
        mProgressBar.setVisibility(mCurrentAd != null ? View.GONE : View.VISIBLE);
        mPlayIndicator.setVisibility((mCurrentAd.hasVideo()) ? View.VISIBLE : View.GONE);
        updateWatchlistView(AppHelper.watchListController.isWatchlisted(mCurrentAd));

        mTitleAd.setText(mCurrentAd.getTitle());

        mPriceValueAd.setText(com.ebay.flookcore.app.utils.Utils.populatePrice(mCurrentAd.getPriceType(), mCurrentAd.getPriceValue(), getActivity()));

        // Phone numbers are wrapped in tel: links before newlines become <br/>, so "\r\n" and "\n"
        // each give one break.
        String description = linkyfyPhoneNumbers(mCurrentAd.getDescription()).replaceAll("(\r\n|\n)", "<br/>");
        mDescriptionAd.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);

        mPostDateAd.setText(String.format(getResources().getString(R.string.item_detail_posted), formatPostDate(mCurrentAd.getPostDateInSeconds())));
        mViewAdCount.setText(String.format(getResources().getString(R.string.item_detail_views), mCurrentAd.getAdViewCount()));
        updateLocation();
        addAttributesInTableLayout();
		showFlagText();
        // The copy lets a video entry be appended without changing the ad's own list.
        List<String> urls = new ArrayList<String>(mCurrentAd.getImagePanelPictureList());
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        if (mCurrentAd.hasVideo()) {
            String urlVideo;
            // A ready video contributes its thumbnail URL; otherwise the path of a bundled
            // drawable is used, and the contains check stops repeated calls from adding it twice.
            if (mCurrentAd.getVideoInfo().isReady()) {
                urlVideo = mCurrentAd.getVideoInfo().getUrlThumbnail();
            } else {
                urlVideo = Uri.parse("android.resource://com.ebay.flookcore/drawable/advideo_white").getPath();
            }
            if (!urls.contains(urlVideo)) {
                urls.add(urlVideo);
            }
        }
        prepareAdapter(urls);
        enableShareButton(true);
    }

    /**
     * Wraps each phone-like match in a tel: anchor. Matches are ten straight digits, 3-3-4 groups
     * split by "-", "." or space, a dashed number followed by "x" or "ext" and 3-5 digits,
     * "(ddd)-ddd-dddd", or a leading single digit before a 3-3-4 group. Example: "Call
     * 555-123-4567" becomes "Call <a href=\"tel:555-123-4567\">555-123-4567</a>".
     */
    private String linkyfyPhoneNumbers (String description) {
        Pattern PHONE_NUMBER_PATTER = Pattern.compile("\\d{10}|\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}|\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}|\\(\\d{3}\\)-\\d{3}-\\d{4}|\\d{1}[-\\.\\s]\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}");
        String link = "<a href=\"tel:%s\">%s</a>";
        Matcher m = PHONE_NUMBER_PATTER.matcher(description);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String result = m.group();
            String linked = String.format(link, result, result);
            // quoteReplacement keeps any "$" or "\" in the anchor from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(linked));
        }
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * Does nothing unless the fragment is attached and the activity is not finishing. For the
     * owner it shows and tints the delete and edit buttons, and shows repost only when the ad
     * expires within five days.
     */
    private void prepareAdapter(List<String> urls) {
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
            mImageAdapter.setCurrentAd(mCurrentAd);
            mImageAdapter.setUrls(urls);
            if (AppHelper.userController.isLoggedIn() && mUserProfile != null) {
                mProfileColor = UserController.getProfileColor(mUserProfile.getUserId());
                if (mCurrentAd.getUserId() != null && mCurrentAd.getUserId().equals(mUserProfile.getUserId())) {
                    mDeleteAd.setVisibility(View.VISIBLE);
                    mDeleteAd.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));
                    mEditAd.setVisibility(View.VISIBLE);
                    mEditAd.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));
                    mEditAd.setOnClickListener(this);
                    mRepostAd.setVisibility(isCloseToExpire() ? View.VISIBLE : View.GONE);
                    mRepostAd.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));
                    mRepostAd.setOnClickListener(this);
                }
            }
            mPager.setOnPageChangeListener(this);
            // Restores the saved position and writes the counter as index + 1 of the adapter's
            // count; e.g. index 2 with five entries passes 3 and 5 to the format.
            mPager.setCurrentItem(mCurrentIndex);
            mImageCounterTextView.setText(String.format(getString(R.string.pictures_of_counter), mCurrentIndex + 1, mImageAdapter.getCount()));

            updateLikesCounterRequest();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mCurrentIndex == 0 && position > 1) {
            position = 0;
        }
        mCurrentIndex = position;
        mImageCounterTextView.setText(String.format(getString(R.string.pictures_of_counter), position + 1, mImageAdapter.getCount()));
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private String formatPostDate(long postDateInSeconds)
    {
        // Returns relative "time ago" text built from the post time in seconds.
        return com.ebay.flookcore.app.utils.Utils.timeAgoInWords(getActivity(), postDateInSeconds);
    }

    /**
     * Rebuilds the attribute rows in the map's insertion order. Each key gets a label/value row
     * and a divider. Old rows are removed first, so repeated refreshes do not duplicate them, and
     * when the ad has no attribute map the holder is left as it is.
     */
    private void addAttributesInTableLayout() {
        LinkedHashMap<String, String> htAttributes = mCurrentAd.getAttributes();
        Hashtable<String, String> htAttributesTypes = mCurrentAd.getAttributesTypes();

        if (htAttributes != null) {
            mAttributesHolder.removeAllViews();

            for (String key : htAttributes.keySet()) {
                View v = getLayoutInflater(null).inflate(R.layout.ad_details_attribute_row, mAttributesHolder, false);
                View divider = getLayoutInflater(null).inflate(R.layout.ad_details_attr_divider, mAttributesHolder, false);

                TextView labelTextView = (TextView) v.findViewById(R.id.label);
                TextView valueTextView = (TextView) v.findViewById(R.id.value);

                String value = htAttributes.get(key);
                AttributeData.AttributeType type = AttributeData.AttributeType.fromString(htAttributesTypes.get(key));

                String subType = mCurrentAd.getAttributesSubTypes().get(key);
                String valueIdName = mCurrentAd.getAttributesContent().get(key);
                String attributeIdName = mCurrentAd.getAttributesNames().get(key);

                if (type == AttributeData.AttributeType.STRING) {
                    // Only plain string values become clickable, and only for web URLs and email
                    // addresses.
                    valueTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                }

                // A "RANGE" sub-type is shown as "start - end", with DATE ranges converted to
                // locale dates first; e.g. start 10 and end 20 show "10 - 20".
                if (subType != null && subType.equals("RANGE")) {
                    String startValue = mCurrentAd.getAttributesStartValues().get(key);
                    String endValue = mCurrentAd.getAttributesEndValues().get(key);

                    if (type == AttributeData.AttributeType.DATE) {
                        startValue = Utils.convertAPIDateToLocaleDate(startValue);
                        endValue = Utils.convertAPIDateToLocaleDate(endValue);
                    }
                    setLineText(labelTextView, valueTextView, key, startValue + " - " + endValue);
                } else if (type == AttributeData.AttributeType.DATETIME) {
                    setLineText(labelTextView, valueTextView, key, formatDateString(value));
                } else if (type == AttributeData.AttributeType.ENUM) {
                    // ENUM rows also receive the internal id names, which are shown only when the
                    // app's internal-names switch is on.
                    setLineText(labelTextView, valueTextView, key, attributeIdName, value, valueIdName);
                } else {
                    setLineText(labelTextView, valueTextView, key, value);
                }

                mAttributesHolder.addView(v);
                mAttributesHolder.addView(divider);
            }
        }
    }

    protected void setLineText(final TextView labelTv, final TextView valueTv, String key, String value) {
        labelTv.setText(key);
        valueTv.setText(value);
        labelTv.setVisibility(View.VISIBLE);
        valueTv.setVisibility(View.VISIBLE);
    }

    /**
     * With internal names switched on, both label and value use the XMLNameIdFormat string,
     * combining the display text with its id name.
     */
    protected void setLineText(final TextView labelTv, final TextView valueTv, String key, String keyIdName, String value, String valueIdName) {
        if (AppHelper.getInstance().getShowInternalNames()) {
            labelTv.setText(getString(R.string.XMLNameIdFormat, key, keyIdName));
            valueTv.setText(getString(R.string.XMLNameIdFormat, value, valueIdName));
        } else {
            labelTv.setText(key);
            valueTv.setText(value);
        }
        labelTv.setVisibility(View.VISIBLE);
        valueTv.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty input is returned unchanged. Otherwise the value is normalized, parsed and
     * re-formatted with dateFormat; if parsing fails, a warning is logged and the original string
     * is returned.
     */
    private String formatDateString(String dateStamp) {
        String retVal = dateStamp;
        if((dateStamp != null) && !dateStamp.equals("")) {
            try {
                Date date = dateFormat.parse(Utils.normalizedDateTime(dateStamp));
                retVal = dateFormat.format(date);
            } catch (Exception e) {
                Logger.warn("formatDateString", "Failed to format date: " + dateStamp + "\nException" + e.getMessage());
            }
        }
        return retVal;
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        if (api instanceof ReadAdRequest) {
            onMessageSuccess((ReadAdRequest)api);
        } else if (api instanceof ReadUserAdRequest) {
            onMessageSuccess((ReadUserAdRequest)api);
        } else if (api instanceof FlagAdRequest) {
            onMessageSuccess((FlagAdRequest)api);
        } else if (api instanceof DeleteUserWatchlistAdRequest) {
            isBackEnabled = true;
        } else if (api instanceof AddUserWatchlistAdRequest) {
            isBackEnabled = true;
        } else if (api instanceof LikeAdRequest) {
            onMessageSuccess((LikeAdRequest)api);
        } else if (api instanceof UnlikeAdRequest) {
            onMessageSuccess((UnlikeAdRequest) api);
        } else if (api instanceof AdLikeCountRequest) {
            onMessageSuccess((AdLikeCountRequest) api);
        } else if (api instanceof GetUserLikesAnAdRequest) {
            onMessageSuccess((GetUserLikesAnAdRequest) api);
		} else if (api instanceof RepostAdRequest) {
			onMessageSuccess((RepostAdRequest) api);
        } else if (api instanceof DeleteAdRequest) {
            onMessageSuccess((DeleteAdRequest)api);
        } else if (api instanceof SearchRequest) {
            onMessageSuccess((SearchRequest)api);
        } else if (api instanceof GetAdDeleteReasonsRequest) {
            onMessageSuccess((GetAdDeleteReasonsRequest)api);
        }
    }

    private void onMessageSuccess(GetAdDeleteReasonsRequest api) {
        // A null result keeps any reasons already received.
        if (api.getResult() != null) {
            reasons = api.getResult();
        }
    }

    /**
     * Resolves an ad that had no id. An empty search hides the details container, stores an error
     * message on the ad and tells the listener; otherwise the first ad's id is adopted and its
     * details are read.
     */
    private void onMessageSuccess(SearchRequest api) {
        if (api.getResult() != null) {
            AdList adList = api.getResult();
            List<Ad> ads = adList.getAdList();

            if (ads == null || ads.isEmpty()) {
                hideProgressBar();
                mCurrentAd.setErrorMessage(getActivity().getString(R.string.no_other_ads_error));
                getView().findViewById(R.id.details_container).setVisibility(View.GONE);
                if (adListEmptyListener != null) {
                    adListEmptyListener.adListEmpty();
                }
            } else {
                String adId = ads.get(0).getId();
                mCurrentAd.setId(adId);
                ReadAdRequest readAdRequest = new ReadAdRequest(adId);
                readAdRequest.setTag(getNetworkTag()).sendMessage();
            }
        }
    }

    private void onMessageSuccess(ReadUserAdRequest api) {
        Ad ad = api.getResult();
        // The video lookup is started before onReceiveDetail, and it fills the views again once
        // the video data arrives.
        if (ad.hasVideo()) {
            getVideoDetail(ad);
        }
        onReceiveDetail(api, ad, api.getId());
    }

    /**
     * Looks up the video by a reference id made from the ad's video id plus the suffix "_0-title".
     * On success it records the external id, the still image and the duration, marks details
     * loaded and fills the views again; on error it only marks details loaded.
     */
    private void getVideoDetail(final Ad ad) {
        Catalog catalog = new Catalog("YOUR_BRIGHTCOVE_TOKEN");
        catalog.findVideoByReferenceID(ad.getVideoId()+ "_" + 0 +"-title", new VideoListener() {

            @Override
            public void onVideo(Video video) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setExternalId(video.getId());
                String urlThumbnail = "";
                if(video.getProperties().get("stillImageUri") != null) {
                    urlThumbnail = video.getProperties().get("stillImageUri").toString() ;
                }
                videoInfo.setUrlThumbnail(urlThumbnail);
                String strDuration = video.getProperties().get("duration").toString();
                // The catalog reports the duration in milliseconds, so "95000" is stored as "95"
                // seconds; integer division drops any remainder.
                int duration =  Integer.valueOf(strDuration)/1000;
                videoInfo.setDuration(String.valueOf(duration));
                ad.setVideoInfo(videoInfo);
                ad.setDetailsLoaded(true);
                //refresh the view once the video info is ready
                populateViewForCurrentAd();
            }
            @Override
            public void onError(String s) {
                ad.setDetailsLoaded(true);
            }
        });
    }

    private void onMessageSuccess(RepostAdRequest api) {
        // A successful repost shows a confirmation and leaves the detail screen.
        AppHelper.dialogManager.showImageToast(getActivity(), R.string.action_repost_ad_ok, "",
                R.drawable.toast_background, R.drawable.check_purple, Toast.LENGTH_LONG);
        AppHelper.screenManager.backFromItemDetailScreen(getActivity());
    }

    /**
     * Last step of the like chain. It derives the user's like id from the returned likes, sets
     * liked when one is found, colours the label to match, and then re-enables the like area and
     * hides the spinner, even on a null result.
     */
    private void onMessageSuccess(GetUserLikesAnAdRequest result) {
        if (result != null && result.getResult() != null) {
			GetUserLikesAnAdResponse getUserLikesAnAdResponse = result.getResult();

            List<LikeAdResponse> items = getUserLikesAnAdResponse.getItems();

			if (items == null || items.isEmpty()) {
				likeId = null;
			} else {
				likeId = getTheMagicalId(items);
			}

			if (likeId != null) {
				userLikesTheAd = true;
			} else {
				userLikesTheAd = false;
			}

            updateLikeStateColor(userLikesTheAd);
        }
        hideProgressBar();
        mLikeAdLinearLayout.setEnabled(true);
    }

    private void onMessageSuccess(AdLikeCountRequest api) {
        // Updates the count only when the response carries one, then continues the chain with the
        // user-like lookup; for guests the chain ends here.
        AdLikeCountResponse response = api.getResult();
        if (response != null && response.getItems() != null) {
            updateLikesLayout(response.getItems().getCount(), userLikesTheAd);
        }
        if (AppHelper.userController.isLoggedIn()) {
            new GetUserLikesAnAdRequest(mCurrentAd.getId()).setTag(getNetworkTag()).sendMessage();
        } else {
            hideProgressBar();
        }
    }

    private void onMessageSuccess(UnlikeAdRequest api) {
        LikeAdResponse response = api.getResult();
		// After an unlike, the server count is fetched again, replacing the optimistic decrement.
		updateLikesCounterRequest();
    }

    private void onMessageSuccess(LikeAdRequest api) {
        LikeAdResponse apiResult = api.getResult();
		// Storing the new like's id is what allows a later tap to send UnlikeAdRequest.
		if (apiResult != null)
			likeId = apiResult.getId();
		updateLikesCounterRequest();
    }

    /**
     * Records the deleted ad id on the user controller and moves to the user's own area screen.
     */
    private void onMessageSuccess(DeleteAdRequest api) {
        hideProgressBar();
        Logger.error(getResources().getString(R.string.action_delete_ad_posted_message));
        Toast.makeText(getActivity(), getResources().getString(R.string.action_delete_ad_posted_message), Toast.LENGTH_LONG).show();
        AppHelper.userController.setDeletedAdId(mCurrentAd.getId());
        AppHelper.screenManager.showMyFlookScreen(getActivity());
    }

	/**
	 * Takes the like entry with the largest numeric createdAt, with ties going to the later entry,
	 * and returns its id only when its unit is 1. Example: entries at 100 (unit 1) and 250 (unit
	 * 0) return null, so the ad counts as not liked.
	 */
	private String getTheMagicalId (List<LikeAdResponse> items) {
		double maxDate = 0;
		LikeAdResponse ret = null;

		for (LikeAdResponse likeAdResponse : items) {
            if (Double.valueOf(likeAdResponse.getCreatedAt()) >= maxDate) {

                maxDate = Double.valueOf(likeAdResponse.getCreatedAt());
                ret = likeAdResponse;
            }
        }

		return ret != null && ret.getUnit() == 1 ? ret.getId() : null;
	}

    private void updateLikesLayout(int adLikeCounts, boolean userLikesTheAd) {
		updateLikeCounter(adLikeCounts);
        updateLikeStateColor(userLikesTheAd);
    }

	/**
	 * Also writes the like flag back to the field; in the my-ads flow neither the colour nor the
	 * flag changes.
	 */
	private void updateLikeStateColor(boolean userLikesTheAd) {
		if (!fromMyAds) {
            if (userLikesTheAd) {
                mLikeAdTv.setTextColor(getResources().getColor(R.color.purple));
                this.userLikesTheAd = true;
            } else {
                mLikeAdTv.setTextColor(getResources().getColor(R.color.monsoon));
                this.userLikesTheAd = false;
            }
        }
	}

    /**
     * In the my-ads flow the count goes into the watch label, which the owner bar uses for likes.
     * Otherwise a positive count uses the plural text, 0 uses the dedicated zero text, and a
     * negative value leaves the label as it was.
     */
    private void updateLikeCounter(int adLikeCounts) {
	    if (!fromMyAds) {
		    this.adLikeCounts = adLikeCounts;
	        if (adLikeCounts > 0) {
                mLikeAdTv.setText(getActivity().getResources().getQuantityString(R.plurals.item_detail_like_counts, this.adLikeCounts, this.adLikeCounts));
		    } else if (adLikeCounts == 0) {
                mLikeAdTv.setText(getActivity().getResources().getString(R.string.item_detail_like_count_zero));
		    }
	    } else {
            mTextViewWatchList.setText(getActivity().getResources().getQuantityString(R.plurals.item_detail_like_counts, adLikeCounts, adLikeCounts));
		}
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        if (!api.isInterrupted()) {
            if (api instanceof ReadAdRequest) {
                onError((ReadAdRequest)api);
            } else {
                showErrorDialog(api);
                isBackEnabled = true;
            }
        if (api instanceof UnlikeAdRequest) {
            onError((UnlikeAdRequest)api);
        }
        if (api instanceof LikeAdRequest) {
            onError((LikeAdRequest)api);
        }
        if (api instanceof AdLikeCountRequest) {
            onError((AdLikeCountRequest)api);
        }
        if (api instanceof GetUserLikesAnAdRequest) {
            onError((GetUserLikesAnAdRequest)api);
        }
		if (api instanceof DeleteAdRequest) {
            onError((DeleteAdRequest)api);
		}
        }
        hideProgressBar();
    }

    /**
     * Reverses the optimistic like: e.g. count 5, liked, becomes 4, not liked, and the like area
     * is clickable again.
     */
    public void onError(LikeAdRequest api) {
        Logger.error("UnlikeAdRequest, ERROR");
    adLikeCounts--;
    userLikesTheAd = false;
    updateLikesLayout(adLikeCounts, userLikesTheAd);
    mLikeAdLinearLayout.setEnabled(true);
    }

    /**
     * Reverses the optimistic unlike by adding the like back and marking the ad liked.
     */
    public void onError(UnlikeAdRequest api) {
            Logger.error("UnlikeAdRequest, ERROR");
    adLikeCounts++;
    userLikesTheAd = true;
    updateLikesLayout(adLikeCounts, userLikesTheAd);
    mLikeAdLinearLayout.setEnabled(true);
    }

    /**
     * The chain stops here, so the like area is re-enabled without a count update.
     */
    public void onError(AdLikeCountRequest api) {
            Logger.error("AdLikeCountRequest, ERROR");
    mLikeAdLinearLayout.setEnabled(true);
    }

    public void onError(GetUserLikesAnAdRequest api) {
            Logger.error("GetUserLikesAnAdRequest, ERROR");
    mLikeAdLinearLayout.setEnabled(true);
    }

	 public void onError(DeleteAdRequest api) {
    	hideProgressBar();
            Logger.error("Delete Ad, ERROR");
	}

    public void onError(ReadAdRequest api) {
        // A session timeout on the ad the parent container is currently showing only shows the
        // error. Any other failure clears the ad id, shows the error and refreshes, so that
        // (outside my-ads, with details not loaded) refreshView falls back to searching the
        // seller's ads. The parent fragment must be an ItemDetailContainerFragment.
        if (api.getErrorCode() == ApiErrorCode.SessionTimeoutError
                && mCurrentAd != null && mCurrentAd.equals(((ItemDetailContainerFragment) getParentFragment()).getCurrentAd())) {
            showErrorDialog(api);
        } else if (mCurrentAd != null) {
            mCurrentAd.setId(null);
            showErrorDialog(api.getErrorString());
            refreshView();
        }
    }

    /**
     * Makes the attribute holder visible and shows the message stored on the ad.
     */
    protected void populateViewOnError() {
        mAttributesHolder.setVisibility(View.VISIBLE);

        if(mCurrentAd != null) {
            showErrorDialog(mCurrentAd.getErrorMessage());
        }
    }

    private void showErrorDialog(ClassifiedsApi<?> api) {
        showErrorDialog(api.getErrorString());
    }

    private void showErrorDialog(String errorMsg) {
        AppHelper.dialogManager.showMessage(getActivity(), errorMsg);
    }

    public void onMessageSuccess(ReadAdRequest api) {
        Ad ad = api.getResult();

        // A phone number stored as the text "NULL", in any case, is replaced by an empty string.
        if(ad.getPhoneNumber() != null && ad.getPhoneNumber().equalsIgnoreCase("NULL")) {
            ad.setPhoneNumber("");
        }
        if (ad.hasVideo()) {
            getVideoDetail(ad);
        }
        onReceiveDetail(api, ad, api.getAdId());
        // The listener receives the freshly loaded ad after this fragment has processed it.
        if (adListEmptyListener != null) {
            adListEmptyListener.setCurrentAd(ad);
        }

    }

    /**
     * Replaces mCurrentAd only when the response id matches the ad currently shown, so a late
     * reply for another ad does not change the views. Views refresh only while the fragment is
     * visible. The returned ad is marked loaded either way, and the spinner is hidden here only
     * for guests, since for users the like chain hides it.
     */
    private void onReceiveDetail(ClassifiedsApi<Ad> api, Ad ad, String id) {
        if(!api.isInterrupted()) {
            if (ad != null && mCurrentAd.getId()!= null) {
                if((mCurrentAd != null) && (mCurrentAd.getId().equals(id))) {
                    mCurrentAd = ad;
                    if(isVisible()) {
                        mCurrentAd.setDetailsLoaded(true);
                        refreshView();
                    }
                }
                if (!AppHelper.userController.isLoggedIn()) {
                    hideProgressBar();
                }
                ad.setDetailsLoaded(true);
            }
        }
    }

    private void onMessageSuccess(FlagAdRequest api) {
        AppHelper.dialogManager.showImageToast(getActivity(), R.string.flag_ad_success_message, R.drawable.toast_background, R.drawable.icon_flag);
    }

    @Override
    public void onClick(View view) {

		if (AppHelper.userController.isLoggedIn()) {
			if (view.getId() == R.id.view_like ) {
				likeUnLikeBehavior();
			} else if (view.getId() == R.id.txt_flag_this_ad) {
				showFlagAdDialog(view);
			} else if (view.getId() == R.id.view_watch ) {
				watchUnwatchBehavior(view);
			} else if (view.getId() == R.id.view_share) {
                // Share is disabled while the share options are open; if the ad cannot be shared
                // yet, a message is shown instead.
                if (mCurrentAd.isReadyForShare()) {
                    enableShareButton(false);
                    AppHelper.screenManager.showShareOptions(mCurrentAd, getActivity());
                } else {
                    AppHelper.dialogManager.showMessage(getActivity(), getString(R.string.app_name), getString(R.string.share_ad_cannot_share_this_ad_momentarily));
                }
            } else if (view.getId() == R.id.btn_repost_ad) {
				repostAdBehavior();
            } else if (view.getId() == R.id.btn_edit_ad) {
                if (!PostAdService.isBeingUpdated(mCurrentAd)) {
                    editAdBehavior();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ad_pending_operations_warning), Toast.LENGTH_LONG).show();
                }
            }
		} else {
			AppHelper.dialogManager.showLogInDialog(getActivity(), ItemDetailContainerFragment.class);
		}
    }

    /**
     * Sends the delete with the chosen reason. For "OTHER" the comment is URL-encoded and must be
     * under 60 encoded characters, so "a b" counts 3 as "a+b" and each non-ASCII byte counts 3 as
     * "%XX". The notify choice is stored even when no request is sent.
     */
    private void deleteAd(boolean notifyInterested) {
        if (mDeleteReason.getIdNameReason().equals("OTHER") && !TextUtils.isEmpty(mDeleteReasonComment.getText().toString())) {

            try {
                mDeleteReason.setComment(URLEncoder.encode(mDeleteReasonComment.getText().toString(), "utf-8"));
            } catch (UnsupportedEncodingException ex) {
                // If the encoding fails, the comment becomes empty and passes the length check.
                mDeleteReason.setComment("");
            }

            if (mDeleteReason.getComment().length() < 60) {
                launchDeleteAdRequest(mCurrentAd, mDeleteReason);
                deleteAdReasonContainer.dismiss();
            } else {
                Toast.makeText(getActivity(), getString(R.string.delete_ad_comment_length), Toast.LENGTH_LONG).show();
            }
        } else if (!mDeleteReason.getIdNameReason().equals("OTHER")) {
            launchDeleteAdRequest(mCurrentAd, mDeleteReason);
            deleteAdReasonContainer.dismiss();
        }
        AppHelper.userController.setNotifyInterestedBuyer(notifyInterested);
    }

    /**
     * Shows the spinner and logs the delete event as soon as the request is sent, before the
     * server replies.
     */
    private void launchDeleteAdRequest(Ad ad, DeleteReason reason) {
        DeleteAdRequest deleteAdRequest = new DeleteAdRequest(ad, reason);
        deleteAdRequest.setTag(getNetworkTag()).sendMessage();
        showProgressBar();
        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.DELETE_AD_SUCCESS, "", 1);
    }

    /**
     * Both branches pass the flag straight through to the share area.
     */
    public void enableShareButton(boolean enable) {
        if (enable) {
            mShareLinearLayout.setEnabled(enable);
        } else {
            mShareLinearLayout.setEnabled(enable);
        }
    }

    private void editAdBehavior() {
		// Opens the post-ad screen with this ad to edit it and logs the edit screen.
		AppHelper.screenManager.showPostAdScreen(getActivity(), mCurrentAd);
		AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.EDIT_AD_DETAILS);
	}

    /**
     * For an owner whose ad has already ended, the edit button is swapped for repost; otherwise
     * neither button is changed here.
     */
    public void showRepostButton() {
        if (AppHelper.userController.isLoggedIn()
                && mCurrentAd.getUserId() != null
                && mCurrentAd.getUserId().equals(mUserProfile.getUserId())) {
            final Date currentDate = Calendar.getInstance().getTime();
            final Date endDate = mCurrentAd.getEndDateTimeAsDate();
            if (endDate != null) {
                if (endDate.before(currentDate)) {
                    mEditAd.setVisibility(View.GONE);
                    mRepostAd.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	private void repostAdBehavior() {
		// Sent with this fragment as callback; success shows a toast and leaves the screen.
		RepostAdRequest repostAd = new RepostAdRequest(mCurrentAd.getId());
		repostAd.sendMessage(this);
	}

	/**
	 * Owners cannot watch their own ads. Adding plays a star animation toward the profile icon:
	 * the watchlist is toggled and the add request sent when the animation starts (blocking back
	 * until the response), and the checkbox is checked when it ends. Removing toggles and sends at
	 * once. At the limit the limit dialog is shown instead.
	 */
	private void watchUnwatchBehavior(final View view) {
        if (!mCurrentAd.getUserId().equals(AppHelper.userController.getProfile().getUserId())) {
            View target = getActivity().findViewById(R.id.profile_menu_item);

            if (!mCheckWatchList.isChecked()) {
		        if (!AppHelper.watchListController.watchListMaxReached()) {
                    StarAnimationTheater animacion = StarAnimationTheater.newInstance(target, view);
			        animacion.setStarListener(new Animation.AnimationListener() {
				        @Override
				        public void onAnimationStart(Animation animation) {
                            AppHelper.watchListController.toggleAd(mCurrentAd);
					        AppHelper.watchListController.sendAddRequest(mCurrentAd, ItemDetailDataFragment.this);
					        isBackEnabled = false;
				        }

				        @Override
				        public void onAnimationEnd(Animation animation) {
					        animateMyProfileIcon();
					        view.setVisibility(View.VISIBLE);
					        updateWatchlistView(true);
				        }

				        @Override
				        public void onAnimationRepeat(Animation animation) {

				        }
			        });
			        animacion.show(getFragmentManager(), "");
		        } else {
					updateWatchlistView(false);
					showWatchListMaxDialog();
		        }
	        } else { // IF IS CHECKED
                AppHelper.watchListController.toggleAd(mCurrentAd);
                AppHelper.watchListController.sendRemoveRequest(mCurrentAd, this);
				updateWatchlistView(false);
	        }
        }
    }

	/**
	 * Reports false while a watchlist add is waiting for its response.
	 */
	public boolean isBackEnabled(){
		return isBackEnabled;
	}
    
    private void showFlagAdDialog(View v) {
        // Branches on which view was tapped; onClick only passes the flag view, so the flag path
        // is the one reached from there.
        if (v == mRepostAd) {
            RepostAdRequest repostAd = new RepostAdRequest(mCurrentAd.getId());
            repostAd.sendMessage(this);
        } else if (v == mFlagAd) {
            flagAdBehavior();
        }
    }

    /**
     * The names array follows the order of flagReasons, so the dialog index maps straight back to
     * a reason. "OTHER" asks for free text before sending, and every other reason is sent without
     * a comment. Cancelling hides the soft keyboard.
     */
    private void flagAdBehavior() {
        final List<FlagReason> flagReasons = AppHelper.flagReasonController.get();

        String[] reasonNames = new String[flagReasons.size()];
        int i = 0;
        for(FlagReason flagReason : flagReasons) {
            reasonNames[i] = flagReason.getLocalizedName();
            i++;
        }

        final String title = getString(R.string.flag_ad_alert_title);
        new DialogManager().showOptionDialog(
                getActivity(),
                title,
                reasonNames,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(flagReasons.get(which).getIdName().equals("OTHER")) {
                            final EditText editText = new EditText(getActivity());
                            final int flagId = which;
                            new DialogManager().showInputMessage(getActivity(),
                                    title,
                                    editText,
                                    getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FlagAdRequest flagAdRequest = new FlagAdRequest(mCurrentAd.getId(),
                                                    flagReasons.get(flagId).getIdName(),
                                                    editText.getText().toString());
                                            flagAdRequest.sendMessage(ItemDetailDataFragment.this);
                                        }
                                    },
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppHelper.screenManager.hideSoftKeyboard(getActivity());
                                        }
                                    });
                        } else {
                            FlagAdRequest flagAdRequest = new FlagAdRequest(mCurrentAd.getId(),
                                    flagReasons.get(which).getIdName(),
                                    null);
                            flagAdRequest.sendMessage(ItemDetailDataFragment.this);
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppHelper.screenManager.hideSoftKeyboard(getActivity());
                    }
                },
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppHelper.screenManager.hideSoftKeyboard(getActivity());
            }
        });
    }

    /**
     * Counts whole days left, with the fraction dropped. Example: 5 days 23 hours gives 5, so
     * true; 6 days gives false; an ad that has already expired gives a negative value, so true.
     * With no end date it returns false.
     */
    public boolean isCloseToExpire () {
        final Date mCurrentDate = new Date();
        final Date expireDate = mCurrentAd.getEndDateTimeAsDate();
        if (expireDate != null) {
            return (int) TimeUnit.DAYS.convert((expireDate.getTime() - mCurrentDate.getTime()), TimeUnit.MILLISECONDS) <= 5;
        }
        return false;
    }

    @Override
    public void onStart(){
        super.onStart();
        // The engagement SDK is started and stopped with the activity as this fragment starts and
        // stops.
        Apptentive.onStart(this.getActivity());
    }

    @Override
    public void onStop(){
        super.onStop();
        Apptentive.onStop(this.getActivity());
    }

    ////////////////////////////
    //CustomWebViewClient Class//
    ////////////////////////////
    private class CustomWebViewClient extends WebViewClient {
        private static final String TEL_PREFIX = "tel:";

        /**
         * Hands tel: links, made by linkyfyPhoneNumbers, to the dial screen and returns true so
         * the WebView does not load them; every other URL returns false and loads in the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            boolean retVal = false;

            if(url.startsWith(TEL_PREFIX)) {
                AppHelper.screenManager.showDialNumberScreen(getActivity(), url);
                retVal = true;
            }
            return retVal;
        }
    }

	public OnAdListEmpty getAdListEmptyListener() {
		return adListEmptyListener;
	}

	public void setAdListEmptyListener(OnAdListEmpty adListEmptyListener) {
		this.adListEmptyListener = adListEmptyListener;
	}

    /**
     * Callback to the host: setCurrentAd receives each ad read by ReadAdRequest, and adListEmpty
     * reports that the seller search found no ads.
     */
    public interface OnAdListEmpty {

    	void setCurrentAd(Ad ad);

    	void adListEmpty();
    }
}
