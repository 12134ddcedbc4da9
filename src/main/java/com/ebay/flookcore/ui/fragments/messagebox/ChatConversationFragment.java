/*
 * Shows one chat thread between a buyer and a seller about a single ad, and lets the user type and
 * send messages into it. The fragment is opened with arguments from one of two static factories:
 * one for a dialog that already exists, one for a chat not created yet. Pressing send does one of
 * three things: asks the message box controller to create the conversation, re-adds a missing
 * participant, or sends the text into the current dialog. Controller events and the result of a
 * read-ad request keep the adapter, progress bar, input field and send button in step. The
 * controller listener and network observer are added in onResume and removed in onPause.
 */
package com.ebay.flookcore.ui.fragments.messagebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.app.utils.Utils;
import com.ebay.flookcore.ui.adapters.MessageConversationAdapter;
import com.ebay.flookcore.ui.adapters.MyChatsAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.utils.FontHelper;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.NetworkUtils;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.ReadAdRequest;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.WordUtils;

public class ChatConversationFragment extends BaseFragment implements MessageBoxController.MessageboxEventNotificator, TextWatcher, NetworkCallback {
    public static final String KEY_QB_OPPONENT_ID = "opponent_id";
    public static final String KEY_DIALOG_ID = "dialogid";
    public static final String KEY_EXIST_CONVERSATION = "exist_conversation";

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * The dialog on screen. It is null until a conversation exists, and is then taken from the
     * arguments, from a CREATED_CHAT event, or from an ad-id lookup in onResume.
     */
    private MBDialog mCurrentDialog = null;
    private Button sendBtn;
    private EditText inputText;
    private ImageButton attachBtn;
    private MessageConversationAdapter mMessageAdapter;
    private TextView adDescription;
    private ImageView adImage;
    private RelativeLayout chatHeaderLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * Decides what the send button does: false means create the conversation first, true means
     * send into mCurrentDialog.
     */
    private boolean isConversationCreated = false;
    /**
     * Set by onError when reading the ad fails while the network is up. It survives recreation
     * under IS_AD_DELETED, stops the header from opening the ad detail, and keeps the input off in
     * onResume and JOINED_CHAT handling.
     */
    private boolean mAdDeleted = false;
    private static final String IS_AD_DELETED = "isAdDeleted";
    /**
     * True only after the ReadAdRequest succeeds. It gates header clicks and, in onResume, turning
     * sending on.
     */
    private boolean detailsLoaded = false;

    private LinearLayout warningMessage;


    /**
     * Builds arguments for a chat that does not exist yet. Seller data comes from the given user
     * and buyer data from the logged-in profile; null ids, names and pictures are stored as empty
     * strings, and names are capitalized. The description is a space, the formatted price, a space
     * and the capitalized title. onError later trims it, splits at the first space and shows the
     * rest. No dialog id is stored, and the existence flag is false, so the first send goes
     * through callCreateConversation.
     */
    public static Bundle getFragmentParamsForNoExistentConversation(Ad ad, UserProfile user, Context context) {
        Bundle extras = new Bundle();

        extras.putString("ad_id", ad.getId());
        extras.putString("seller_id", user.getUserId() == null ? "" : user.getUserId());
        extras.putString("seller_username", user.getDisplayName() == null ? "" : WordUtils.capitalize(user.getDisplayName()));
        extras.putString("seller_profile_pic", user.getProfilePictureUrl() == null ? "" : user.getProfilePictureUrl());
        extras.putString("buyer_id", AppHelper.userController.getProfile().getUserId() == null ? "" : AppHelper.userController.getProfile().getUserId());
        extras.putString("buyer_username", AppHelper.userController.getProfile().getDisplayName() == null ? "" : WordUtils.capitalize(AppHelper.userController.getProfile().getDisplayName()));
        extras.putString("buyer_profile_pic", AppHelper.userController.getProfile().getProfilePictureUrl() == null ? "" : AppHelper.userController.getProfile().getProfilePictureUrl());
        extras.putString("ad_thumbnail", ad.getAdDetailsPictureUrl());
        extras.putString("ad_description", " " + Utils.populatePrice(ad.getPriceValue(), context) + " " + WordUtils.capitalize(ad.getTitle()));
        extras.putInt(KEY_QB_OPPONENT_ID, user.getQbUserId());
        extras.putBoolean(KEY_EXIST_CONVERSATION, false);
        // The current messaging user is the buyer here, and the seller's external id repeats the
        // opponent id stored above.
        extras.putInt("buyer_external_id", AppHelper.messageboxController.getCurrentUserId());
        extras.putInt("seller_external_id", user.getQbUserId());

        return extras;
    }

