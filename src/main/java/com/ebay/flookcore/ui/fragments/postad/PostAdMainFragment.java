/*
 * Runs the screen for writing a new classified ad, editing a published ad, or resuming a saved
 * draft. One PostAdData model, held in mCurrentPostingAd, is shared with
 * AppHelper.postAdController through setPostAdData. Text watchers push typed input into the model,
 * and validateField then updates widget states and the header bar. fillUserInterface copies the
 * model back into the widgets while fillingUI is set, so listeners ignore those writes.
 * Attachments arrive from gallery, camera and editor results in onActivityResult, or from download
 * requests whose results come back through onSuccess and onError. The lifecycle order matters:
 * onCreate, then onCreateView binds views and restores flags, then onActivityCreated picks the
 * model and fills the screen.
 */
package com.ebay.flookcore.ui.fragments.postad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.crittercism.app.Crittercism;
import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.controllers.PostAdController;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.core.services.PostAdService;
import com.ebay.flookcore.ui.activities.BrightcoveActivity;
import com.ebay.flookcore.ui.adapters.ItemSavedPostAdListAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.categories.BaseCategoryListFragment;
import com.ebay.flookcore.ui.fragments.dialogs.BaseDialogFragment;
import com.ebay.flookcore.ui.fragments.dialogs.PostAdProgressDialogFragment;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.ebay.flookcore.ui.utils.AnimationGenericUtils;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.ebay.flookcore.ui.widgets.AdThumb;
import com.ebay.flookcore.ui.widgets.LockableScrollView;
import com.ebay.flookcore.ui.widgets.NonScrollListView;
import com.ebay.flookcore.ui.widgets.PictureStrip;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.ebay.flookcore.ui.widgets.dragAndDrop.DragController;
import com.ebay.flookcore.ui.widgets.dragAndDrop.OnDropCompletedListener;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdAttachment;
import com.network.manager.networking.model.AdPicture;
import com.network.manager.networking.model.AdVideo;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.PostAdData;
import com.network.manager.networking.request.GetCategoryAttributesPostRequest;
import com.network.manager.networking.request.GetCategoryMetadataRequest;
import com.network.manager.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * The fragment is its own click, long-click, drop, list-item, focus, dialog, network and
 * message-box listener. onClick branches on view id. Any view it does not recognise is treated as
 * an AdThumb from the picture strip.
 */