    /**
     * Builds arguments for a dialog the controller already knows. onCreateView looks the stored
     * dialog id up again, and the description is copied as stored. No opponent or external ids are
     * put in, because only callCreateConversation reads them and it runs only when no conversation
     * exists.
     */
    public static Bundle getFragmentParamsExistentConversation(MBDialog dialog) {
        Bundle extras = new Bundle();

        extras.putString(KEY_DIALOG_ID, dialog.getDialogId());
        extras.putString("ad_id", dialog.getAdId());
        extras.putString("seller_id", dialog.getSellerId());
        extras.putString("seller_username", WordUtils.capitalize(dialog.getSellerName()));
        extras.putString("seller_profile_pic", dialog.getSellerPicture());
        extras.putString("buyer_id", dialog.getBuyerId());
        extras.putString("buyer_username", WordUtils.capitalize(dialog.getBuyerName()));
        extras.putString("buyer_profile_pic", dialog.getBuyerPicture());
        extras.putString("ad_thumbnail", dialog.getAdImageUrl());
        extras.putString("ad_description", dialog.getAdDescription());
        extras.putBoolean(KEY_EXIST_CONVERSATION, true);

        return extras;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the ad-deleted flag is restored; everything else is rebuilt from the fragment
        // arguments each time the view is created.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IS_AD_DELETED)) {
                mAdDeleted = savedInstanceState.getBoolean(IS_AD_DELETED);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_conversation, null); //using null disable layout params