public class PostAdMainFragment extends BaseFragment implements View.OnClickListener,
        BaseDialogFragment.OnClickListener, NetworkCallback,
        View.OnLongClickListener, OnDropCompletedListener, View.OnTouchListener, AdapterView.OnItemClickListener, MessageBoxController.MessageboxEventNotificator, View.OnFocusChangeListener {
    /**
     * Bundle keys written by onSaveInstanceState and read back by restoreState and
     * onActivityCreated. Each key matches one field below. AD_TITLE, AD_DESCRIPTION and AD_PRICE
     * are written, but the read side restores the whole model from CURRENT_POSTING_ADD instead.
     */
    private static final String AD_DESCRIPTION = "adDescription";

    private static final String AD_PRICE = "adPrice";

    private static final String AD_TITLE = "adTitle";

    private static final String CACHED_CAMERA_DETECTION = "cachedCameraDetection";

    private static final String CURRENT_AD_HASHCODE = "mCurrentAdHashCode";

    private static final String CURRENT_LOCATION = "currentLocation";

    private static final String CURRENT_POSTING_ADD = "mCurrentPostingAd";

    private static final String CURRENT_URI = "captureUri";

    private static final String DESCRIPTION_LOST_FOCUS = "descriptionLostFocus";

    private static final String DESC_VALID_AUTO_SAVE = "descValidAutoSave";

    private static final String DISPLAY_ERRORS = "displayErrors";

    private static final String FIRST_PASS = "firstPass";

    private static final String IS_EDITING_AD = "isEditingAd";

    /**
     * 60000 ms, or 60 s. startCamera passes it to the camera converted to seconds, giving 60.
     * processSelectedAttachment rejects mp4 files whose MediaPlayer duration is larger than this
     * value.
     */
    private static final int MAX_VIDEO_DURATION_MILLIS = 60000;

    private static final String PHOTO_UNDER_EDITION = "UNDER_EDITION";

    private static final String PRICE_VALID_AUTO_SAVE = "priceValidAutoSave";

    private static final String TITLE_VALID_AUTO_SAVE = "titleValidAutoSave";

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult.
     * processSelectedAttachment treats EditPhotoRequestCode, ImageRequestCode and
     * ImageCaptureRequestCode as pictures, and every other code as video.
     */
    private static final int ImageRequestCode = 0;

    private static final int VideoRequestCode = 1;

    private static final int ImageCaptureRequestCode = 3;

    private static final int VideoCaptureRequestCode = 4;

    private static final int EditPhotoRequestCode = 5;

    /**
     * Guard set by showAttachmentSelectDialog so a double tap cannot open a second chooser. It is
     * cleared on dialog cancel, in each attachment branch of onActivityResult, and after
     * custom-gallery photos are processed.
     */
    private boolean addAttachmentInProgress;

    /**
     * File URI handed to the camera app as EXTRA_OUTPUT. The camera result carries no URI of its
     * own, so onActivityResult reads this field back. It is saved in the bundle so it survives
     * recreation of the fragment while the camera app is in front.
     */
    private Uri captureUri;

    /**
     * Indicates that the {@link #fillUserInterface()} method is using the
     * widgets. Any listener should be disabled while this field is true.
     */
    private boolean fillingUI;

    /**
     * Banner made visible by setHeaderStateBar. It is hidden again by updateControlState,
     * newPostAdData and a successful draft save.
     */
    private RelativeLayout headerTitle;

    /**
     * Types of message showed in the header bar of the screen
     */
    private enum HeaderState {
        /**
         * setHeaderStateBar styles only NO_VALID and NO_MULTIMEDIA. Every other value just makes
         * the bar visible with whatever text it already has.
         */
        VALID, NO_VALID, NO_MULTIMEDIA,
        /**
         * No posible para hacer un draft
         */
        NO_SAVE_DRAFT,
        /**
         * Sobrepaso el limite para hacer un draft
         */
        HAS_REACHED_DRAFT_LIMIT
    }

    /**
     * Picasso target used when a picture with no local Uri must be downloaded before editing. It
     * is kept in a field so the target stays referenced for the whole load.
     */
    private Target target;

    /**
     * Progress dialog shown before the remote picture load starts. Both target callbacks dismiss
     * it.
     */
    private ProgressDialog progress;

    private ImageView mContactState;

    private TextView mTxtItemSavedDraftCount;

    private NonScrollListView mListSavedItems;

    private LinearLayout mTxtSavedDraftCounterContainer;

    /**
     * Scroll view
     */
    private LockableScrollView scrollView;

    private Button mBtnDeleteDraft, mBtnSaveDraft, mBtnPost;

    /**
     * Index removed from the model's image list when the "showRemovePhotoDialog" dialog callback
     * fires. It starts at 0.
     */
    private int viewId = 0;

    private View mTxtHoldToReorder;

    private TextViewFonted mTxtHeaderTitle;

    /**
     * Tri-state cache for hasCamera: -1 means not yet checked, 0 means no camera, 1 means a camera
     * exists. It is saved in the bundle so the check is not repeated after recreation.
     */
    private int cachedCameraDetection = -1;

    /**
     * Attachment whose thumb was tapped last. The EditPhotoRequestCode result compares it by
     * reference against the model's images to find which index to replace.
     */
    private AdAttachment picUnderEditionPath;

    private WidgetEditText mEtTitle, mEtPrice, mEtDescription, mEtCategory, mEtCategoryAttributes;

    /**
     * Indicates that this is the first time the user enters the screen
     */
    private boolean mFirstPass = true;

    /**
     * The ad being composed or edited. The same object is registered with postAdController. It
     * becomes null only through discardPostingAd.
     */
    private PostAdData mCurrentPostingAd;

    /**
     * Only saved to and restored from the bundle.
     */
    private int mLastAdHashCode;

    private ImageView mContactMethodImagePhone;

    private LinearLayout mContactMethodLlayout;

    private View mContactMethodDivider;

    private TextViewFonted txtContactMethod, mTxtLocation, mNotLocationAlert;

    private TextViewFonted txtPhotoRequirementMessage;

    /**
     * Raw, unescaped address text of the chosen location. It is passed to the location screen and
     * re-applied as the model's location name when a new draft is saved.
     */
    private String currentLocation = null;

    /**
     * Becomes true once the "adToEdit" intent extra has been consumed. Saving it stops a recreated
     * fragment from fetching the ad again. While true, auto-save is blocked in autoSaveDraft,
     * drawPhotos and autoSaveCompletedFields.
     */
    private boolean isEditingAd = false;

    /**
     * Set by displayErrors after a failed post attempt. While true, each model change re-runs
     * validation and re-shows errors, and validateField shows arrows on category widgets.
     * newPostAdData and onOptionsItemSelected clear it.
     */
    private boolean mDisplayErrors = false;

    private DragController mDragController;

    private ProgressBar mProgressBar;

    private ItemSavedPostAdListAdapter savedDraftListAdapter;

    private PictureStrip pictureStrip;

    /**
     * Makes displayErrors scroll only to the first invalid section it checks. displayErrors resets
     * it and scrollTo sets it.
     */
    private boolean hasScrolled = false;

    private LinearLayout mLocationLayout;

    /**
     * Passed to validateTenCharacters. It becomes true the first time the description loses focus
     * with fewer than ten characters, so the short-description error is shown only after the user
     * has left the field once.
     */
    private boolean mHasDescLostFocus = false;

    /**
     * These three flags become true when their field loses focus and false when it gains focus.
     * autoSaveCompletedFields overwrites every field whose flag is false with the auto-saved
     * copy's value, so only fields that have been left contribute fresh text.
     */
    private boolean mDescValidAutoSave = false;

    private boolean mTitleValidAutoSave = false;

    private boolean mPriceValidAutoSave = false;

    /**
     * Coordinates of the chosen location, passed to the location screen as its starting point.
     */
    private double mLatitude;

    private double mLongitude;

    /**
     * The single listener registered with LocationManager. setLocationIcon replaces it and
     * onDestroy removes it.
     */
    private LocationListener mLocListener;

    /**
     * Applies a location chosen on the location screen. It writes the location into the model,
     * repaints, and re-shows errors if they are already visible. fillUserInterface suppresses the
     * text watchers, so the model is marked changed explicitly afterwards, and that enables Save
     * draft.
     */
    public void updateLocation(CustomLocation location) {
        setSelectedLocation(location);
        fillUserInterface();
        if (mDisplayErrors) {
            if (!validateField(null)) {
                displayErrors();
            }
        }

        /*Seteamos el estado si cambio la ubicacion para el auto salvado*/
        mCurrentPostingAd.setChanged(true);

        updateDraftButtonsState();
    }

    /**
     * Only RECEIVED_CHAT_MESSAGE events react, by refreshing the message counter through
     * updateCounterMessage. Other success events are ignored.
     */
    @Override
    public void onMBEvent(MBSuccess event) {
        if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RECEIVED_CHAT_MESSAGE) {
            updateCounterMessage();
        }
    }

    /**
     * Message box errors are ignored on this screen.
     */
    @Override
    public void onMBErrorEvent(MBError errorEvent) {

    }

    /**
     * Tells the attachment pipeline whether it is handling a picture or a video. It is chosen in
     * the chooser dialog, carried through camera and gallery, and stored in download requests.
     */
    private enum ThumbType {

        PICTURE,

        VIDEO
    }

    /**
     * Download request that remembers the type of attachment being downloaded.
     */
    protected static class DownloadFileRequest extends
            com.network.manager.networking.request.DownloadFileRequest {
        private ThumbType thumbType;

        /**
         * remote is the URI to fetch and local is the destination file. type is read back in
         * onMessageSuccess(DownloadFileRequest) to decide whether the downloaded file goes into
         * the images list or the videos list.
         */
        public DownloadFileRequest(Uri remote, File local, ThumbType type) {
            super(remote, local);
            thumbType = type;
        }

        public ThumbType getThumbType() {
            return thumbType;
        }
    }

    /**
     * Initialize Drag Controller
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, because onCreateView hands it to pictureStrip and
        // setupDragAndDrop registers each picture thumb as a drop target.
        mDragController = new DragController(getActivity());
        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.POST_AD_DETAILS);
        // Created once and reused each time a remote picture is downloaded for editing.
        progress = AppHelper.dialogManager.createProgressDialog(getActivity(), getActivity().getString(R.string.downloading_picture),
                getActivity().getString(R.string.please_wait), true);

        // When the full-size bitmap arrives, it is inserted into MediaStore images to get a
        // content URI that an external editor can open. An ACTION_EDIT chooser is then launched
        // with read permission granted. The editor's result comes back to onActivityResult as
        // EditPhotoRequestCode.
        target = new Target() {

            @Override
            public void onPrepareLoad(Drawable arg0) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                progress.dismiss();
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "flook_temp", null);

                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                editIntent.setDataAndType(Uri.parse(path), "image/*");
                editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(Intent.createChooser(editIntent, null), EditPhotoRequestCode);
            }

            @Override
            public void onBitmapFailed(Drawable arg0) {
                progress.dismiss();
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_post_ad_main, container, false);
        scrollView = (LockableScrollView) rootView.findViewById(R.id.lockable_scroll_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.detail_progress_post);

        pictureStrip = (PictureStrip) rootView.findViewById(R.id.pictureStrip);
        pictureStrip.setDragController(mDragController);
        // The same configured limits are enforced again in addImageToAd, addVideoToAd and
        // drawPhotos.
        pictureStrip.setMaxPictures(NetworkConfig.getInstance().POST_AD_MAXIMUM_PICTURES);
        pictureStrip.setMaxVideos(NetworkConfig.getInstance().POST_AD_MAXIMUM_VIDEOS);
        pictureStrip.setOnDropCompletedListener(this);

        mListSavedItems = (NonScrollListView) rootView.findViewById(R.id.listSavedItems);
        mTxtSavedDraftCounterContainer = (LinearLayout) rootView.findViewById(R.id.content_count_drafts_container);
        mTxtItemSavedDraftCount = (TextView) rootView.findViewById(R.id.txt_saved_draft_item_count);
        mListSavedItems.setOnItemClickListener(this);
        mTxtHoldToReorder = rootView.findViewById(R.id.txt_tap_to_hold_to_reorder);
        mTxtHoldToReorder.setVisibility(View.GONE);

        // The add buttons live inside the picture strip. Their clicks reach onClick, which
        // branches on the addPhoto and addVideo ids.
        ViewGroup addPhoto = (ViewGroup) pictureStrip.findViewById(R.id.addPhoto);
        ViewGroup addVideo = (ViewGroup) pictureStrip.findViewById(R.id.addVideo);
        addPhoto.setOnClickListener(this);
        addVideo.setOnClickListener(this);

        mEtCategory = (WidgetEditText) rootView.findViewById(R.id.post_ad_category);
        setListenerCategory();

        mEtCategoryAttributes = (WidgetEditText) rootView.findViewById(R.id.category_attributes);
        mEtCategoryAttributes.setVisibility(View.GONE);
        mEtCategoryAttributes.isSingleLine(false);
        setListenerAttributesCategory();

        mBtnSaveDraft = (Button) rootView.findViewById(R.id.post_ad_button_save_draft);
        mBtnDeleteDraft = (Button) rootView.findViewById(R.id.post_ad_button_delete_draft);
        mBtnPost = (Button) rootView.findViewById(R.id.post_ad_button_post);
        mBtnSaveDraft.setOnClickListener(this);
        mBtnDeleteDraft.setOnClickListener(this);
        mBtnPost.setOnClickListener(this);

        mEtTitle = (WidgetEditText) rootView.findViewById(R.id.post_ad_edit_title);
        // Typed text flows through WidgetTextWatcher.afterTextChanged into updateModel and
        // validateField. Focus changes go to onFocusChange, which sets the auto-save flags.
        mEtTitle.addTextChangedListener(new WidgetTextWatcher(mEtTitle));
        mEtTitle.getEditText().setOnFocusChangeListener(this);

        mEtDescription = (WidgetEditText) rootView.findViewById(R.id.post_ad_edit_description);
        mEtDescription.isSingleLine(false);
        mEtDescription.getEditText().setOnFocusChangeListener(this);
        mEtDescription.addTextChangedListener(new WidgetTextWatcher(mEtDescription));

        mEtPrice = (WidgetEditText) rootView.findViewById(R.id.post_ad_edit_price);
        // Price uses a subclass that first reformats the text as a currency amount and then runs
        // the shared handling.
        mEtPrice.addTextChangedListener(new PriceWidgetTextWatcher());
        mEtPrice.getEditText().setOnFocusChangeListener(this);


        mTxtLocation = (TextViewFonted) rootView.findViewById(R.id.post_ad_text_location);
        mTxtLocation.setOnClickListener(this);

        mContactMethodDivider = rootView.findViewById(R.id.contact_method_divider);
        txtContactMethod = (TextViewFonted) rootView.findViewById(R.id.txt_contact_method);
        txtPhotoRequirementMessage = (TextViewFonted) rootView.findViewById(R.id.photo_requirement_message);
        mContactMethodLlayout = (LinearLayout) rootView.findViewById(R.id.post_ad_layout_contact_method);
        mContactMethodLlayout.setOnClickListener(this);
        mContactMethodImagePhone = (ImageView) rootView.findViewById(R.id.post_ad_image_phone);
        mContactState = (ImageView) rootView.findViewById(R.id.post_ad_contact_image);
        headerTitle = (RelativeLayout) rootView.findViewById(R.id.header_title);
        mTxtHeaderTitle = (TextViewFonted) rootView.findViewById(R.id.text_view_header_title);
        mNotLocationAlert = (TextViewFonted) rootView.findViewById(R.id.info_no_location_alert);
        mLocationLayout = (LinearLayout) rootView.findViewById(R.id.location_layout);

        // restoreState loads mCurrentPostingAd from the controller, and checkContactInfo reads it,
        // so this order matters. Every view it touches must already be bound above.
        restoreState(savedInstanceState);
        checkContactInfo();
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
        // Registers the GPS listener that recolours the location icon.
        setLocationIcon();
        return rootView;
    }

    /**
     * Ignored while fillingUI is set, since fillUserInterface calls requestFocus on the title.
     * When a field loses focus, its auto-save flag is set and a draft is auto-saved. A description
     * shorter than ten characters shows its error the first time only. When a field gains focus,
     * its flag is cleared, so autoSaveCompletedFields will take that field's value from the
     * auto-saved copy.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (!fillingUI) {
            if (!hasFocus) {
                if (id == mEtDescription.getEditText().getId()) {
                    //Set Mark to can Save
                    if (mEtDescription.hasLessThanTenChars() && !mHasDescLostFocus) {
                        mEtDescription.setError(getResources().getString(R.string.error_invalid_description_short));
                        mHasDescLostFocus = true;
                    }
                    mDescValidAutoSave = true;
                    autoSaveDraft();
                }
                if (id == mEtTitle.getEditText().getId()) {
                    mTitleValidAutoSave = true;
                    autoSaveDraft();
                }
                if (id == mEtPrice.getEditText().getId()) {
                    mPriceValidAutoSave = true;
                    autoSaveDraft();
                }
            } else {
                if (id == mEtDescription.getEditText().getId()) {
                    mDescValidAutoSave = false;
                }
                if (id == mEtTitle.getEditText().getId()) {
                    mTitleValidAutoSave = false;

                }
                if (id == mEtPrice.getEditText().getId()) {
                    mPriceValidAutoSave = false;

                }
            }

        }
    }

    /**
     * Skipped while fillingUI is set. Save draft is always off when editing a published ad. When
     * editing a draft, it follows the controller's postAdDataDirty. Otherwise it follows the
     * model's changed flag. Delete draft is enabled only while a draft is being edited.
     */
    private void updateDraftButtonsState() {
        if (!fillingUI) {

            if (mCurrentPostingAd.isEditAd()) {
                mBtnSaveDraft.setEnabled(false);
            } else {
                if (AppHelper.postAdController.isEditingDraft()) {
                    mBtnSaveDraft.setEnabled(AppHelper.postAdController.postAdDataDirty());
                } else {
                    mBtnSaveDraft.setEnabled(mCurrentPostingAd.isChanged());
                }
            }
            mBtnDeleteDraft.setEnabled(AppHelper.postAdController.isEditingDraft());
        }
    }

    /**
     * Returns false so touch events keep propagating to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Listener cuando se pulsa categoria
     */
    private void setListenerCategory() {
        // The category cannot be changed while a published ad is being edited. Otherwise, fields
        // are first flushed into the auto-saved draft when one exists, then the category picker
        // opens in POST mode.
        mEtCategory.getEditText().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mCurrentPostingAd.isEditAd()) {
                            if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
                                autoSaveCompletedFields();
                            }
                            AppHelper.screenManager
                                    .showCategoriesScreen(getActivity(), BaseCategoryListFragment.Mode.POST);
                            AppHelper.screenManager.hideSoftKeyboard(getActivity());
                        }
                    }
                }
        );
        // No input type and no focus make the field behave like a button: no keyboard appears and
        // only clicks reach it.
        mEtCategory.setInputType(InputType.TYPE_NULL);
        mEtCategory.getEditText().setFocusable(false);
    }

    /**
     * Listener de cuando se pulsa "category attributes"
     */
    private void setListenerAttributesCategory() {
        // Same flush-then-navigate pattern as the category field, but with no check for a
        // published ad being edited.
        mEtCategoryAttributes.getEditText().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
                            autoSaveCompletedFields();
                        }
                        AppHelper.screenManager.showAttributesCategoriesScreen(getActivity());
                        AppHelper.screenManager.hideSoftKeyboard(getActivity());
                    }
                }
        );
        // Not focusable, so a tap fires the click listener instead of opening the keyboard.
        mEtCategoryAttributes.getEditText().setFocusable(false);
    }

    /**
     * Este method hace que el icono de ubicacion se muestre en rosa o en gris segun el status del GPS
     */
    private void setLocationIcon() {
        // Location updates themselves are ignored. Only GPS enable and disable callbacks are used,
        // to switch the icon between pink and gray. This method is called from several places, so
        // the previous listener is removed first and only one registration stays active.
        LocationManager locService = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        LocationListener locListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                mTxtLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_pink, 0, 0, 0);
            }

            @Override
            public void onProviderDisabled(String provider) {
                mTxtLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_gray, 0, 0, 0);
            }
        };
        if (mLocListener != null) {
            locService.removeUpdates(mLocListener);
        }
        mLocListener = locListener;
        locService.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);

    }

    /**
     * The model goes in as a Parcelable together with its hash code. picUnderEditionPath is
     * written even when null. The remaining flags are written unconditionally, which lets
     * restoreState read them without containsKey checks.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (mCurrentPostingAd != null) {
            savedInstanceState.putParcelable(CURRENT_POSTING_ADD, mCurrentPostingAd);
            savedInstanceState.putInt(CURRENT_AD_HASHCODE, mLastAdHashCode);
        }

        if (captureUri != null) {
            savedInstanceState.putParcelable(CURRENT_URI, captureUri);
        }

        if (mCurrentPostingAd != null) {
            if (mCurrentPostingAd.getTitle() != null) {
                savedInstanceState.putString(AD_TITLE, mCurrentPostingAd.getTitle());
            }
            if (mCurrentPostingAd.getDescription() != null) {
                savedInstanceState.putString(AD_DESCRIPTION, mCurrentPostingAd.getDescription());
            }
            if (mCurrentPostingAd.getPriceValue() != null) {
                savedInstanceState.putString(AD_PRICE, mCurrentPostingAd.getPriceValue());
            }
        }

        if (currentLocation != null) {
            savedInstanceState.putString(CURRENT_LOCATION, currentLocation);
        }
        savedInstanceState.putBoolean(DESCRIPTION_LOST_FOCUS, mHasDescLostFocus);

        savedInstanceState.putBoolean(DESC_VALID_AUTO_SAVE, mDescValidAutoSave);
        savedInstanceState.putBoolean(TITLE_VALID_AUTO_SAVE, mTitleValidAutoSave);
        savedInstanceState.putBoolean(PRICE_VALID_AUTO_SAVE, mPriceValidAutoSave);

        savedInstanceState.putParcelable(PHOTO_UNDER_EDITION, picUnderEditionPath);

        savedInstanceState.putBoolean(FIRST_PASS, mFirstPass);
        savedInstanceState.putInt(CACHED_CAMERA_DETECTION, cachedCameraDetection);
        savedInstanceState.putBoolean(IS_EDITING_AD, isEditingAd);
        savedInstanceState.putBoolean(DISPLAY_ERRORS, mDisplayErrors);
    }

    /**
     * Retoma el estado de la Activity
     *
     * @param savedInstanceState Bundle que contiene la informacion cuando la Activity fue pausada
     */
    private void restoreState(Bundle savedInstanceState) {
        // The model is taken from the controller first. onActivityCreated may later replace it
        // with the bundled copy. The keys that onSaveInstanceState writes only conditionally are
        // read behind containsKey checks.
        mCurrentPostingAd = AppHelper.postAdController.getPostAd();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_URI)) {
                captureUri = savedInstanceState.getParcelable(CURRENT_URI);
            }
            if (savedInstanceState.containsKey(FIRST_PASS)) {
                mFirstPass = savedInstanceState.getBoolean(FIRST_PASS);
            }

            if (savedInstanceState.containsKey(DESCRIPTION_LOST_FOCUS)) {
                mHasDescLostFocus = savedInstanceState.getBoolean(DESCRIPTION_LOST_FOCUS);
            }

            if (savedInstanceState.containsKey(TITLE_VALID_AUTO_SAVE)) {
                mTitleValidAutoSave = savedInstanceState.getBoolean(TITLE_VALID_AUTO_SAVE);
            }
            if (savedInstanceState.containsKey(PRICE_VALID_AUTO_SAVE)) {
                mPriceValidAutoSave = savedInstanceState.getBoolean(PRICE_VALID_AUTO_SAVE);
            }

            if (savedInstanceState.containsKey(DESC_VALID_AUTO_SAVE)) {
                mDescValidAutoSave = savedInstanceState.getBoolean(DESC_VALID_AUTO_SAVE);
            }


            cachedCameraDetection = savedInstanceState.getInt(CACHED_CAMERA_DETECTION);
            picUnderEditionPath = savedInstanceState.getParcelable(PHOTO_UNDER_EDITION);

            isEditingAd = savedInstanceState.getBoolean(IS_EDITING_AD);
            mDisplayErrors = savedInstanceState.getBoolean(DISPLAY_ERRORS);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Removes everything onResume adds, so network results and message-box events only reach
        // this fragment while it is resumed.
        super.onPause();
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
        AppHelper.messageboxController.removeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Registers this fragment as the observer for requests tagged with TAG, resumes that tag's
        // traffic, and listens to the message box.
        super.onResume();
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager()
                .resumeNetwork(TAG, true, true, this);
        AppHelper.messageboxController.addListener(this);
    }

    /**
     * Shows the progress bar
     */
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the progress bar
     */
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Picks the model. A saved bundle restores the parcelled copy. Otherwise, if the controller
     * had none, the auto-saved draft is loaded or a fresh ad is created. Then either the edit-ad
     * flow or the normal fill-and-validate flow runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Verifico si estoy guardando un draft
        if (savedInstanceState != null) {
            mCurrentPostingAd = savedInstanceState.getParcelable(CURRENT_POSTING_ADD);
            mLastAdHashCode = savedInstanceState.getInt(CURRENT_AD_HASHCODE, 0);
        } else if (mCurrentPostingAd == null) {
            if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
                populateAutoSavedDraft();
            } else {
                newPostAdData();
            }
        }
        // Verify whether the user wants to edit an Ad
        if (getActivity().getIntent().hasExtra("adToEdit") && !isEditingAd) {
            // This block runs only the first time the extra is seen. isEditingAd is saved in the
            // bundle and the extra is removed afterwards, so neither a recreation nor a later call
            // fetches the ad again.
            isEditingAd = true;
            showProgressBar();
            Ad ad = getActivity().getIntent().getParcelableExtra("adToEdit");

            // Placeholder thumbs appear until the attribute request returns and drawPhotos
            // replaces them.
            if (ad.getPictures() != null && !ad.getPictures().isEmpty()) {
                // As we're gonna execute an asynchronous request
                // Draw placeholders
                drawPlaceholders(ad.getPictureCount());
            }

            // Make post ad data
            mCurrentPostingAd = AppHelper.postAdController.makePostAdDataFromAd(ad);
            // Registers the edited ad with the controller before the request goes out, so other
            // screens work on the same object.
            AppHelper.postAdController.setPostAdData(mCurrentPostingAd);
            // The answer arrives through onSuccess. The handler merges the attributes into the
            // model, fills the UI and hides the progress bar shown above.
            GetCategoryAttributesPostRequest attrRequest = new GetCategoryAttributesPostRequest(ad);
            attrRequest.sendMessage(this);

            // We're done - then reset intent
            getActivity().getIntent().removeExtra("adToEdit");
        } else {



            //Verifico que tenga un postaddata guardado para editar
            if (AppHelper.postAdController.getPostAdAutoSaved() != null && !isEditingAd) {
                // An auto-saved draft takes priority over whatever model was chosen above, unless
                // a published ad is being edited.
                populateAutoSavedDraft();
            }


            // Registers the model with the controller so the category, location and contact
            // screens all work on this same object.
            AppHelper.postAdController.setPostAdData(mCurrentPostingAd);

            fillUserInterface();
            if (mDisplayErrors) {
                if (!validateField(null)) {
                    displayErrors();
                }
            }
            //Validamos si pueden o no apretar el boton salvar
            updateDraftButtonsState();

            // The saved-draft list is only shown when not editing a published ad.
            if (!mCurrentPostingAd.isEditAd()) {
                populateSavedDraftList();
            }
            setLocationIcon();
        }

        // isEditingAd may have been restored from the bundle, so the title stays correct after
        // recreation.
        if (isEditingAd) {
            getActivity().setTitle(getString(R.string.post_ad_edit_action_bar_title));
        } else {
            getActivity().setTitle(getString(R.string.post_ad_action_bar_title));
        }
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
    }

    /**
     * The model becomes the result of cloneFromParcelable on the auto-saved draft. All three
     * auto-save flags are cleared and mHasDescLostFocus is forced true, so a short description
     * shows its error at once during the validation below.
     */
    private void populateAutoSavedDraft() {
        if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
            mCurrentPostingAd = AppHelper.postAdController.getPostAdAutoSaved().cloneFromParcelable();
            mDescValidAutoSave = false;
            mPriceValidAutoSave = false;
            mTitleValidAutoSave = false;
            mHasDescLostFocus = true;
            fillUserInterface();
            validateField(null);
            updateDraftButtonsState();
        }
    }

    /**
     * Draw placeholders while the ad's data is being fullfilled
     *
     * @param count The ad's picture count
     */
    private void drawPlaceholders(int count) {
        // Capped at the picture limit. For example, an ad with 12 pictures and a limit of 10 gets
        // 10 placeholders. Placeholders have a null model, so createNewAdThumb gives them no drag
        // support.
        count = Math.min(count, NetworkConfig.getInstance().POST_AD_MAXIMUM_PICTURES);
        for (int i = 0; i < count; i++) {
            AdThumb adThumb = createNewAdThumb(null);
            pictureStrip.addPictureView(adThumb);
            Picasso.with(getActivity()).
                    load(R.drawable.image_placeholder).
                    config(Bitmap.Config.RGB_565).
                    fit().
                    centerCrop().
                    into(adThumb.getImage());
        }


    }

    /**
     * Updates the location name and the field coordinates, but not the model's latitude and
     * longitude. The repaint is optional because some callers, such as selectDraft, call
     * fillUserInterface themselves right after.
     */
    public void updateLocationText(double latitude, double longitude, String currentTextLocation, boolean fillUserInterface) {
        // Update Global vars
        currentLocation = currentTextLocation;
        // And update the current posting Ad
        mCurrentPostingAd.setmLocationName(currentTextLocation);

        //Save the coords
        mLatitude = latitude;
        mLongitude = longitude;

        if (fillUserInterface) {
            fillUserInterface();
        }
    }

    /**
     * Set the location for the current posting Ad
     *
     * @param mCustomLocation Location data
     */
    public void setSelectedLocation(CustomLocation mCustomLocation) {
        // Coordinates are stored in the model as strings, and the name is XML-escaped.
        // currentLocation keeps the raw address instead. If no nearest known location is found,
        // the model keeps its previous location id.
        mCurrentPostingAd.setLocationLatitude(String.valueOf(mCustomLocation.getLatitude()));
        mCurrentPostingAd.setLocationLongitude(String.valueOf(mCustomLocation.getLongitude()));
        mCurrentPostingAd.setmLocationName(StringEscapeUtils.escapeXml(mCustomLocation.getAddress()));
        //Save the coords
        mLatitude = mCustomLocation.getLatitude();
        mLongitude = mCustomLocation.getLongitude();

        // Update Global Var
        currentLocation = mCustomLocation.getAddress();
        // Assign the id of the nearest known location
        com.network.manager.networking.model.Location nearestLocationChild = AppHelper.locationController.getNearestLocationChild(
                mCustomLocation.getLatitude(), mCustomLocation.getLongitude());
        if (nearestLocationChild != null) {
            mCurrentPostingAd.setLocationId(nearestLocationChild.getLocationId());
        }
    }

    /**
     * Writes the whole model into the widgets. fillingUI stays true for the entire method, so text
     * watchers, focus listeners, drawPhotos auto-save and updateDraftButtonsState all ignore these
     * writes. It must be reset at the end, or typing would stop updating the model.
     */
    private void fillUserInterface() {
        fillingUI = true;

        mEtTitle.setText(mCurrentPostingAd.getTitle());
        mEtTitle.requestFocus();

        mEtDescription.setText(mCurrentPostingAd.getDescription());
        // Price is editable when no category is chosen yet or the category supports a price.
        // Otherwise the price is cleared in both widget and model, the widget is disabled, and the
        // hint shows contact wording instead.
        if (mCurrentPostingAd.getCatId() == null || mCurrentPostingAd.isPriceTypeSupported()) {
            mEtPrice.setText(mCurrentPostingAd.getPriceValue());
            mEtPrice.setHint(getString(R.string.hint_price_post_ad));
            mEtPrice.setEnabled(true);
        } else {
            mEtPrice.setText("");
            mCurrentPostingAd.setPriceValue("");
            mEtPrice.setHint(getString(R.string.ad_grid_item_information_contact));
            mEtPrice.setEnabled(false);
        }

        drawPhotos();
        setCurrentCategory();
        if (!TextUtils.isEmpty(mCurrentPostingAd.getPhoneSupported())) {
            mContactMethodImagePhone.setImageDrawable(getResources().getDrawable(R.drawable.icon_cont_phone_dark));
        } else {
            mContactMethodImagePhone.setImageDrawable(getResources().getDrawable(R.drawable.icon_cont_phone_light));
        }
        // Attributes are shown only when a category is set and has at least one attribute. When
        // editing a published ad they are marked valid by default.
        if (mCurrentPostingAd.getCatId() != null && mCurrentPostingAd.getAttributes() != null) {

            if (mCurrentPostingAd.getAttributes().size() > 0) {
                mEtCategoryAttributes.setVisibility(View.VISIBLE);
                AnimationGenericUtils animation = new AnimationGenericUtils();
                animation.fadeInAnimation(mEtCategoryAttributes, getActivity());

                //Si estoy editando por defecto seteo Valid
                if (mCurrentPostingAd.isEditAd()) {
                    mEtCategoryAttributes.setValid();
                }
            } else {
                mEtCategoryAttributes.setVisibility(View.GONE);
            }
        } else {
            mEtCategoryAttributes.setVisibility(View.GONE);
        }

        // Fallback order: the model's location name, then the user's default post location, which
        // also sets coordinates and id through setSelectedLocation, then a "select location"
        // prompt.
        if (mCurrentPostingAd.getmLocationName() != null) {
            mTxtLocation.setText(mCurrentPostingAd.getmLocationName());
        } else if (AppHelper.locationController.getUserDefaultPostLocation() != null) {


            setSelectedLocation(AppHelper.locationController.getUserDefaultPostLocation());
            mTxtLocation.setText(mCurrentPostingAd.getmLocationName());
        } else {
            mTxtLocation.setText(R.string.post_ad_label_select_location_asterisk);
        }
        checkContactInfo();
        fillingUI = false;
    }

    /**
     * Refreshes the fields on screen from the current posting ad
     */
    public void updateSavedPostAdFields() {

        // Unlike fillUserInterface, fillingUI is not set here, so each setText passes through the
        // text watchers just like user input. Only non-null values are written, and widgets for
        // null fields keep their current text. A location name also gets a green check on the
        // right.
        if (mCurrentPostingAd != null) {

            if (mCurrentPostingAd.getTitle() != null) {
                mEtTitle.setText(mCurrentPostingAd.getTitle().toString());
            }

            if (mCurrentPostingAd.getDescription() != null) {
                mEtDescription.setText(mCurrentPostingAd.getDescription().toString());
            }
            if (mCurrentPostingAd.getPriceValue() != null) {
                mEtPrice.setText(mCurrentPostingAd.getPriceValue().toString());
            }

            if ((mCurrentPostingAd.getAdImages() != null) || (mCurrentPostingAd.getAdVideos().size() > 0)) {
                drawPhotos();
            }

            if ((mCurrentPostingAd.getCatId() != null) && (mCurrentPostingAd.getCategoryName() != null)) {
                setCurrentCategory();
            }

            // A phone value needs at least two characters to count as supplied.
            if ((mCurrentPostingAd.getPhoneSupported() != null) && (mCurrentPostingAd.getPhoneSupported().length() > 1)) {
                mContactMethodImagePhone.setImageDrawable(getResources().getDrawable(R.drawable.icon_cont_phone_dark));
            }

            if (mCurrentPostingAd.getCatId() != null && mCurrentPostingAd.getAttributes() != null) {
                if (mCurrentPostingAd.getAttributes().size() > 0) {
                    AnimationGenericUtils animation = new AnimationGenericUtils();
                    animation.fadeInAnimation(mEtCategoryAttributes, getActivity());
                    mEtCategoryAttributes.setValid();
                }
            }

            if (mCurrentPostingAd.getmLocationName() != null) {
                mTxtLocation.setText(mCurrentPostingAd.getmLocationName());
                mTxtLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check_green, 0);
            }
        }
        checkContactInfo();
    }

    /**
     * Comprueba la informacion de contacto, y segun eso despliega un checkmark.
     * Utilizado para la seccion Phone (Contact)
     */
    private void checkContactInfo() {
        // For guests, contact is complete only when the model's phone has two or more characters.
        // For logged-in users, a profile phone that is neither null nor the literal text "null"
        // counts first, then the model's phone. When complete, the gray arrow is removed and the
        // divider is styled as selected.
        PostAdData param = mCurrentPostingAd;
        if (!AppHelper.userController.isLoggedIn() && !AppHelper.userController.isLoggedInFacebook()) {
            if ((param != null) && (param.getPhoneSupported() != null) && (param.getPhoneSupported().length() > 1)) {
                mContactState.setImageDrawable(null);
                isContactSelected(true);
            } else {
                mContactState.setImageResource(R.drawable.arrow_right_gray);
                isContactSelected(false);
            }
        } else {
            if ((AppHelper.userController.getProfile().getPhoneNumer() != null) &&
                    !AppHelper.userController.getProfile().getPhoneNumer().equalsIgnoreCase("null")) {
                mContactMethodImagePhone.setImageDrawable(getResources().getDrawable(R.drawable.icon_cont_phone_dark));
                mContactState.setImageDrawable(null);
                isContactSelected(true);
            } else if ((param != null) && (param.getPhoneSupported() != null) && (param.getPhoneSupported().length() > 1)) {
                mContactState.setImageDrawable(null);
                isContactSelected(true);
            } else {
                mContactState.setImageResource(R.drawable.arrow_right_gray);
                isContactSelected(false);
            }

        }
    }

    /**
     * Actualiza el divisor de contacto en purple o gray
     *
     * @param seft si esta o no seleccionado el tab contact
     */
    private void isContactSelected(boolean seft) {
        // The layout params are rebuilt on every call. The selected or unselected dimension is
        // applied as the divider's top margin, together with a purple or translucent black
        // background.
        int widthDivider = getResources().getDimensionPixelOffset(R.dimen.postad_contact_divider_height);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthDivider);
        if (seft) {
            int marginLeft = getResources().getDimensionPixelOffset(R.dimen.postad_contact_divider_selected);
            param.setMargins(0, marginLeft, 0, 0);
            mContactMethodDivider.setBackgroundResource(R.color.post_ad_purple_text);
        } else {
            int marginLeft = getResources().getDimensionPixelOffset(R.dimen.postad_contact_divider_no_selected);
            param.setMargins(0, marginLeft, 0, 0);
            mContactMethodDivider.setBackgroundResource(R.color.black_alpha);

        }
        mContactMethodDivider.setLayoutParams(param);
    }

    /**
     * Draw the photos from the current posting ad.
     */
    private void drawPhotos() {
        // Rebuilds the whole strip from the model on every call. It auto-saves first unless the UI
        // is being filled or a published ad is being edited. A null image list leaves the strip
        // untouched.
        List<AdPicture> photos = mCurrentPostingAd.getAdImages();

        if (!fillingUI && !isEditingAd) {
            autoSaveCompletedFields();
        }

        // An empty list resets the strip and shows the photo requirement message. The first photo
        // fades that message out.
        if (photos != null) {
            if (photos.size() == 0) {
                pictureStrip.removeAllPhotos();
                pictureStrip.setMaxPictures(NetworkConfig.getInstance().POST_AD_MAXIMUM_PICTURES);
                txtPhotoRequirementMessage.setVisibility(View.VISIBLE);
            }
            if ((photos.size() >= 1) && (txtPhotoRequirementMessage.getVisibility() == View.VISIBLE)) {
                AnimationGenericUtils animation = new AnimationGenericUtils();
                animation.fadeOutAnimation(txtPhotoRequirementMessage, getActivity());
            }
            // At exactly two photos, the hold-to-reorder hint is shown for 10000 ms. Two is also
            // the minimum onLongClick requires before it starts a drag.
            if (photos.size() == 2) {
                AnimationGenericUtils animation = new AnimationGenericUtils();
                animation.transitionFadeInFadeOut(mTxtHoldToReorder, 10000, getActivity());
            }
            // Placeholders and earlier thumbs are dropped here, so the strip always mirrors the
            // model's current list.
            pictureStrip.removeAllViews();
            int count = Math.min(photos.size(), NetworkConfig.getInstance().POST_AD_MAXIMUM_PICTURES);
            for (int i = 0; i < count; i++) {

                AdThumb adThumb = createNewAdThumb(photos.get(i));
                pictureStrip.addPictureView(adThumb);
                adThumb.setOnClickListener(this);

                AdPicture pic = photos.get(i);
                String url = pic.getUrlForRel(NetworkConfig.getInstance().AD_LIST_PICTURE_REL);
                // The list-size picture URL is used by default. When editing a published ad, the
                // normal-size URL replaces it if one exists.
                if (mCurrentPostingAd.isEditAd()) {
                    // When editing an ad, prefer the normal size picture url
                    // if there is one.
                    if (pic.getUrlForRel(NetworkConfig.getInstance().NORMAL) != null) {
                        url = pic.getUrlForRel(NetworkConfig.getInstance().NORMAL);
                    }
                }
                if (pic.isClean() && url != null) {
                    Picasso.with(getActivity()).
                            load(url).
                            config(Bitmap.Config.RGB_565).
                            fit().
                            centerCrop().
                            into(adThumb.getImage());
                } else {
                    Picasso.with(getActivity()).
                            load("file://" + pic.getPath()).
                            config(Bitmap.Config.RGB_565).
                            fit().
                            centerCrop().
                            into(adThumb.getImage());
                }
            }

            List<AdVideo> videos = mCurrentPostingAd.getAdVideos();
            // Video thumbs are drawn only when editing a published ad, and capped at the video
            // limit. Remote videos load their path as a URL. Local ones get a mini thumbnail built
            // by ThumbnailUtils.
            if ((videos != null) && (mCurrentPostingAd.isEditAd())) {
                count = Math.min(videos.size(), NetworkConfig.getInstance().POST_AD_MAXIMUM_VIDEOS);
                for (int i = 0; i < count; i++) {

                    AdVideo video = videos.get(i);
                    AdThumb adThumb = createNewVideoAdThumb(video);
                    pictureStrip.addVideoView(adThumb);
                    adThumb.setOnClickListener(this);

                    String url = video.getPath();

                    if (!video.isLocal() && url != null) {
                        Picasso.with(getActivity()).
                                load(url).
                                config(Bitmap.Config.RGB_565).
                                fit().
                                centerCrop().
                                into(adThumb.getImage());
                    } else {
                        BitmapDrawable videoBitmap = new BitmapDrawable(getResources(), ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
                        adThumb.setImage(videoBitmap);
                    }


                }
            }
        }
    }

    /**
     * Only picture models get long-click and drag-and-drop. Placeholders with a null model and
     * videos do not.
     */
    private AdThumb createNewAdThumb(AdAttachment model) {
        AdThumb adThumb = new AdThumb(getActivity());
        adThumb.setModel(model);

        if (model instanceof AdPicture) {
            setupDragAndDrop(adThumb);
        }
        return adThumb;
    }

    private AdThumb createNewVideoAdThumb(AdVideo model) {
        // Local videos take their duration from the file through getVideoDuration. Remote ones
        // take it from their video info. The label stays empty when the path is empty or no info
        // exists.
        String videoDuration = "";
        if (!TextUtils.isEmpty(model.getPath())) {
            if (model.isLocal()) {
                videoDuration = getVideoDuration(Uri.parse(model.getPath()));
            } else if (model.getVideoInfo() != null) {
                videoDuration = model.getVideoInfo().getDuration();
            }
        }
        AdThumb adThumb = new AdThumb(getActivity(), videoDuration);
        adThumb.setModel(model);
        return adThumb;
    }

    /**
     * Maneja el listener cuando se clickea un draft de la lista para cargarlo.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An enabled Save draft button means unsaved changes, so the user is asked first. stayHere
        // is true, so the dialog saves or restores and then loads the tapped draft, and the
        // Runnable is not used. Otherwise the draft loads straight away.
        if (mBtnSaveDraft.isEnabled() && parent.getItemAtPosition(position) != null) {
            showAlertDialogSaveDraft(true, position, new Runnable() {
                @Override
                public void run() {
                    AppHelper.screenManager.backFromPostAdScreen(getActivity());
                    discardPostingAd();
                }
            });
        } else {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.DRAFT_AD_RESUME, "", 1);
            selectDraft(position);
        }
    }

    private void selectDraft(int position) {
        // Negative positions are ignored. The draft is loaded through cloneFromParcelable and
        // registered with the controller. Its location text is set without a repaint because
        // fillUserInterface follows. The changed flag is reset only after filling, so a freshly
        // loaded draft does not count as dirty.
        if (position >= 0) {
            mCurrentPostingAd = savedDraftListAdapter.getItem(position).cloneFromParcelable();
            AppHelper.postAdController.setPostAdData(mCurrentPostingAd);
            if ((mCurrentPostingAd.getLocationLatitude() != null) && (mCurrentPostingAd.getLocationLongitude() != null)) {
                updateLocationText(
                        Double.parseDouble(mCurrentPostingAd.getLocationLatitude()),
                        Double.parseDouble(mCurrentPostingAd.getLocationLongitude()),
                        mCurrentPostingAd.getmLocationName(),
                        false);
            }
            savedDraftListAdapter.setSelectedIndex(position);
            fillUserInterface();
            mCurrentPostingAd.setChanged(false);
            updateDraftButtonsState();
            validateField(null);
            scrollView.fullScroll(View.FOCUS_UP);

        }
    }

    @Override
    public void onClick(View v) {
        // Clearing focus makes the focused field lose focus, which sets its auto-save flag and
        // auto-saves before the clicked action runs.
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
        if (getActivity().getCurrentFocus() != null) {
            getActivity().getCurrentFocus().clearFocus();
        }
        int btn_id = v.getId();
        // The attachment flow ends here with a return. Which kind is offered depends on the tapped
        // button's id.
        if (btn_id == R.id.addPhoto || btn_id == R.id.addVideo) {
            if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
                autoSaveCompletedFields();
            }
            showAttachmentSelectDialog(v.getId() == R.id.addPhoto ? ThumbType.PICTURE : ThumbType.VIDEO);
            return;
        }
        //Guardar Ad en el dispositivo para seguir mas tarde
        else if (btn_id == R.id.post_ad_button_save_draft) {
            saveDraftExplicitly(true);
        }
        //Eliminamos el draft
        else if (btn_id == R.id.post_ad_button_delete_draft) {
            showAlertDialogDeleteDraft();
        }
        //Verificar si el ad se puede postear
        else if (btn_id == R.id.post_ad_button_post) {
            // Analytics differ for editing versus posting. Then three outcomes: an unchanged edit
            // gets a toast, a valid ad goes on to the login check, and an invalid ad gets
            // displayErrors.
            if (mCurrentPostingAd.isEditAd()) {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.EDIT_AD_DETAILS,
                        AnalyticsTracker.EventAction.EDIT_AD_ATTEMPT, "", 1);
            } else {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                        AnalyticsTracker.EventAction.POST_AD_ATTEMPT, "", 1);
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                        AnalyticsTracker.EventAction.POST_AD_BEGIN, "", 1);
            }
            // User is editing and didn't change anything
            if (mCurrentPostingAd.isEditAd() && !mCurrentPostingAd.isChanged()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.post_ad_edit_no_changes_made), Toast.LENGTH_LONG).show();
            } else if (validateField(null)) {
                // Neither login type is active, so a dialog offers the login screen, with this
                // class as the return target. Both buttons record analytics. Only a logged-in user
                // reaches postAd from here.
                if ((!AppHelper.userController.isLoggedIn()) && (!AppHelper.userController.isLoggedInFacebook())) {
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN,
                            AnalyticsTracker.EventAction.LOGIN_ATTEMPT,
                            AnalyticsTracker.Forced.FORCED_LOGIN_TO_POST.getValue(), 1);
                    AppHelper.dialogManager.showDialog(getActivity(), "",
                            getString(R.string.post_ads_user_must_login),
                            getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.POST_AD_DETAILS);
                                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN,
                                            AnalyticsTracker.EventAction.LOGIN_BEGIN, AnalyticsTracker.Forced.FORCED_BEGIN_FROM_POST_AD.getValue(), 1);
                                    AppHelper.screenManager.showLoginScreen(getActivity(), PostAdMainFragment.class);
                                }
                            },
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.POST_AD_DETAILS);
                                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN,
                                            AnalyticsTracker.EventAction.LOGIN_CANCEL,
                                            AnalyticsTracker.Forced.FORCED_CANCEL_FROM_POST_AD.getValue(), 1);
                                }
                            }, false);
                } else {
                    // Submit ad to server
                    postAd();
                }
            } else {
                displayErrors();
            }
        }
        // Mostrar el metodo de contacto
        else if (btn_id == R.id.post_ad_layout_contact_method) {
            if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
                autoSaveCompletedFields();
            }
            AppHelper.screenManager.showContactMethodScreen(getActivity());
            AppHelper.screenManager.hideSoftKeyboard(getActivity());
        }
        //Mostrar la localizar del post
        else if (btn_id == R.id.post_ad_text_location) {
            if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
                autoSaveCompletedFields();
            }
            AppHelper.screenManager.showPostAdLocationScreen(getActivity(), mLatitude, mLongitude, currentLocation);
        } else // We're clicking on one of the photos:
        {
            // Any view not matched above is assumed to be a picture-strip thumb. Its model is
            // remembered for the editor's result, then the picture or video action dialog opens.
            AdThumb adThumb = (AdThumb) v;
            picUnderEditionPath = adThumb.getModel();
            showSelectActionDialog(adThumb.getModel());
        }
    }

    /**
     * Hace un displayError de todos los campos que no estan validos.
     */
    private void displayErrors() {
        // Turning mDisplayErrors on makes later edits re-validate, and resetting hasScrolled makes
        // the first failing check below the scroll target. Sections are checked in this order:
        // multimedia, category, attributes, title, description, price, location.
        mDisplayErrors = true;
        hasScrolled = false;
        setHeaderStateBar(HeaderState.NO_VALID);
        if (!mCurrentPostingAd.isValidMultimedia()) {
            pictureStrip.setIncomplete();
            scrollTo(pictureStrip);
        }
        if (!mEtCategory.isValid()) {
            mEtCategory.setIncomplete();
            scrollTo(mEtCategory);
        }

        if (!mEtCategoryAttributes.isValid()) {
            scrollTo(mEtCategoryAttributes);
        }

        if (!mEtTitle.isValid()) {
            mEtTitle.setIncomplete();
            scrollTo(mEtTitle);
        }
        // Description is checked by whether the model's text is empty, not by the widget's
        // validity, so a short but non-empty description is not marked here.
        if (StringUtils.isEmpty(mCurrentPostingAd.getDescription())) {
            mEtDescription.setIncomplete();
            scrollTo(mEtDescription);
        }

        if (!mEtPrice.isValid()) {
            mEtPrice.setIncomplete();
            scrollTo(mEtPrice);
        }


        if (!mCurrentPostingAd.isValidLocation()) {
            mNotLocationAlert.setVisibility(View.VISIBLE);
            scrollTo(mLocationLayout);
        }


    }

    /**
     * Hace un scroll automatico para que se ubique en un lugar donde se ve la vista.
     *
     * @param view Vista donde se quiere escrolear.
     */
    private void scrollTo(View view) {
        // Text fields are brought into view by requesting focus. Other views are scrolled to their
        // top offset. Only the first call after a reset has any effect.
        if (!hasScrolled) {
            if (view == mEtPrice || view == mEtTitle || view == mEtDescription) {
                view.requestFocus();
            } else {
                scrollView.scrollTo(0, view.getTop());
            }
            hasScrolled = true;
        }
    }

    /**
     * Guarda en el dispositivo el aviso, con la opcion de limpiar la vista.
     *
     * @param clearUI si tengo que limpiar o no los campos.
     */
    private void saveDraftExplicitly(boolean clearUI) {
        // Saving is refused only when the draft limit is reached and the controller's data is not
        // dirty. So changes to an existing draft can still be saved at the limit.
        if (AppHelper.postAdController.hasReachedDraftLimit() && !AppHelper.postAdController.postAdDataDirty()) {
            //Si el draft esta lleno ya no se puede guardar.
            if (AppHelper.postAdController.hasReachedDraftLimit()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.post_ads_save_draft_header_warning),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // A new draft is stored with setPostAdDraft after the raw location name is re-applied.
            // An existing draft being edited is updated in place through saveDraft.
            if (!AppHelper.postAdController.isEditingDraft()) {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                        AnalyticsTracker.EventAction.DRAFT_AD_SAVE, "", 1);
                if (currentLocation != null) {
                    mCurrentPostingAd.setmLocationName(currentLocation);
                }
                // Guardamos en local
                AppHelper.postAdController.setPostAdDraft(mCurrentPostingAd, getActivity());
                if (savedDraftListAdapter != null) {
                    savedDraftListAdapter.notifyDataSetChanged();
                    showSavedDraftCounterIndicator();
                }
            } else {
                AppHelper.postAdController.saveDraft();
            }
            //Seteo el changed en false ya que esta en el estado inicial.
            mCurrentPostingAd.setChanged(false);
            // With clearUI, the auto-saved copy is dropped and a fresh empty ad replaces the
            // model. selectDraft's caller passes false, so the current model stays until the next
            // draft is loaded.
            if (clearUI) {
                discardAutoSavedAd();
                newPostAdData();
                validateField(null);
            }
            updateDraftButtonsState();
            populateSavedDraftList();
            if (AppHelper.postAdController.hasReachedDraftLimit()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.post_ads_save_draft_warning),
                        Toast.LENGTH_LONG).show();

            } else {
                headerTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Guarda automaticamente el draft de este momento.
     * No se va a guardar si no se logeo el usuario.
     */
    private void autoSaveDraft() {
        // && binds tighter than ||, so a Facebook login alone is enough, while the other login
        // also requires not editing a published ad. The model is pushed to the controller before
        // the controller auto-saves.
        if (AppHelper.userController.isLoggedInFacebook() || AppHelper.userController.isLoggedIn() && !isEditingAd) {
            AppHelper.postAdController.setPostAdData(mCurrentPostingAd);
            AppHelper.postAdController.autoSaveDraft();
        }
    }


    /**
     * Creates a new ad, clearly this call will override the current Ad currently being written so user should be agreed first!
     */
    private void newPostAdData() {
        // The fresh model is registered with the controller, errors are turned off and the strip
        // is reset before filling and validating. The default location goes through
        // updateLocation, which marks the model changed. So changed is reset last, leaving a new
        // ad clean.
        mCurrentPostingAd = new PostAdData();
        AppHelper.postAdController.setPostAdData(mCurrentPostingAd);
        mDisplayErrors = false;
        headerTitle.setVisibility(View.GONE);
        pictureStrip.setDefault();
        fillUserInterface();
        validateField(null);


        // Set default location
        // And if we've got one for the user
        CustomLocation defaultLocation = AppHelper.locationController.getUserDefaultPostLocation();
        if (defaultLocation != null) {
            updateLocation(defaultLocation);
        }
        mCurrentPostingAd.setChanged(false);
    }

    /**
     * Cargamos la lista con los draft para explorarlos.
     */
    private void populateSavedDraftList() {
        // The controller is asked for the saved list according to whether a draft is being edited.
        // The adapter is created once and later only receives new data.
        List<PostAdData> mPostListItems =
                AppHelper.postAdController
                        .getPostAdSavedList(AppHelper.postAdController.isEditingDraft());

        if (savedDraftListAdapter == null) {
            savedDraftListAdapter = new ItemSavedPostAdListAdapter(getActivity(), mPostListItems);
        } else {
            savedDraftListAdapter.setPostAdDataList(mPostListItems);
        }
        mListSavedItems.setAdapter(savedDraftListAdapter);
        savedDraftListAdapter.notifyDataSetChanged();
        showSavedDraftCounterIndicator();
    }

    public void showSavedDraftCounterIndicator() {
        // The counter shows the list size against PostAdController.MAX_DRAFT_ALLOWED. It is hidden
        // when the list is empty.
        if (mListSavedItems.getCount() > 0) {
            String draftCount = getActivity().getString(R.string.post_ad_saved_drafts_count, mListSavedItems.getCount(), PostAdController.MAX_DRAFT_ALLOWED);
            mTxtSavedDraftCounterContainer.setVisibility(View.VISIBLE);
            mTxtItemSavedDraftCount.setText(draftCount);
        } else {
            mTxtSavedDraftCounterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Set the selected category and category attributes in the right position
     */
    private void setCurrentCategory() {
        // Selected attribute values are joined with " / ". For example, ["Red", "Large"] becomes
        // "Red / Large". A null attribute set clears the field.
        if (mCurrentPostingAd.getAttributes() != null) {
            mEtCategoryAttributes.setText(StringUtils.join(mCurrentPostingAd.getAttributes().getSelectedValues().toArray(), " / "));
        } else {
            mEtCategoryAttributes.setText(null);
        }

        if (mCurrentPostingAd.getCatId() == null) {
            mEtCategory.setText(null);
        } else if (mCurrentPostingAd.getCatId() != null && mCurrentPostingAd.getCategoryName() != null) {
            String categoryName = mCurrentPostingAd.getCategoryName();
            String categoryId = mCurrentPostingAd.getCatId();
            // The group name is the name of the category's super category. When that is null, the
            // parent category name of the chosen category is used instead.
            String groupName = AppHelper.categoriesController.findCategoryById(
                    AppHelper.categoriesController.getSuperCategory(categoryId)).getCategoryName();
            if (!categoryName.trim().isEmpty() && !categoryId.trim().isEmpty()) {
                if (groupName == null) {//Caso hijo que posee su propio hijo(Como por ejemplo "Electronics & computers->Cellphones")
                    Category parent = AppHelper.categoriesController.findCategoryById(categoryId);
                    groupName = parent.getParentCategoryName();
                }
                mEtCategory.setText(String.format(getString(R.string.post_ad_categories_in),
                        WordUtils.capitalize(categoryName), groupName));
                mEtCategory.setValid();
                // The category field is locked while editing a published ad.
                mEtCategory.setEnabled(mCurrentPostingAd.isEditAd() ? false : true);
            }
        } else if (mCurrentPostingAd.getCategoryName() != null && mCurrentPostingAd.getCatId() != null) {
            String categoryName = mCurrentPostingAd.getCategoryName();
            String categoryId = mCurrentPostingAd.getCatId();
            if (!categoryName.trim().isEmpty() && !categoryId.trim().isEmpty() && mCurrentPostingAd != null) {
                mCurrentPostingAd.setCategoryId(categoryId);
                mCurrentPostingAd.setCategoryName(categoryName);
                mEtCategory.setText(categoryName);
                mEtCategory.setValid();
            }
        }
    }

    /**
     * Shows a dialog that let's the user select edit, delete and view for a selected ad picture
     *
     * @param attachmentParam The attachment model
     */
    private void showSelectActionDialog(final AdAttachment attachmentParam) {
        // For pictures, Edit opens an external editor when a local URI exists. Otherwise it
        // downloads the "extraLarge" rendition into target, which launches the editor once loaded.
        // Delete removes the matching thumb's picture from the model, redraws, and marks the model
        // changed.
        if (attachmentParam instanceof AdPicture) {
            AppHelper.dialogManager.showDialog(getActivity(),
                    getActivity().getString(R.string.photo_action_title),
                    getActivity().getString(R.string.choose_edit_action_message),
                    getActivity().getString(R.string.action_edit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // If no app can handle the edit chooser, the exception is caught and a
                            // "not available" toast is shown.
                            if (attachmentParam.getUri() != null) {

                                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                                editIntent.setDataAndType(attachmentParam.getUri(), "image/*");
                                editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivityForResult(Intent.createChooser(editIntent, null), EditPhotoRequestCode);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), getString(R.string.image_not_available_error), Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                progress.show();
                                String url = attachmentParam.getUrlForRel("extraLarge");
                                Picasso.with(getActivity()).
                                        load(url).
                                        config(Bitmap.Config.RGB_565).
                                        into(target);
                            }
                        }
                    },
                    getActivity().getString(R.string.action_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Iterate through the whole pictureStrip looking for the picture thumb
                            for (int i = 0; i <= pictureStrip.getPictureCount(); i++) {
                                // Thumbs are matched by equals on their model. Only the first
                                // match is removed, then the handler returns.
                                AdThumb thumb = pictureStrip.getPictureAt(i);
                                if (thumb != null && thumb.getModel() != null && thumb.getModel().equals(attachmentParam)) {
                                    removeImageFromAd((AdPicture) thumb.getModel());
                                    drawPhotos();
                                    if (!fillingUI) {
                                        mCurrentPostingAd.setChanged(true);
                                        if (mDisplayErrors) {
                                            if (!validateField(null)) {
                                                displayErrors();
                                            }
                                        }
                                        updateDraftButtonsState();
                                    }
                                    return;
                                }
                            }
                        }
                    },
                    true);
        } else if (attachmentParam instanceof AdVideo) {
            AppHelper.dialogManager.showDialog(getActivity(),
                    getActivity().getString(R.string.video_action_title),
                    getActivity().getString(R.string.choose_edit_action_message),
                    getActivity().getString(R.string.action_watch),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // An empty or null URI means the video cannot play yet, so a toast is
                            // shown instead.
                            Uri videoUri = attachmentParam.getUri();
                            if (videoUri != null && !videoUri.toString().equals("")) {
                                Intent intent;
                                if (Utils.isMediaDocument(videoUri)) {
                                    String videoId = videoUri.getPath().split(":")[1];
                                    videoUri = Uri.parse("content://media/external/video/media/" + videoId);
                                    AppHelper.screenManager.showVideoScreen(getActivity(), videoUri);
                                } else if (videoUri.getScheme() == null) {
                                    videoUri = Uri.parse("file://".concat(videoUri.toString()));
                                    AppHelper.screenManager.showVideoScreen(getActivity(), videoUri);
                                } else {
                                    // Any other scheme is treated as a hosted video and opened in
                                    // a dedicated activity, identified by the AdVideo id.
                                    intent = new Intent(getActivity(), BrightcoveActivity.class);
                                    intent.putExtra("EXTRA_VIDEO_ID", ((AdVideo) attachmentParam).getId());
                                    getActivity().startActivity(intent);
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.video_is_still_not_available, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    getActivity().getString(R.string.action_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Videos are matched by URI path rather than by model equality. The
                            // loop stops at the first match.
                            for (int i = 0; i < pictureStrip.getVideoCount(); i++) {
                                AdThumb thumb = pictureStrip.getVideoAt(i);
                                if (thumb.getModel().getUri() != null && attachmentParam.getUri() != null && thumb.getModel().getUri().getPath().equals(attachmentParam.getUri().getPath())) {
                                    removeVideoFromAd((AdVideo) thumb.getModel());
                                    drawPhotos();
                                    if (!fillingUI) {
                                        mCurrentPostingAd.setChanged(true);
                                        validateField(null);
                                        updateDraftButtonsState();
                                    }
                                    break;
                                }

                            }
                        }
                    },
                    true);
        }
    }

    /**
     * Shows a dialog that lets the user choose a method to attach a picture to the ad
     */
    private void showAttachmentSelectDialog(final ThumbType type) {
        // If there's a dialog show up a double tap must not trigger another one
        if (addAttachmentInProgress)
            return;

        // Mark an attachment as in progress
        addAttachmentInProgress = true;

        // Return if there's no camera and attach picture from gallery
        if (!hasCamera()) {
            // With no camera, the gallery opens directly. The in-progress flag stays set until
            // onActivityResult clears it.
            startGallery(type);
            return;
        }

        // Cancelling the dialog is the only path in this method that clears the in-progress flag
        // without an activity result. It also records cancel analytics and a failed transaction
        // for the attachment kind.
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

                addAttachmentInProgress = false;

                // Breadcrumb
                Crittercism.leaveBreadcrumb("User tapped cancel button");

                if (type.equals(ThumbType.PICTURE)) {
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                            AnalyticsTracker.EventAction.ADD_IMAGE_CANCEL, "", 1);
                    Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.IMAGE_POST_AD.getValue());
                } else {
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                            AnalyticsTracker.EventAction.ADD_VIDEO_CANCEL, "", 1);
                    Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.VIDEO_POST_AD.getValue());
                }

            }
        };

        String title;
        String[] items;

        // The option list always has two entries. Index 0 starts the gallery and any other index
        // starts the camera.
        if (type.equals(ThumbType.PICTURE)) {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                    AnalyticsTracker.EventAction.ADD_IMAGE_BEGIN, "", 1);
            title = getResources().getString(R.string.post_ad_menu_add_image);
            items = new String[]{
                    getString(R.string.message_option_dialog_take_image),
                    getString(R.string.message_option_dialog_take_image_from_camera)
            };
        } else {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                    AnalyticsTracker.EventAction.ADD_VIDEO_BEGIN, "", 1);
            title = getResources().getString(R.string.post_ad_menu_add_video);
            items = new String[]{
                    getString(R.string.message_option_dialog_take_video),
                    getString(R.string.message_option_dialog_take_video_from_camera)
            };
        }

        // Dialog listener
        class OnDialogClickListener implements DialogInterface.OnClickListener {
            /**
             * Holds the attachment kind for the chosen option.
             */
            private ThumbType type;

            public OnDialogClickListener(ThumbType type) {
                this.type = type;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    startGallery(type);
                } else {
                    startCamera(type);
                }
                dialog.dismiss();
            }
        }

        // Draw dialog options
        AppHelper.dialogManager.showOptionDialog(
                getActivity(),
                title,
                items,
                new OnDialogClickListener(type),
                onCancelListener,
                null, null);
    }

    /**
     * This method checks if the devices has a camera or not, it result is cached
     * for better performance.
     *
     * @return true if this device has camera
     */
    public boolean hasCamera() {
        // Caching avoids repeated device checks. -1 means not yet checked. Afterwards, 1 means
        // true and 0 means false.
        if (cachedCameraDetection != -1) {
            return cachedCameraDetection == 1;
        } else {
            boolean hasCamera = com.ebay.flookcore.app.utils.Utils.hasCamera(getActivity());
            if (hasCamera) {
                cachedCameraDetection = 1;
            } else {
                cachedCameraDetection = 0;
            }
            return hasCamera;
        }
    }

    /**
     * Start camera
     */
    private void startCamera(ThumbType type) {
        // The capture is written to public external storage, so nothing starts unless external
        // storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.error(TAG, "SD card not mounted");
            showWarning(R.string.Photos, R.string.NoSDCardError);
        } else {
            String action;
            int requestCode;
            String filenamePrefix;
            String fileExtension;
            File destination;
            // Each kind sets its capture action, request code, file prefix and extension, and
            // public folder. Pictures get IMG_ and jpg in Pictures. Videos get VID_ and mp4 in
            // Movies.
            if (type.equals(ThumbType.PICTURE)) {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                        AnalyticsTracker.EventAction.ADD_IMAGE_BEGIN, "camera", 1);
                action = MediaStore.ACTION_IMAGE_CAPTURE;
                requestCode = ImageCaptureRequestCode;
                filenamePrefix = "IMG_";
                fileExtension = "jpg";
                destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                action = MediaStore.ACTION_VIDEO_CAPTURE;
                requestCode = VideoCaptureRequestCode;
                filenamePrefix = "VID_";
                fileExtension = "mp4";
                destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            }

            // If the file cannot be created, nothing is launched and no message is shown.
            File externalFile = Utils.createExternalDirectoryFile(destination, filenamePrefix, fileExtension);

            if (externalFile != null) {
                // Stored in captureUri because the capture result returns no data URI of its own.
                captureUri = Uri.fromFile(externalFile);
                Intent intent = new Intent(action);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                if (!type.equals(ThumbType.PICTURE)) {
                    // The 60000 ms limit becomes 60 seconds, the unit this extra expects.
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) TimeUnit.MILLISECONDS.toSeconds(MAX_VIDEO_DURATION_MILLIS));
                }
                if (intent != null) {
                    startActivityForResult(intent, requestCode);
                } else {
                    Logger.error(TAG, "unable to start intent ACTION_IMAGE_CAPTURE");
                    Toast.makeText(getActivity(), getString(R.string.NoCamera),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void showWarning(int title, int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Start gallery
     */
    private void startGallery(ThumbType type) {
        try {
            // ACTION_GET_CONTENT is used with an image or video MIME type. On API 18 and above
            // multi-select is requested, and the selection comes back as ClipData, which
            // onActivityResult handles.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            int attachmentType;
            if (type.equals(ThumbType.PICTURE)) {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                        AnalyticsTracker.EventAction.ADD_IMAGE_BEGIN, "library", 1);
                intent.setType("image/*");
                if (Build.VERSION.SDK_INT >= 18) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                attachmentType = ImageRequestCode;
            } else {
                intent.setType("video/*");
                attachmentType = VideoRequestCode;
            }
            if (Build.VERSION.SDK_INT >= 18) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // The request code tells onActivityResult which kind of attachment was picked.
            startActivityForResult(intent, attachmentType);
        } catch (ActivityNotFoundException e) {
            showWarning(R.string.Error, R.string.NoGalleryApp);
        }
    }

    @Override
    public void onClick(String dialogName, int which, Bundle callbackObject) {
        // Removes the image at viewId from the model for the dialog named "showRemovePhotoDialog",
        // then redraws the strip.
        if (dialogName.equals("showRemovePhotoDialog")) {
            mCurrentPostingAd.getAdImages().remove(viewId);
            drawPhotos();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {

        // Gallery results use ClipData when present, otherwise the single data URI. Camera results
        // use captureUri. Editor results replace the picture under edition. Every branch except
        // default clears the attachment guard, and draft buttons are refreshed last.
        switch (requestCode) {
            case ImageRequestCode:
            case VideoRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                            AnalyticsTracker.EventAction.ADD_IMAGE_ATTEMPT, "", 1);
                    if (dataIntent != null) {
                        Uri selectedItem = dataIntent.getData();
                        // On API 16 and above, a selection in ClipData is processed instead of the
                        // data URI.
                        if (Build.VERSION.SDK_INT >= 16 && dataIntent.getClipData() != null) {

                            // -1 tells processSelectedAttachment to append rather than replace.
                            processSelectedAttachments(dataIntent, requestCode, -1);
                        } else {
                            processSelectedAttachment(selectedItem, requestCode, -1);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (requestCode == ImageRequestCode) {
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                                AnalyticsTracker.EventAction.ADD_IMAGE_CANCEL, "", 1);
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                                AnalyticsTracker.EventAction.ADD_VIDEO_CANCEL, "", 1);
                    }
                }

                // The strip is redrawn even on cancel, so it always reflects the model.
                drawPhotos();
                addAttachmentInProgress = false;

                break;
            case VideoCaptureRequestCode:
            case ImageCaptureRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                            AnalyticsTracker.EventAction.ADD_VIDEO_ATTEMPT, "", 1);
                    // Camera apps write to EXTRA_OUTPUT, so the saved captureUri is used instead
                    // of dataIntent.
                    processSelectedAttachment(captureUri, requestCode, -1);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (requestCode == ImageCaptureRequestCode) /*images*/ {
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                                AnalyticsTracker.EventAction.ADD_IMAGE_CANCEL, "", 1);
                    } else /* videos */ {
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                                AnalyticsTracker.EventAction.ADD_VIDEO_CANCEL, "", 1);
                    }
                }
                drawPhotos();
                addAttachmentInProgress = false;
                break;
            case EditPhotoRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (dataIntent != null) {

                        int picIndex = -1;

                        // Finds the list index of the picture being edited by object identity. It
                        // stays -1 when nothing matches, and then replaceImageInAdd ignores the
                        // result.
                        if (picUnderEditionPath != null) {
                            for (AdPicture pic : mCurrentPostingAd.getAdImages()) {
                                if (pic == picUnderEditionPath) {
                                    picIndex = mCurrentPostingAd.getAdImages().indexOf(pic);
                                    break;
                                }
                            }
                        }

                        Uri selectedItem = dataIntent.getData();
                        if (Build.VERSION.SDK_INT >= 16 && dataIntent.getClipData() != null)
                            processSelectedAttachments(dataIntent, requestCode, picIndex);
                        else
                            processSelectedAttachment(selectedItem, requestCode, picIndex);

                        drawPhotos();
                    }
                }
                // Cleared whether or not the edit succeeded.
                addAttachmentInProgress = false;
                break;
            default:
                break;
        }

        updateDraftButtonsState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // After inflating the menu, the message counter in it is updated through
        // setCounterMessageUI.
        inflater.inflate(R.menu.menu_post_ad, menu);
        super.onCreateOptionsMenu(menu, inflater);
        setCounterMessageUI(menu);
    }


    protected void addImageToAd(String path, Uri uri) {
        // Pictures beyond the limit are dropped without any message. Validation re-runs only when
        // errors are already on screen.
        if (mCurrentPostingAd.getAdImages().size() < NetworkConfig.getInstance().POST_AD_MAXIMUM_PICTURES) {
            mCurrentPostingAd.getAdImages().add(new AdPicture(path, uri));
            if (mDisplayErrors) {
                if (!validateField(null)) {
                    displayErrors();
                }
            }
        }
    }

    protected void replaceImageInAdd(String path, Uri uri, int picIndex) {
        // A negative index, meaning the edited picture was not found, leaves the list unchanged.
        if (picIndex >= 0) {
            mCurrentPostingAd.getAdImages().set(picIndex, new AdPicture(path, uri));
            validateField(null);
        }
    }

    protected void removeImageFromAd(AdPicture image) {
        mCurrentPostingAd.getAdImages().remove(image);
    }

    /**
     * Add a new video to the current ad.
     *
     * @param path The new video path
     */
    protected void addVideoToAd(String path) {
        // Videos beyond the limit are dropped without any message.
        if (mCurrentPostingAd.getAdVideos().size() < NetworkConfig.getInstance().POST_AD_MAXIMUM_VIDEOS) {
            mCurrentPostingAd.getAdVideos().add(new AdVideo(path));
            validateField(null);
            mCurrentPostingAd.setChanged(true);
        }
    }

    /**
     * Removes a video from the current ad
     *
     * @param video The video to be removed
     */
    protected void removeVideoFromAd(AdVideo video) {
        mCurrentPostingAd.getAdVideos().remove(video);
        mCurrentPostingAd.setChanged(true);
    }

    /**
     * Adds the selected picture or video to the current ad, downloading it first if it is not local.
     *
     * @param selectedData
     * @param requestCode
     */
    protected void processSelectedAttachment(Uri selectedData, int requestCode, int picIndex) {

        // Picks the attachment kind from requestCode. HTTP URIs, and local URIs whose path cannot
        // be resolved, are downloaded asynchronously and added later by onMessageSuccess. Only a
        // resolved local path is added right here. A resolved path of null shows a warning and
        // returns before the model is marked changed.
        String attachmentPath = null;

        ThumbType thumbType;

        if (requestCode == EditPhotoRequestCode || requestCode == ImageRequestCode || requestCode == ImageCaptureRequestCode) {
            thumbType = ThumbType.PICTURE;
        } else {
            thumbType = ThumbType.VIDEO;
        }

        if (selectedData != null) {
            // We want to download the file from the HTTP Uri
            if (Utils.isHttpUri(selectedData)) {
                // The download target is created in the drafts directory with a "remote_" prefix
                // and the URI's own extension.
                File file = Utils.createExternalDirectoryFile(
                        getString(R.string.drafts_directory),
                        "remote_",
                        Utils.fileExtension(selectedData, getActivity()),
                        getActivity());
                new DownloadFileRequest(selectedData, file, thumbType).sendMessage(this);
            } else {
                try {
                    // Resolve URI
                    String path = Utils.getRealPathFromURI(getActivity(), selectedData, getString(R.string.app_name));
                    if (path == null) {
                        showWarning(R.string.Photos, R.string.FileWarningNonLocal);
                        return;
                    } else {
                        attachmentPath = path;
                    }
                } catch (Exception e) { // The path couldn't be resolved, so we download the file
                    // Resolution threw, so the file is fetched instead, just like an HTTP URI.
                    new DownloadFileRequest(selectedData,
                            Utils.createExternalDirectoryFile(
                                    getString(R.string.drafts_directory),
                                    "remote_",
                                    Utils.fileExtension(selectedData,
                                            getActivity()),
                                    getActivity()),
                            thumbType).sendMessage(this);
                }
            }

            if (attachmentPath != null) {
                if (thumbType.equals(ThumbType.PICTURE)) {
                    // Add image to the current ad
                    if (picIndex == -1) {
                        // -1 means a new picture is appended. Any other index replaces the picture
                        // being edited.
                        addImageToAd(attachmentPath, selectedData);
                    } else {
                        // This is the case in which we're replacing an old or null picture
                        // by one Selected by the user
                        replaceImageInAdd(attachmentPath, selectedData, picIndex);
                    }
                } else {
                    // MediaPlayer reads the duration. If no player could be created, duration is 0
                    // and the extension stays empty.
                    MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(attachmentPath));
                    int duration = mp != null ? mp.getDuration() : 0;
                    String extension = "";
                    // The extension is the text after the last dot. For example, "/x/clip.mp4"
                    // gives "mp4".
                    int i = attachmentPath.lastIndexOf(".");
                    if (i > 0 && mp != null) {
                        extension = attachmentPath.substring(i + 1);
                    }
                    if (mp != null) {
                        mp.release();
                    }
                    // Only mp4 files are accepted. A 75000 ms file exceeds the 60000 ms limit and
                    // shows a too-long message. A 45000 ms file is added.
                    if (!extension.equals("") && extension.equals("mp4")) {
                        if (duration > MAX_VIDEO_DURATION_MILLIS) {
                            AppHelper.dialogManager.showMessage(getActivity(), R.string.post_ad_video_should_not_be_longer_than_1_minute);
                        } else {
                            addVideoToAd(attachmentPath);
                        }
                    } else {
                        AppHelper.dialogManager.showMessage(getActivity(), R.string.post_ad_file_video_extension);
                    }
                }
            }
        }
        // Reached on every path that did not return early, even when nothing was added.
        mCurrentPostingAd.setChanged(true);
    }

    private String getVideoDuration(Uri videoUri) {
        // The player is released right after reading the duration. If it could not be created, the
        // duration stays 0 and the label becomes "0:00".
        MediaPlayer mp = MediaPlayer.create(getActivity(), videoUri);
        int duration = 0;
        if (mp != null) {
            duration = mp.getDuration();
            mp.release();
        }
        // Seconds past the whole minutes. For 75000 ms: 75 total seconds minus 60 seconds for 1
        // minute gives 15, so the label is "1:15".
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        String secondsWithFormat;
        // Seconds below 10 get a leading zero. For example, 65000 ms gives 5 seconds, shown as
        // "1:05".
        if (seconds < 10) {
            secondsWithFormat = String.format("0%d", seconds);
        } else {
            secondsWithFormat = String.valueOf(seconds);
        }
        return TimeUnit.MILLISECONDS.toMinutes(duration) + ":" + secondsWithFormat;
    }

    /**
     * Process multiple attachments. This is only available for 16 or newer SDVersions
     *
     * @param dataIntent
     * @param requestCode
     */
    @TargetApi(16)
    protected void processSelectedAttachments(Intent dataIntent, int requestCode, int picIndex) {
        // Each selected item is processed with the same picIndex. With -1, every item is appended.
        ClipData selection = dataIntent.getClipData();
        if (selection != null) {
            int count = selection.getItemCount();
            for (int i = 0; i < count; i++) {
                Uri selectedData = selection.getItemAt(i).getUri();
                processSelectedAttachment(selectedData, requestCode, picIndex);
            }
        }
    }

    protected void processSelectedCustomGalleryPhotos(List<String> data) {
        // Custom gallery paths are wrapped as file URIs and handled as gallery pictures. The guard
        // is cleared once all of them are done.
        for (String path : data) {
            Uri uri = Uri.fromFile(new File(path));
            processSelectedAttachment(uri, ImageRequestCode, -1);
        }
        addAttachmentInProgress = false;
    }


    @Override
    public boolean onLongClick(View v) {
        boolean handledHere = false;
        // Reordering needs at least two images, and the drag starts only in touch mode on an
        // AdThumb.
        if (mCurrentPostingAd.getAdImages().size() >= 2) {
            if (v.isInTouchMode() && v instanceof AdThumb) {
                // The scroll view is locked so it does not take the drag gesture. onDropCompleted
                // unlocks it.
                scrollView.setLocked(true);
                mDragController.startDrag(v, pictureStrip, v);
                handledHere = true;
            }
        }
        return handledHere;
    }


    /**
     * Prepare the view to be used by drag controller
     *
     * @param adPicView The ad picture View
     */
    private void setupDragAndDrop(AdThumb adPicView) {
        // Long Click
        adPicView.setOnLongClickListener(this);

        // Drag and Drop
        adPicView.setup(pictureStrip, mDragController);

        // Drag and Drop Target
        mDragController.addDropTarget(adPicView);
    }

    /**
     * This method is called when a Drag event concludes. In either state of success
     * or failure, the @success parameter will store any failed state. Either way
     * we enable the scroll view.
     *
     * @param success If the Drag and Drop concludes successfully
     */
    @Override
    public void onDropCompleted(boolean success) {
        // A failed drop only unlocks scrolling. A successful one rebuilds the model's image list
        // in the strip's new order and enables Save draft, unless a published ad is being edited.
        if (!success) {
            scrollView.setLocked(false);
        } else {
            // We're gonna rearrange the images in the model
            List<AdPicture> pictures = mCurrentPostingAd.getAdImages();
            // The same list object is cleared and refilled, so the model keeps its own reference.
            pictures.clear();
            int count = pictureStrip.getPictureCount();
            for (int i = 0; i < count; i++) {
                AdThumb thumb = pictureStrip.getPictureAt(i);
                pictures.add((AdPicture) thumb.getModel());
            }
            scrollView.setLocked(false);
            if ((mCurrentPostingAd != null) && (!mCurrentPostingAd.isEditAd())) {
                mBtnSaveDraft.setEnabled(true);
            }
        }
    }

    private void updateModel(View view, Editable input) {
        if (view == mEtDescription) {
            mCurrentPostingAd.setDescription(input.toString());
        } else if (view == mEtTitle) {
            mCurrentPostingAd.setTitle(input.toString());
        } else if (view == mEtPrice) {
            // The price is stored as the text returned by cleanPrice. An empty result, or one that
            // parses to zero, such as "0" or "000", is stored as null instead.
            String price = com.ebay.flookcore.app.utils.Utils.cleanPrice(input.toString());
            if (price == null || price.isEmpty()) {
                mCurrentPostingAd.setPriceValue(null);
            } else if (Long.parseLong(price) == 0) {
                mCurrentPostingAd.setPriceValue(null);
            } else {
                mCurrentPostingAd.setPriceValue(price);
            }
        }
    }

    private boolean validateField(View field) {
        // A null field validates all three text fields. Category and attributes are re-checked on
        // every call. The returned overall result comes from updateControlState.
        boolean validPost = false;

        if (field == mEtDescription || field == null) {
            // Remove any error state if it's valid
            mEtDescription.validateTenCharacters(mCurrentPostingAd.getDescription(), mHasDescLostFocus);
        }

        // Title is checked against the bounds 1 and 64. Price is checked against 1 and 11, but
        // only when price is editable. Otherwise it counts as valid.
        if (field == mEtTitle || field == null) {
            mEtTitle.validate(
                    mCurrentPostingAd.getTitle(),
                    1,
                    64,
                    getResources().getString(R.string.post_ads_invalid_title));
        }

        if (field == mEtPrice || field == null) {
            if ((mCurrentPostingAd.getCatId() == null) || (mCurrentPostingAd.isPriceTypeSupported())) {
                mEtPrice.validate(
                        mCurrentPostingAd.getPriceValue(),
                        1,
                        11,
                        getResources().getString(R.string.post_ads_invalid_price));
            } else {
                mEtPrice.setValid();
            }
        }

        // Category
        if (mCurrentPostingAd.getCatId() != null) {
            // A category id of "0" is not shown as valid. A null id shows an arrow, which is
            // highlighted while errors are displayed.
            if (!mCurrentPostingAd.getCatId().equalsIgnoreCase("0")) {
                mEtCategory.showValid();
            }
        } else {
            mEtCategory.showArrow(mDisplayErrors);
        }

        if (mCurrentPostingAd.getCatId() != null && mCurrentPostingAd.getAttributes() != null) {
            // Missing mandatory attributes set an error only if the widget is not already in
            // error, so the message is not set again on every keystroke.
            if (mCurrentPostingAd.getAttributes().getMandatoryAttributes().size() != 0
                    && !mCurrentPostingAd.getAttributes().getMandatoryAttributes().areComplete()) {
                if (!mEtCategoryAttributes.isError()) {
                    mEtCategoryAttributes.showArrow(mDisplayErrors);
                    mEtCategoryAttributes.setError(getString(R.string.error_post_ad_main_mandatory_missing));
                }
            } else {
                mEtCategoryAttributes.setValid();
            }
        } else {
            mEtCategoryAttributes.showArrow(mDisplayErrors);
        }

        // Always starts from false and becomes true only when every check in updateControlState
        // passes.
        validPost = updateControlState(validPost);
        mFirstPass = false;

        return validPost;
    }

    private boolean updateControlState(boolean validPost) {
        // Every widget must be valid, and the model must have valid multimedia and a valid
        // location. The header is hidden on success, and also whenever errors are not being
        // displayed. So the invalid banner only stays while errors are shown and something still
        // fails.
        if (mEtTitle.isValid() && mEtPrice.isValid() && mEtDescription.isValid()
                && mEtCategory.isValid() && mCurrentPostingAd.isValidMultimedia()
                && mEtCategoryAttributes.isValid() && mCurrentPostingAd.isValidLocation())

        {
            headerTitle.setVisibility(View.GONE);
            validPost = true;
        } else if (!mDisplayErrors) {
            headerTitle.setVisibility(View.GONE);
        }
        return validPost;
    }

    private void setHeaderStateBar(HeaderState state) {
        // Every state makes the bar visible. Only NO_VALID and NO_MULTIMEDIA change its colour and
        // text, and NO_MULTIMEDIA also scrolls to the top.
        headerTitle.setVisibility(View.VISIBLE);
        switch (state) {
            case NO_VALID:
                headerTitle.setBackgroundColor(getResources().getColor(R.color.post_ad_header_no_valid));
                mTxtHeaderTitle.setText(Html.fromHtml(getResources().getString(R.string.post_ad_header_not_valid_title)));
                mTxtHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.postad_header_bar_text_size));

                break;
            case NO_MULTIMEDIA:
                headerTitle.setBackgroundColor(getResources().getColor(R.color.post_ad_header_info));
                mTxtHeaderTitle.setText(Html.fromHtml(getResources().getString(R.string.post_ad_no_multimedia)));
                mTxtHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.postad_header_bar_text_size));
                scrollView.fullScroll(View.FOCUS_UP);
                break;
            default:
                break;
        }
    }

    /**
     * Starts posting or updating the current ad and resets the screen.
     */
    private void postAd() {
        // d is the same object as the model, so clearing videos below changes the model itself
        // just before it is replaced.
        PostAdData d = mCurrentPostingAd;
        // A published ad being edited is updated. A logged-in user's new ad is posted with an
        // empty video list. A guest's ad is posted with its videos kept. Only the first two begin
        // a tracked transaction.
        if (AppHelper.userController.isLoggedIn() || mCurrentPostingAd.isEditAd()) {
            if (mCurrentPostingAd.isEditAd()) {
                PostAdService.startUpdatingAd(getActivity(), d, TAG);
                // Begin tracking the edit transaction
                Crittercism.beginTransaction(AnalyticsTracker.CrittericsmTags.EDIT_AD.getValue());
            } else {
                // set video list as emptyList (video uploading is not required for post Ads
                d.setAdVideos(new ArrayList<AdVideo>());
                // Posting runs in the background service, tagged with TAG, while the screen moves
                // on below.
                PostAdService.startPostingAd(getActivity(), d, TAG);
                Crittercism.beginTransaction(AnalyticsTracker.CrittericsmTags.POST_AD.getValue());
            }
        } else {
            // Guest User Posting Ad
            PostAdService.startPostingAd(getActivity(), d, TAG);
        }
        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                AnalyticsTracker.EventAction.POST_AD_FREE_ATTEMPT, "", 1);

        //Si estaba editando el draft lo borro de la memoria
        if (AppHelper.postAdController.isEditingDraft()) {
            // A draft that was just posted is deleted. That call also resets the screen.
            deleteCurrentDraft();
        }

        if (mCurrentPostingAd.isEditAd()) {
            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.post_ad_toast_notification), "updating"), Toast.LENGTH_LONG).show();
            AppHelper.screenManager.showMyFlookScreen(getActivity());
        } else {
            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.post_ad_toast_notification), "posting"), Toast.LENGTH_LONG).show();
        }
        // Reset the whole ui
        newPostAdData();
        // The screen is reset and the auto-saved copy dropped, so the posted content does not come
        // back as a draft.
        discardAutoSavedAd();
    }


    public void showProgressDialog(int dirtyCount) {
        // The title depends on whether a published ad is being edited. The dirty count and this
        // class's name are passed through to the dialog fragment.
        String title = getString(
                mCurrentPostingAd.isEditAd() ? R.string.EditAdDialogTitle : R.string.PostAdDialogTitle);

        PostAdProgressDialogFragment dialog = PostAdProgressDialogFragment.newInstance(title, "",
                mCurrentPostingAd.isEditAd(), dirtyCount, getClass().getName());
        dialog.show(getActivity(), getFragmentManager(),
                PostAdProgressDialogFragment.class.getName());
    }

    /**
     * Message onSuccess, can be used to indicate if the ad has posted or updated
     */
    public void onMessageSuccess(Ad newAd) {
        // After success the form is reset and the auto-saved copy dropped before the posted-ad
        // screen opens.
        Apptentive.engage(getActivity(), getResources().getString(R.string.apptentive_succesfully_posted_ad));
        // Reset whole ui
        fillUserInterface();
        newPostAdData();
        discardAutoSavedAd();
        // Show the ad posted screen
        AppHelper.screenManager.showAdPostedScreen(getActivity(), newAd);
    }

    private void onMessageSuccess(GetCategoryAttributesPostRequest api) {
        // Attribute data is merged into the model. The model's own coordinates are then re-applied
        // through updateLocationText, so fillUserInterface finds a location name and does not fall
        // back to the user's default location.
        if (mCurrentPostingAd != null) {
            // Sets the attributes and fill the attributes in mCurrentPostingAd
            AppHelper.postAdController.putAttributes(api.getResult(), mCurrentPostingAd, api.getAd());

            //Seteo latitud y longitud para que no vuelvan al user default
            if ((mCurrentPostingAd.getLocationLatitude() != null) && (mCurrentPostingAd.getLocationLongitude() != null)) {
                double mLat = Double.parseDouble(mCurrentPostingAd.getLocationLatitude());
                double mLon = Double.parseDouble(mCurrentPostingAd.getLocationLongitude());
                updateLocationText(mLat, mLon, mCurrentPostingAd.getmLocationName(), true);
            }

            fillUserInterface();
            validateField(null);
            setLocationIcon();
        }
        // Hides the progress bar that onActivityCreated showed for the edit flow. This runs even
        // when the model is null.
        hideProgressBar();
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
    }

    private void dismissProgressDialog() {
        // Try to remove any dialog fragment currently executing
        DialogFragment dialog = (DialogFragment) getFragmentManager()
                .findFragmentByTag(PostAdProgressDialogFragment.class.getName());
        // Looked up by the same tag showProgressDialog used. Nothing happens when no dialog is
        // showing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Adds the downloaded file to the current ad
     *
     * @param api The download api
     */
    public void onMessageSuccess(DownloadFileRequest api) {
        // A picture is added with the downloaded file's path. A video is added with the remote URI
        // string instead. drawPhotos then rebuilds the strip from the model, which replaces the
        // thumb added just before it.
        String attachmentPath = api.getResult();

        if (api.getThumbType().equals(ThumbType.PICTURE)) {
            addImageToAd(attachmentPath, api.getUri());
        } else {
            addVideoToAd(api.getUri().toString());
        }

        AdThumb adThumb = createNewAdThumb(new AdPicture(attachmentPath, api.getUri()));
        pictureStrip.addPictureView(adThumb);

        drawPhotos();
    }

    private void showAlertDialogIncompleteAttributes() {
        // Yes opens the attributes screen. No only closes the dialog.
        AppHelper.dialogManager.showDialog(getActivity(),
                getResources().getString(R.string.post_ads_incomplete_attributes_title),
                getResources().getString(R.string.post_ads_incomplete_attributes_message),
                getResources().getString(R.string.post_ads_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppHelper.screenManager.showAttributesCategoriesScreen(getActivity());
                    }
                },
                getResources().getString(R.string.post_ads_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, false);

    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // Download results go to the attachment handler. Metadata requests are handed to the
        // attribute handler. Other request types are ignored.
        if (api instanceof DownloadFileRequest) {
            onMessageSuccess((DownloadFileRequest) api);
        } else if (api instanceof GetCategoryMetadataRequest) {
            onMessageSuccess((GetCategoryAttributesPostRequest) api);
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        // Only failed downloads are reported, with a photo warning toast.
        if (api instanceof DownloadFileRequest) {
            onError((DownloadFileRequest) api);
        }
    }

    public void onError(DownloadFileRequest api) {
        showWarning(R.string.Photos, R.string.PhotoWarningFallbackMessage);
    }

	/* MENU SECTION */

    /*
     * This is called if the screen has clicked on the action bar
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Error display is switched off first, so the validation here does not highlight anything.
        // The item is always reported as handled.
        mDisplayErrors = false;
        validateField(null);
        //si no estoy editando
        if (!mCurrentPostingAd.isEditAd()) {
            // Outside an edit, the parent handles the item. A logged-in user's fields are then
            // auto-saved and reloaded from the auto-saved copy, while a guest gets a fresh empty
            // ad.
            super.onOptionsItemSelected(item);
            updateDraftButtonsState();
            if ((AppHelper.userController.isLoggedIn()) || (AppHelper.userController.isLoggedInFacebook())) {
                //si esta logoeado salvamos el dato que se va a guardar si salio de la pantalla
                autoSaveCompletedFields();
                // Reloading right after saving brings the model back in line with what was just
                // auto-saved.
                populateAutoSavedDraft();
            } else { //Si el usuario no esta logoeado
                newPostAdData();

            }

        } else //estoy editando
        {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.EDIT_AD_DETAILS,
                    AnalyticsTracker.EventAction.EDIT_AD_CANCEL, "", 1);
            // Breadcrumb and tag the failing transaction
            Crittercism.leaveBreadcrumb("User cancel the ad\u00b4s edit");
            Crittercism.failTransaction(
                    AnalyticsTracker.CrittericsmTags.EDIT_AD.getValue());
            Crittercism.failTransaction(
                    AnalyticsTracker.CrittericsmTags.DATA_EDIT_AD.getValue());
            // When editing a published ad, a failed edit is recorded and the user must confirm
            // discarding the changes before the menu destination opens.
            showAlertDialogEditAdWithChangesFromMenu(item);
        }
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
        return true;
    }

    /*
     * Handles the back press, asking for confirmation when an edited ad has changes.
	 */
    @Override
    public boolean backPressedHandled() {


        // A changed published ad opens a confirmation dialog, and returning true consumes the back
        // press.
        if (mCurrentPostingAd.isEditAd()) {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.EDIT_AD_DETAILS,
                    AnalyticsTracker.EventAction.EDIT_AD_CANCEL, "", 1);
            if (mCurrentPostingAd.isChanged()) {
                showAlertDialogEditAdWithChanges();
                return true;
            }
        }
        // Otherwise a logged-in user's new ad is auto-saved, while a guest's ad or an unchanged
        // edit is reset. The screen then navigates back and returns false.
        if (AppHelper.postAdController.isEditingDraft()) {
            AppHelper.screenManager.backFromPostAdScreen(getActivity());
        } else if (!isEditingAd) {


            if ((AppHelper.userController.isLoggedIn()) || (AppHelper.userController.isLoggedInFacebook())) {
                //si esta logoeado salvamos el dato que se va a guardar si salio de la pantalla
                autoSaveCompletedFields();
            } else //usuario no logueado
            {
                newPostAdData();
            }
        } else {

            newPostAdData();

        }
        AppHelper.screenManager.backFromPostAdScreen(getActivity());
        return false;
    }

    private void showAlertDialogEditAdWithChangesFromMenu(final MenuItem item) {
        // Confirming resets the form, then opens the feed, profile or search screen according to
        // the menu item's id. Cancel keeps the edit.
        AppHelper.dialogManager.showDialog(getActivity(),
                getResources().getString(R.string.post_ad_edit_ad_changes_alert_title),
                getResources().getString(R.string.post_ad_edit_ad_changes_alert_message),
                getResources().getString(R.string.post_ad_edit_ad_changes_alert_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        newPostAdData();
                        fillUserInterface();
                        if (item.getItemId() == R.id.main_compass_menu_item) {
                            AppHelper.screenManager.showMyFeedsScreen(getActivity(), true, HomeTabsFragment.HOME_TAB_INDEX.MY_FEED);
                        }
                        if (item.getItemId() == R.id.profile_menu_item) {
                            AppHelper.screenManager.showMyFlookScreen(getActivity());
                        }
                        if (item.getItemId() == R.id.search_menu_item) {
                            AppHelper.screenManager.showSearchScreen(getActivity());
                        }
                    }
                },
                getResources().getString(R.string.post_ad_edit_ad_changes_alert_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }, false);
    }

    private void showAlertDialogEditAdWithChanges() {
        // Confirming leaves the screen and nulls the model in both the fragment and the
        // controller. Cancel keeps the edit.
        AppHelper.dialogManager.showDialog(getActivity(),
                getResources().getString(R.string.post_ad_edit_ad_changes_alert_title),
                getResources().getString(R.string.post_ad_edit_ad_changes_alert_message),
                getResources().getString(R.string.post_ad_edit_ad_changes_alert_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppHelper.screenManager.backFromPostAdScreen(getActivity());
                        discardPostingAd();

                    }
                },
                getResources().getString(R.string.post_ad_edit_ad_changes_alert_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops LocationManager from calling a listener that belongs to a destroyed fragment.
        if (mLocListener != null) {
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocListener);
            mLocListener = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records a post-ad cancel event on every stop, including when another screen only covers
        // this one.
        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                AnalyticsTracker.EventAction.POST_AD_CANCEL, "", 1);

        Apptentive.onStop(getActivity());
    }

    /**
     * Borra de la lista el draft que esta seleccionado
     */
    private void deleteCurrentDraft() {
        // The controller deletes the draft, then the form is reset, validated and given fresh
        // buttons, and the draft list and counter are reloaded.
        if (AppHelper.postAdController.isEditingDraft()) {
            showSavedDraftCounterIndicator();
        }
        AppHelper.postAdController.deleteCurrentDraft();
        newPostAdData();
        validateField(null);
        updateDraftButtonsState();
        populateSavedDraftList();

    }


    /*	Dialogs	*/
    private void showAlertDialogDeleteDraft() {
        AppHelper.dialogManager.showDialog(getActivity(), getString(R.string.post_ads_draft_title),
                getString(R.string.post_ads_draft_delete_description),
                getString(R.string.post_ads_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteCurrentDraft();
                    }
                }
                ,
                getString(R.string.post_ads_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, true);
    }

    private void showAlertDialogSaveDraft(final boolean stayHere, final int position, final Runnable whereTo) {
        // With stayHere, Yes saves without clearing and then loads the tapped draft, while No
        // restores the draft in the controller before loading it. Without stayHere, Yes saves and
        // clears, and both buttons then run whereTo.
        AppHelper.dialogManager.showDialog(getActivity(), getString(R.string.post_ads_draft_title),
                getString(R.string.post_ads_draft_description), getString(R.string.post_ads_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!stayHere) {
                            saveDraftExplicitly(true);
                            whereTo.run();
                        } else {
                            saveDraftExplicitly(false);
                            selectDraft(position);
                        }
                    }
                },
                getString(R.string.post_ads_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!stayHere) {
                            whereTo.run();
                        } else {
                            AppHelper.postAdController.restoreDraft();
                            populateSavedDraftList();
                            selectDraft(position);
                        }
                    }
                }, true);
    }

    /**
     * Metodo que setea el post ad data como null en el post ad controller
     */
    private void discardPostingAd() {
        // Both the fragment and the controller drop the model, so any later use needs a new model
        // first.
        mCurrentPostingAd = null;
        AppHelper.postAdController.setPostAdData(mCurrentPostingAd);
    }


    /**
     * Sets to null the model saved on memory
     */
    private void discardAutoSavedAd() {
        // Clears the auto-saved copy both as the controller's in-memory field and through
        // clearAutosavedDraft.
        AppHelper.postAdController.setAutoSavedDraft(null);
        AppHelper.postAdController.clearAutosavedDraft();
    }

    /**
     * Saves the complete fields to make sure we dont loose the current writed fields
     */
    private void autoSaveCompletedFields() {
        // Nothing is saved while a published ad is being edited. Fields whose flag is false are
        // reverted to the auto-saved values before saving. For example, a title that was typed and
        // then left keeps its new text, while a description still being typed reverts to its
        // auto-saved text.
        if (!isEditingAd) {
            PostAdData adAutoSaved = AppHelper.postAdController.getPostAdAutoSaved();

            if (adAutoSaved != null) {
                if (!mDescValidAutoSave) {
                    mCurrentPostingAd.setDescription(adAutoSaved.getDescription());
                }
                if (!mTitleValidAutoSave) {
                    mCurrentPostingAd.setTitle(adAutoSaved.getTitle());
                }
                if (!mPriceValidAutoSave) {
                    mCurrentPostingAd.setPriceValue(adAutoSaved.getPriceValue());
                }
            }
            autoSaveDraft();
        }
    }

    /**
     * Adds photos from the custom gallery to the current ad
     *
     * @param data List of the images selected from the gallery
     */
    public void updatePhotos(List<String> data) {
        // An empty selection only releases the attachment guard.
        if (!data.isEmpty()) {
            processSelectedCustomGalleryPhotos(data);
        } else {
            addAttachmentInProgress = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Apptentive.onStart(getActivity());
    }

    /*
    Clase base que notifica lo que se escribe en cada edittext del post ad screen.
     */
    private class WidgetTextWatcher implements TextWatcher {
        /**
         * The field whose changes this watcher reports to updateModel and validateField.
         */
        private final WidgetEditText widget;

        public WidgetTextWatcher(WidgetEditText widget) {
            // Registers itself on the inner EditText here, so constructing the watcher is enough
            // to receive changes.
            widget.getEditText().addTextChangedListener(this);
            this.widget = widget;
        }


        public WidgetEditText getWidget() {
            return widget;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writes made while fillingUI is set are ignored. Any other change marks the model
            // dirty, updates only this widget's model field, validates only this widget, and
            // refreshes the draft buttons.
            if (fillingUI) {
                return;
            } else {
                mCurrentPostingAd.setChanged(true);
                updateModel(widget, s);
                validateField(widget);
                updateDraftButtonsState();
            }
        }
    }

    private class PriceWidgetTextWatcher extends WidgetTextWatcher {
        /**
         * True while formatThePriceValue is rewriting the text. Its setText call re-enters
         * afterTextChanged, and this flag makes that nested call return at once.
         */
        private boolean formattingPrice;

        public PriceWidgetTextWatcher() {
            super(mEtPrice);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The shared handling runs after formatting, with the formatted text.
            if (!formattingPrice) {
                formattingPrice = true;
                formatThePriceValue(s);
                formattingPrice = false;
                super.afterTextChanged(s);
            }
        }

        private void formatThePriceValue(Editable s) {
            // Empty text is left as it is. Otherwise the Canadian currency symbol, commas, dots
            // and whitespace are stripped, the rest is parsed, and the result is formatted as
            // Canadian currency with no fraction digits.
            if (s.toString().length() > 0) {
                double parsed = 0;
                // Removed characters are the currency symbol, commas, dots and whitespace. Because
                // dots are removed too, "12.50" becomes "1250".
                String replaceable = String.format("[%s,.\\s]",
                        NumberFormat.getCurrencyInstance(Locale.CANADA).getCurrency().getSymbol());
                String cleanString = s.toString().replaceAll(replaceable, "");
                try {
                    parsed = Double.parseDouble(cleanString);
                } catch (NumberFormatException e) {
                }
                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.CANADA);
                // With no fraction digits, "$1,2005" is cleaned to "12005" and shown as "$12,005".
                // The cursor is moved to the end so typing continues there.
                formatter.setMaximumFractionDigits(0);
                String formatted = formatter.format((parsed));
                // Text that fails to parse leaves parsed at 0, and zero empties the field.
                if (parsed > 0) {
                    mEtPrice.setText(formatted);
                    mEtPrice.setSelection(formatted.length());
                } else {
                    mEtPrice.setText("");
                }
            }
        }
    }

}