        warningMessage = (LinearLayout) v.findViewById(R.id.warning_message);
        chatHeaderLayout = (RelativeLayout) v.findViewById(R.id.header_chat_container);
        // A header tap does nothing until the ad has been read. After that it opens the ad detail
        // unless the ad was found deleted. The title names the buyer or the seller side, depending
        // on MyChatsAdapter.iAmTheOwner for the stored seller id.
        chatHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailsLoaded) {
                    String title;
                    if (MyChatsAdapter.iAmTheOwner(getArguments().getString("seller_id"))) {
                        title = getActivity().getString(R.string.buyer_detail_title);
                    } else {
                        title = getActivity().getString(R.string.seller_detail_title);
                    }
                    if (!mAdDeleted) {
                        AppHelper.screenManager.showItemDetail(getActivity(), getArguments().getString("ad_id"), getArguments().getString("seller_id"), true, title);
                    }
                }
            }
        });
        sendBtn = (Button)v.findViewById(R.id.send_button);
        inputText = (EditText)v.findViewById(R.id.input_text);
        adImage = (ImageView)v.findViewById(R.id.ad_picture);
        adDescription = (TextView)v.findViewById(R.id.ad_desc);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.messages_recycler);
        mProgressBar = (ProgressBar)v.findViewById(R.id.progress);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom, next to the input field.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        isConversationCreated = getArguments().getBoolean(KEY_EXIST_CONVERSATION);
        inputText.addTextChangedListener(this);


        // For an existing dialog the adapter is attached at once. If that dialog is not joined
        // yet, input stays off behind the progress bar until the JOINED_CHAT event. For a new chat
        // no adapter is set until CREATED_CHAT arrives.
        if (isConversationCreated) {
            mCurrentDialog = AppHelper.messageboxController.getDialog(getArguments().getString(KEY_DIALOG_ID));

            mMessageAdapter = new MessageConversationAdapter(mCurrentDialog, getActivity());
            mRecyclerView.setAdapter(mMessageAdapter);

            if (!mCurrentDialog.isJoined()) {
                setEnableSendMessages(false);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        // A null or empty URL skips the load and leaves the layout's own image. RGB_565 uses two
        // bytes per pixel instead of four.
        String urlthumnail = getArguments().getString("ad_thumbnail");
        if (urlthumnail != null && !urlthumnail.isEmpty()) {
            Picasso.with(getActivity()).load(urlthumnail)
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.picture_placeholder_big)
                    .into(adImage);
        }
        adDescription.setText(getArguments().getString("ad_description"));
        // Reset here so header clicks and the enabling in onResume wait for the ad read started in
        // onViewCreated.
        detailsLoaded = false;

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an active or connecting network the user only gets an error dialog. Text
                // that is blank after trimming is ignored.
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    if (!TextUtils.isEmpty(inputText.getText().toString().trim())) {
                        // First send of a new chat: the conversation is requested and input is
                        // locked. The typed text stays in the field and is sent by sendMessage
                        // once JOINED_CHAT arrives for this ad.
                        if (!isConversationCreated) {
                            mProgressBar.setVisibility(View.VISIBLE);
                            callCreateConversation();
                            setEnableSendMessages(false);
                        } else {
                            // Fewer than two occupants means the other party left the dialog. They
                            // are re-added first, and ADDED_USER or ERROR_ADDED_USER unlocks the
                            // input again. The text is not sent on this press.
                            if (mCurrentDialog.getQBDialog().getOccupants().size() < 2) {
                                setEnableSendMessages(false);
                                mProgressBar.setVisibility(View.VISIBLE);
                                recoverDeletedUserInChat();
                            } else if (mCurrentDialog != null) {
                                String msjtosend = TextUtils.htmlEncode(inputText.getText().toString());
                                // The typed text is escaped, so markup and entities in it come back
                                // as typed. Newlines become <br> so that Html.fromHtml turns them
                                // back into line breaks instead of folding them into spaces. For
                                // example "a\nb" becomes "a<br>b" and then "a\nb" again.
                                if (msjtosend.contains("\n")) {
                                    msjtosend = msjtosend.replace("\n", "<br>");
                                }
                                String encoded = Html.fromHtml(msjtosend).toString();
                                // If decoding leaves nothing, the escaped text is sent instead.
                                msjtosend = (!encoded.isEmpty()) ? encoded : msjtosend;
                                mCurrentDialog.sendMessage(msjtosend);

                                // Clearing the field triggers afterTextChanged, which greys the
                                // send button out through enableSendButton.
                                inputText.setText("");
                            }
                        }
                    }
                } else {
                    AppHelper.dialogManager.showMessage(getActivity(), R.string.post_ad_alert_error_title, R.string.message_fail_connection);
                }
            }
        });
        // Only an existing dialog has an adapter at this point, so only then is the list moved to
        // its last message.
        if(mCurrentDialog != null) {
            mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount()-1);
        }

        // Reading the ad refreshes price and title and detects deletion. onSuccess and onError
        // handle the ReadAdRequest result.
        String adId = getArguments().getString("ad_id");
        if(adId != null) {
            ReadAdRequest readAdRequest = new ReadAdRequest(adId);
            readAdRequest.setTag(TAG).sendMessage();
        }

        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.AD_CONVERSATION);

    }

    /**
     * Uses the same escaping and line-break handling as the send button, without falling back to
     * the escaped text. It is called when JOINED_CHAT arrives while text is still waiting in the
     * field, so mCurrentDialog is set by then.
     */
    private void sendMessage() {
        String msjToSend = TextUtils.htmlEncode(inputText.getText().toString());
        if (msjToSend.contains("\n")) {
            msjToSend = msjToSend.replace("\n","<br>");
        }
        msjToSend = Html.fromHtml(msjToSend).toString();
        mCurrentDialog.sendMessage(msjToSend);
        inputText.setText("");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the flag that onCreate reads back.
        savedInstanceState.putBoolean(IS_AD_DELETED, mAdDeleted);
    }

    @Override
    public void onResume() {

        String titlename;
        // The title names the other party. It shows the buyer's name when the logged-in user's id,
        // turned into a string, matches seller_id, otherwise the seller's name. A null or empty
        // name falls back to the placeholder.
        if (getArguments().getString("seller_id").equals("" + AppHelper.userController.getProfile().getUserId())) {
            titlename = getArguments().getString("buyer_username");
        } else {
            titlename = getArguments().getString("seller_username");
        }
        if (titlename != null && !titlename.isEmpty()) {
            getActivity().setTitle(titlename);
        } else {
            getActivity().setTitle(getString(R.string.placeholder_user_name));
        }

        // From here until onPause, controller events reach onMBEvent and onMBErrorEvent.
        AppHelper.messageboxController.addListener(this);
        if (mCurrentDialog != null) {
            mCurrentDialog.setShowingOnScreen(true);
        } else {
            // If no dialog was known, one may have been created for this ad in the meantime. It is
            // looked up by ad id, and the adapter is rebuilt around it.
            mCurrentDialog = AppHelper.messageboxController.getDialogRelatedWithAd(getArguments().getString("ad_id"));
            if (mCurrentDialog != null) {
                reinitializeConversation();
                isConversationCreated = true;
            }
        }

        super.onResume();
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(getClass().getName(), this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(getClass().getName(), true, true, null);

        // Counts as connected only when the controller status is MB_ONLINE.
        boolean connected = AppHelper.messageboxController.getStatus().equals(MessageBoxEvent.MessageBoxStatus.MB_ONLINE);

        // Runs only when both participant ids are known. A blocked party or a deleted ad locks
        // sending. Otherwise sending opens only when the ad has been read and the status is
        // online. If the ad read hasn't succeeded yet, input stays off here and onSuccess turns it
        // on later.
        if (mCurrentDialog != null && mCurrentDialog.getBuyerQbId() != null && mCurrentDialog.getSellerQBId() != null) {
            if (AppHelper.messageboxController.isUserBlocked(mCurrentDialog.getBuyerQbId()) || AppHelper.messageboxController.isUserBlocked(mCurrentDialog.getSellerQBId()) || mAdDeleted) {
                sendBtn.setEnabled(false);
                setEnableSendMessages(false);
            } else if (detailsLoaded && connected) {
                sendBtn.setEnabled(true);
                setEnableSendMessages(true);
            } else {
                sendBtn.setEnabled(false);
                setEnableSendMessages(false);
            }
        }
    }

    @Override
    public void onPause() {
        AppHelper.messageboxController.removeListener(this);
        if (mCurrentDialog != null) {
            mCurrentDialog.setShowingOnScreen(false);
        }

        super.onPause();
        // Hides the keyboard so it does not stay open over the screen that follows.
        InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mImm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);

        // Mirrors the resume and observer calls made in onResume.
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(getClass().getName());
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
    }

    @Override
    public void onMBEvent(MBSuccess event) {
        // The progress bar is hidden for every success event. At the end the adapter is refreshed
        // if the activity is still alive.
        mProgressBar.setVisibility(View.GONE);
        // New or retrieved messages move the list to the last item and report an Apptentive
        // engagement event.
        if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RECEIVED_CHAT_MESSAGE ||
                event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RETRIEVED_CHAT_MESSAGES) {
            if (mMessageAdapter != null) {
                mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount()-1);
            }
            Apptentive.engage(getActivity(), getResources().getString(R.string.apptentive_messaged_user));

        } else if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.CREATED_CHAT) {
            // A created dialog is adopted only when none is shown yet and its ad id matches this
            // fragment's. A chat created for another ad is ignored. Input stays locked until
            // JOINED_CHAT.
            if (mCurrentDialog == null) {
                MBDialog tmp = AppHelper.messageboxController.getDialog(event.refId);
                if (getArguments().getString("ad_id").equals(tmp.getAdId())) {
                    isConversationCreated = true;
                    mCurrentDialog = tmp;
                    mMessageAdapter = new MessageConversationAdapter(mCurrentDialog, getActivity());
                    mRecyclerView.setAdapter(mMessageAdapter);
                    mCurrentDialog.setShowingOnScreen(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        } else if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.JOINED_CHAT) {
            // Completes a first send: text still waiting in the field for this ad is sent now.
            // Then the button and input follow the ad-deleted flag.
            MBDialog tmp = AppHelper.messageboxController.getDialog(event.refId);
            if (!TextUtils.isEmpty(inputText.getText().toString().trim()) && getArguments().getString("ad_id").equals(tmp.getAdId())) {
                sendMessage();
            }
            sendBtn.setEnabled(!mAdDeleted);
            setEnableSendMessages(!mAdDeleted);
        } else if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.ADDED_USER) {
            // The participant re-added by recoverDeletedUserInChat is back. The adapter is set
            // again and sending reopens, with the typed text left for the user to send.
            mRecyclerView.setAdapter(mMessageAdapter);
            mProgressBar.setVisibility(View.INVISIBLE);
            sendBtn.setEnabled(true);
            setEnableSendMessages(true);
        } else if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.STATUS_CHANGED) {
            // Going online reconnects the dialog and opens the input. Going disconnected closes
            // it, and any other status leaves it as it is. enableSendButton then recomputes the
            // button from the text and the status.
            if (AppHelper.messageboxController.getStatus() == MessageBoxEvent.MessageBoxStatus.MB_ONLINE) {
                if (mCurrentDialog != null) {
                    mCurrentDialog.reconnectDialog();
                }
                setEnableSendMessages(true);
            } else if (AppHelper.messageboxController.getStatus() == MessageBoxEvent.MessageBoxStatus.MB_DISCONECTED) {
                setEnableSendMessages(false);
            }
            enableSendButton();
        } else if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RETRIEVED_CHATS) {
            // After the chat list is fetched again, the dialog and its adapter are rebuilt.
            reinitializeConversation();
        }

        if (mMessageAdapter != null && getActivity() != null && !getActivity().isFinishing()) {
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the dialog again by its id, so the adapter wraps the controller's current object.
     * Input then opens unless the ad is deleted, and setEnableSendMessages still keeps it closed
     * when a party is blocked. Does nothing when no dialog exists.
     */
    private void reinitializeConversation() {
        if (mCurrentDialog != null) {
            mCurrentDialog = AppHelper.messageboxController.getDialog(mCurrentDialog.getDialogId());
            mMessageAdapter = new MessageConversationAdapter(mCurrentDialog, getActivity());
            mRecyclerView.setAdapter(mMessageAdapter);
            setEnableSendMessages(!mAdDeleted);
        }
    }

    @Override
    public void onMBErrorEvent(MBError errorEvent) {
        // A failed creation shows a toast and reopens the input so the user can retry with the
        // text still in the field. Login-required keeps the input closed. A failed re-add reopens
        // it. A failed send only sets the adapter again. The progress bar is hidden in every case.
        if (errorEvent.errorType == MessageBoxEvent.MessageBoxErrorIdentificator.ERROR_CREATED_CHAT) {
            AppHelper.dialogManager.showImageToast(getActivity(), R.string.message_box_notification_create_chat_error, R.drawable.toast_background, R.drawable.indicator_input_error);
            setEnableSendMessages(true);
        } else if (errorEvent.errorType == MessageBoxEvent.MessageBoxErrorIdentificator.ERROR_LOGIN_REQUIRED) {
            AppHelper.dialogManager.showImageToast(getActivity(), R.string.message_box_notification_must_be_loggin, R.drawable.toast_background, R.drawable.indicator_input_error);
            setEnableSendMessages(false);
        } else if (errorEvent.errorType == MessageBoxEvent.MessageBoxErrorIdentificator.ERROR_ADDED_USER) {
            AppHelper.dialogManager.showImageToast(getActivity(), R.string.message_box_notification_cannot_undo_deleted_user, R.drawable.toast_background, R.drawable.indicator_input_error);
            setEnableSendMessages(true);
        } else if (errorEvent.errorType == MessageBoxEvent.MessageBoxErrorIdentificator.ERROR_SEND_MESSAGE) {
            mRecyclerView.setAdapter(mMessageAdapter);
        }

        if (mMessageAdapter != null && getActivity() != null && !getActivity().isFinishing()) {
            mMessageAdapter.notifyDataSetChanged();
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Only the input field is changed here, and a block on either party turns a request to enable
     * into disabled. The send button is handled by enableSendButton, onResume and the event
     * handlers.
     */
    private void setEnableSendMessages(boolean setEnabled) {
        inputText.setEnabled(setEnabled);
        if(mCurrentDialog != null) {
            String qbseller = mCurrentDialog.getSellerQBId();
            String qbbuller = mCurrentDialog.getBuyerQbId();
            if(AppHelper.messageboxController.isUserBlocked(qbseller) || AppHelper.messageboxController.isUserBlocked(qbbuller)) inputText.setEnabled(false);
        }
    }

    /**
     * Copies the arguments the controller needs into a new bundle, leaving out the dialog id and
     * the existence flag. The outcome comes back as CREATED_CHAT or ERROR_CREATED_CHAT.
     */
    private void callCreateConversation() {
        Bundle adinfo = new Bundle();
        adinfo.putString("ad_description", getArguments().getString("ad_description"));
        adinfo.putString("ad_id", getArguments().getString("ad_id"));
        adinfo.putString("ad_thumbnail", getArguments().getString("ad_thumbnail"));
        adinfo.putString("buyer_id", getArguments().getString("buyer_id"));
        adinfo.putString("buyer_username", getArguments().getString("buyer_username"));
        adinfo.putString("buyer_profile_pic", getArguments().getString("buyer_profile_pic"));
        adinfo.putString("seller_id", getArguments().getString("seller_id"));
        adinfo.putString("seller_username", getArguments().getString("seller_username"));
        adinfo.putString("seller_profile_pic", getArguments().getString("seller_profile_pic"));
        adinfo.putInt(KEY_QB_OPPONENT_ID, getArguments().getInt(KEY_QB_OPPONENT_ID));
        adinfo.putInt("buyer_external_id", getArguments().getInt("buyer_external_id"));
        adinfo.putInt("seller_external_id", getArguments().getInt("seller_external_id"));
        AppHelper.messageboxController.createConversationInAd(adinfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with Apptentive.onStop in onStop, so the library follows the visible lifetime of
        // the activity.
        Apptentive.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Apptentive.onStop(getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        /*nothing to do*/
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        /*nothing to do*/
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit, including the clearing after a send, recomputes the send button.
        enableSendButton();
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // The input follows whether the ad status is DELETED. The description is rebuilt in the
        // same space, price, space, title format as the factory and is also pushed into the
        // dialog. Setting detailsLoaded unlocks header clicks. The send button is not touched
        // here.
        if (api instanceof ReadAdRequest) {
            Ad theAd = ((ReadAdRequest) api).getResult();
            setEnableSendMessages(!theAd.getStatus().equals(Ad.AdStatus.DELETED));
            String newDescription = " " + Utils.populatePrice(theAd.getPriceValue(), getActivity()) + " " + WordUtils.capitalize(theAd.getTitle());
            adDescription.setText(newDescription);
            if(mCurrentDialog != null) {
                mCurrentDialog.updateAdDescription(newDescription);
            }
            detailsLoaded = true;
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        // Any API error closes the input first.
        setEnableSendMessages(false);
        if (api instanceof ReadAdRequest) {
            // Interrupted reads are ignored. With no network the user gets a network error dialog;
            // otherwise the ad is taken as deleted. For example, " 100 Red bike" trims to "100 Red
            // bike" and splits into "100" and "Red bike", and the second part goes into the
            // deleted-ad message.
            if (!api.isInterrupted()) {
                if (!NetworkUtils.networkAvailable(getActivity())) {
                    AppHelper.dialogManager.showMessage(getActivity(), R.string.post_ad_alert_error_title, R.string.message_network_error_dialog);
                } else {
                    mAdDeleted = true;
                    String[] parts = adDescription.getText().toString().trim().split(" ", 2);
                    String text = String.format(getResources().getString(R.string.error_ad_deleted),  parts[1]);
                    AppHelper.dialogManager.showMessage(getActivity(), getResources().getString(R.string.app_name), text);
                }
            }
        }
    }

    /**
     * The button opens only for text that is not blank after trimming and only while online. When
     * a dialog exists and either party is blocked, the button is left as it is; onResume disables
     * it in that case.
     */
    public void enableSendButton() {
        String msgToBeSend = inputText.getText().toString().trim();

        if (mCurrentDialog != null) {
            if (!AppHelper.messageboxController.isUserBlocked(mCurrentDialog.getBuyerQbId()) && !AppHelper.messageboxController.isUserBlocked(mCurrentDialog.getSellerQBId())) {
                if (msgToBeSend.length() > 0) {
                    enableSendBtn();
                } else {
                    disableSendBtn();
                }
            }
        } else {
            if (msgToBeSend.length() > 0) {
                enableSendBtn();
            } else {
                disableSendBtn();
            }
        }
    }

    /**
     * Grey colour and normal typeface, then the button goes through
     * FontHelper.changeFontRecursive.
     */
    private void disableSendBtn() {
        sendBtn.setEnabled(false);
        sendBtn.setTextColor(getActivity().getResources().getColor(R.color.color_gray));
        sendBtn.setTypeface(Typeface.DEFAULT);
        FontHelper.changeFontRecursive(getActivity(), sendBtn);
    }

    private void enableSendBtn() {
        // When the status is not MB_ONLINE this does nothing, so the button keeps its current
        // state.
        if (AppHelper.messageboxController.getStatus() == MessageBoxEvent.MessageBoxStatus.MB_ONLINE) {
            sendBtn.setEnabled(true);
            sendBtn.setTextColor(getActivity().getResources().getColor(R.color.black));
            sendBtn.setTypeface(Typeface.DEFAULT_BOLD);
            FontHelper.changeFontRecursive(getActivity(), sendBtn);
        }
    }

    private void recoverDeletedUserInChat () {
        // Works out who is missing by comparing the current messaging id, as a string, with the
        // seller's id. If they match, the buyer is re-added; otherwise the seller is.
        String me = ""+AppHelper.messageboxController.getCurrentUserId();
        String userToAd;
        if(me.equals(mCurrentDialog.getSellerQBId())) {
            userToAd = mCurrentDialog.getBuyerQbId();
        } else {
            userToAd = mCurrentDialog.getSellerQBId();
        }
        // A null or non-numeric id throws while parsing. The catch then hides the progress bar and
        // reopens the input, because no ADDED_USER event would come to do it.
        try {
            int qbuserId = Integer.parseInt(userToAd);
            AppHelper.messageboxController.addUserToConversation(qbuserId, mCurrentDialog.getDialogId());
        } catch (Exception e) {
            e.printStackTrace();
            mProgressBar.setVisibility(View.GONE);
            setEnableSendMessages(true);
        }
    }
}
