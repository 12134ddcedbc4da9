/*
 * Connects the app to the QuickBlox chat backend and keeps a local cache of the user's group
 * conversations, their occupants and a privacy list of blocked users. The constructor configures
 * the SDK, and login() signs in with the stored token. A successful login fetches dialogs, then
 * fetches their users, then rebuilds the cache; it also registers for push and loads the
 * blocked-user list. Most network results come back through callbacks that post follow-up work to
 * a Handler on the app's main looper. Outcomes are reported as MBSuccess or MBError events, which
 * are dispatched to registered listeners on that same looper.
 */
package com.ebay.flookcore.app.controllers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.FlookCoreConstants;
import com.ebay.flookcore.app.messagebox.ChatCreatorHelper;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBMessage;
import com.ebay.flookcore.app.messagebox.MBProfile;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxChatManager;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent.MessageBoxErrorIdentificator;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent.MessageBoxStatus;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent.MessageBoxSuccessIdentificator;
import com.ebay.flookcore.app.messagebox.QBConectionListener;
import com.ebay.flookcore.app.messagebox.QuickBloxApiConstants;
import com.ebay.flookcore.app.models.UserNotificationRegistry;
import com.ebay.flookcore.core.googlecloudmessages.GcmIntentService;
import com.ebay.flookcore.core.googlecloudmessages.GoogleCloudMessageUtils;
import com.ebay.flookcore.core.logger.Logger;
import com.network.manager.networking.model.NotificationCategory;
import com.network.manager.networking.model.UserAuthentication;
import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.QBPrivacyListsManager;
import com.quickblox.chat.listeners.QBPrivacyListListener;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.chat.model.QBPrivacyListItem;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.TransferProtocol;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the session state in mStatus and hasLogedIn, and those two values decide what login()
 * does. Public methods that read mDialogs or mChatUsers expect the constructor to have run with
 * non-null credentials.
 */
public class MessageBoxController {

    /**
     * The public String constants below are Bundle keys. Their values match the literal keys that
     * createConversationInAd reads from its argument and copies into the dialog's custom data.
     */
    public static final String SELLER_IMG_URL = "seller_profile_pic";
    public static final String BUYER_IMG_URL = "buyer_profile_pic";
    public static final String AD_BUYER_KEY = "buyer_id";
    public static final String AD_ID_KEY = "ad_id";
    public static final String AD_SELLER_KEY = "seller_id";
    public static final String AD_DESCRIPTION_KEY = "ad_description";
    public static final String AD_THUMBNAIL_KEY = "ad_thumbnail";
    public static final String SELLER_QBID = "seller_external_id";
    public static final String BUYER_QBID = "buyer_external_id";
    public static final String BUYER_USERNAME = "buyer_username";
    public static final String SELLER_USERNAME = "seller_username";
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private QuickBloxApiConstants mQBCredentials;
    private MessageBoxChatManager mChatManager;
    private MessageBoxStatus mStatus;
    /**
     * Created lazily by addListener. It stays null until the first listener is added, and both
     * notifyAllObserver overloads skip dispatch while it is null.
     */
    private ArrayList<MessageboxEventNotificator> mListeners = null;
    /**
     * Cache of conversations keyed by dialog id. It is a LinkedHashMap, so iteration follows
     * insertion order. After prepareDialogs, that is the server's order, newest last message
     * first.
     */
    private Map<String, MBDialog> mDialogs = null;
    /**
     * Cache of chat users keyed by QuickBlox user id. prepareDialogs fills it,
     * addNewMBDialogRealTimeJustCreated adds to it, and logout(true) clears it.
     */
    private Map<Integer, QBUser> mChatUsers = null;
    private Handler mAsyncRequestsHandler;
    private QBConectionListener mConnectionCallback;
    /**
     * The "users_blocked" privacy list. It stays null until initializeBlockUsers loads or creates
     * it, and logout(true) resets it to null so the next login reads it again.
     */
    private QBPrivacyList mBlockedUsers = null;
    /**
     * Lock object that flagSeller and isUserBlocked hold while walking mBlockedUsers' items.
     */
    private final Object mBlockedUsersLock = new Object();
    private ChatCreatorHelper mChatCreatorHelper;
    private MBProfile mMBProfile;
    /**
     * Becomes true on the first successful login and is reset only by logout(true). login() uses
     * it to choose between relogin and privateLogin.
     */
    private boolean hasLogedIn = false;
    /**
     * Becomes true only in the onSuccess callback of the push subscription. Once set, later first
     * logins skip the push registration step.
     */
    private boolean hasRegisteredPushInQB = false;

    /**
     * Constructor for the MessageBoxController
     * @param credentials QBCredentials for your app
     */
    public MessageBoxController(QuickBloxApiConstants credentials) {
        // With null credentials the constructor only logs, and every other field keeps its default
        // of null or false. getUUID checks for this case and returns an empty string.
        mQBCredentials = credentials;

        if (mQBCredentials == null) {
            Logger.error(TAG, "QBCredentials are wrong, fail to init");
        } else {

            // fastConfigInit must run before any other QuickBlox call. The production branch then
            // swaps the default API, chat and content domains for the ones carried in the
            // credentials.
            QBSettings.getInstance().fastConfigInit(mQBCredentials.getAppID(), mQBCredentials.getAuthKey(),
                    mQBCredentials.getAuthSecret());

            if (mQBCredentials.isProduction()) {
                QBSettings.getInstance().setServerApiDomain(mQBCredentials.getApiEndpoint());
                QBSettings.getInstance().setChatServerDomain(mQBCredentials.getChatEndpoint());
                QBSettings.getInstance().setContentBucketName(mQBCredentials.getS3Bucket());
            }

            // Below API level 11 the SDK is told to use plain HTTP as its transfer protocol. Newer
            // devices keep the SDK default.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                QBSettings.getInstance().setTransferProtocol(TransferProtocol.HTTP);
            }

            QBChatService.setDebugEnabled(AppHelper.getInstance().getDebugFlag());
            mConnectionCallback = new QBConectionListener();
            // Every asynchronous step and every listener callback is posted through this Handler.
            // That makes them run on the main looper, whatever thread the SDK callback arrived on.
            mAsyncRequestsHandler = new Handler(AppHelper.getInstance().getMainLooper());
            mDialogs = new LinkedHashMap<String, MBDialog>();
            mChatUsers = new HashMap<Integer, QBUser>();
            mChatManager = MessageBoxChatManager.getInstance();
            // The controller starts disconnected. login() accepts MB_DISCONECTED and
            // MB_NOT_LOGUED, and it ignores a call made while online, logging in or reconnecting.
            mStatus = MessageBoxStatus.MB_DISCONECTED;
        }
    }

    /**
     * Find out if our user is logged into QB with two booleans hasLogedIn and mStatus we identify the current state
     * of the controller and proceed to the needed case to call the private login function or relogin
     */
    public void login() {

        // Guards against starting a second login while one is running or the session is live. For
        // example, calling login() twice in a row sets MB_LOGING on the first call, and the second
        // call only logs.
        if (mStatus == MessageBoxStatus.MB_ONLINE || mStatus == MessageBoxStatus.MB_LOGING || mStatus == MessageBoxStatus.MB_RECONECTING) {
            Logger.verb(TAG, "already loged or login");
        } else {
            if (hasLogedIn) {
                relogin();
            } else {
                privateLogin();
            }
        }

    }

    /**
     * Method to relogin, it happens when the user has loged in in the same app before
     */
    private void relogin() {
        // Used for later logins within the same process. It skips SDK initialization and session
        // creation and calls chat login directly with the stored user id, token and email.
        if (!AppHelper.userController.hasQBCredentials()) {
            Logger.error(TAG, "userController has no QBCredentials cannot login to QB");
        } else {
            setStatus(MessageBoxStatus.MB_LOGING);
            QBChatService chatService = QBChatService.getInstance();

            UserAuthentication userAuth = AppHelper.userController.getProfile().getUserAuth();

            // The stored extraUserId must be a decimal string. A non-numeric value throws
            // NumberFormatException out of login(), because nothing here catches it.
            final int userId = Integer.parseInt(userAuth.extraUserId);
            final String password = userAuth.extraToken;
            final String email = userAuth.extraEmail;

            final QBUser user = new QBUser(userId);
            user.setPassword(password);
            user.setEmail(email);

            QBEntityCallback callback = new QBEntityCallbackImpl() {
                @Override
                public void onSuccess() {
                    settingSuccessLogin(user);
                }

                @Override
                public void onError(List errors) {
                    Logger.error("QBLoginError", "errors:" + errors.toString());
                    // The SDK reports an already-open chat session as an error. That specific
                    // message is treated as success so the controller still reaches MB_ONLINE.
                    if (errors.contains("You have already logged in chat")) {
                        settingSuccessLogin(user);
                    } else {
                        setStatus(MessageBoxStatus.MB_NOT_LOGUED);
                        notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_LOGIN, null, MessageBoxStatus.MB_NOT_LOGUED);
                    }
                }
            };

            chatService.login(user, callback);
        }

    }

    /**
     * Main method for login, this method initialize the chat service if it still not initialized, and proceed to
     * loggin the user using their actual token to obtain the momentary session and be able to send commands to the Qb server
     * this is the heart of the library, if this method is not called no command will be sent or processed
     */
    private void privateLogin() {
        // First login path. It initializes QBChatService once, with reconnection enabled and the
        // shared connection listener, and creates the ChatCreatorHelper only inside that one-time
        // block.
        if (!AppHelper.userController.hasQBCredentials()) {
            Logger.error(TAG, "userController has no QBCredentials cannot login to QB");
        } else {

            if (!QBChatService.isInitialized()) {
                QBChatService.init(AppHelper.getInstance());
                QBChatService.getInstance().setReconnectionAllowed(true);
                QBChatService.getInstance().addConnectionListener(mConnectionCallback);
                // mChatCreatorHelper is created only here, so anything that uses it assumes the
                // SDK was initialized by this method.
                mChatCreatorHelper = new ChatCreatorHelper(this);
            }

            setStatus(MessageBoxStatus.MB_LOGING);
            QBChatService chatService = QBChatService.getInstance();

            UserAuthentication userAuth = AppHelper.userController.getProfile().getUserAuth();

            final int userId = Integer.parseInt(userAuth.extraUserId);
            final String password = userAuth.extraToken;
            final String email = userAuth.extraEmail;

            final QBUser user = new QBUser(userId);
            user.setPassword(password);
            user.setEmail(email);

            QBEntityCallback callback = new QBEntityCallbackImpl() {
                @Override
                public void onSuccess() {

                    settingSuccessLogin(user);

                }

                @Override
                public void onError(List errors) {

                    Logger.error("QBLoginError", "errors:" + errors.toString());

                    // Same already-logged-in case as in relogin: the SDK error text is matched
                    // exactly and handled as a successful login.
                    if (errors.contains("You have already logged in chat")) {
                        settingSuccessLogin(user);
                    } else {
                        setStatus(MessageBoxStatus.MB_NOT_LOGUED);
                        notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_LOGIN, null,MessageBoxStatus.MB_NOT_LOGUED);
                    }


                }
            };

            // login() only calls this method while hasLogedIn is false, so in practice the else
            // branch runs.
            if (hasLogedIn) {
                chatService.login(user, callback);
            } else {
                try {

                    // Builds a session from the existing token with an expiry set four years
                    // ahead. For example, a call made at some moment gets an expiry of that moment
                    // plus four calendar years.
                    Calendar tmpCale = Calendar.getInstance();
                    tmpCale.add(Calendar.YEAR, 4);
                    QBAuth.createFromExistentToken(user.getPassword(), tmpCale.getTime());
                    chatService.login(user, callback);

                    // onSessionCreated runs on its own thread right after the login request is
                    // sent. It does not wait for the login callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mChatCreatorHelper.onSessionCreated();
                        }
                    }).start();

                } catch (Exception e) {
                    // If building the session or starting login throws, the status goes to
                    // MB_NOT_LOGUED. Listeners then get ERROR_LOGIN carrying that status.
                    e.printStackTrace();
                    setStatus(MessageBoxStatus.MB_NOT_LOGUED);
                    notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_LOGIN, null, MessageBoxStatus.MB_NOT_LOGUED);
                }
            }
        }
    }

    /**
     * Shared success handler for both login paths. The first login does the one-time setup, and
     * every later login only refreshes the dialog cache.
     */
    private void settingSuccessLogin(QBUser user) {
        Logger.warn(TAG, " succcess finish login to QB");
        // Assigns the field directly, so no STATUS_CHANGED event is sent here for a relogin. The
        // first-login branch below sends one itself.
        mStatus = MessageBoxStatus.MB_ONLINE;

        try {//TODO dynamic interval calculation?
            // Presence is sent automatically every 60 seconds. A failure is only printed, so the
            // login still counts as successful.
            QBChatService.getInstance().startAutoSendPresence(60);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!hasLogedIn) {
            mMBProfile = new MBProfile.MBProfileMapper(user).map();

            hasLogedIn = true;
            notifySuccesEvent(MessageBoxSuccessIdentificator.STATUS_CHANGED, null, mStatus);

            // The dialog fetch is posted to the main looper, not run inline. That lets it start
            // after this callback returns.
            mAsyncRequestsHandler.post(new Runnable() {
                @Override
                public void run() {
                    initializeDialogs();
                }
            });

            if (!hasRegisteredPushInQB) {
                // An empty stored GCM registration id means the device is not registered yet, so
                // registration is started and no QuickBlox subscription is made here. A non-empty
                // id is subscribed right away.
                final String registrationId = GoogleCloudMessageUtils.getRegistrationId(AppHelper.getInstance());
                if (registrationId.isEmpty()) {
                    GoogleCloudMessageUtils.registerForPush(AppHelper.getInstance());
                } else {
                    mAsyncRequestsHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            registerOnQBForPush(registrationId);
                        }
                    });
                }
            }

            // Runs on every first login. It does nothing if a blocked list from an earlier session
            // is still held.
            initializeBlockUsers();
        } else {
            mAsyncRequestsHandler.post(new Runnable() {
                @Override
                public void run() {
                    initializeDialogs();
                }
            });
        }
    }

    /**
     * Loads the "users_blocked" privacy list on a worker thread, because the privacy-list calls
     * here are made synchronously. If the server has no such list, it creates an empty one and
     * makes it the default and the active list.
     */
    private void initializeBlockUsers() {
        if (mBlockedUsers == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QBPrivacyListsManager pmanager = QBChatService.getInstance().getPrivacyListsManager();
                    if (pmanager != null) {
                        try {
                            mBlockedUsers = pmanager.getPrivacyList("users_blocked");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed read must not replace the server's list with an empty one;
                            // mBlockedUsers stays null, so the next initialization reads it again.
                            return;
                        }

                        // A null result from a successful read means the list does not exist on
                        // the server yet. An empty list is then created and registered in three
                        // steps: stored, then set as default, then set as active.
                        if (mBlockedUsers == null) {
                            try {
                                ArrayList<QBPrivacyListItem> newlist = new ArrayList<QBPrivacyListItem>();
                                mBlockedUsers = new QBPrivacyList(newlist, "users_blocked");
                                pmanager.setPrivacyList(mBlockedUsers);
                                pmanager.setPrivacyListAsDefault(mBlockedUsers);
                                pmanager.setPrivacyListAsActive(mBlockedUsers);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The listener only logs list changes. It does not update mBlockedUsers.
                        pmanager.addPrivacyListListener(new QBPrivacyListListener() {
                            @Override
                            public void setPrivacyList(String listName, List<QBPrivacyListItem> listItem) {
                                Logger.warn("setPrivacyList", "" + listName);
                            }

                            @Override
                            public void updatedPrivacyList(String listName) {
                                Logger.warn("updatedPrivacyList", "" + listName);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * @return GCM regid for device
     */
    public String getUUID() {
        // Returns the stored GCM registration id, or an empty string when the controller was built
        // without credentials.
        return mQBCredentials != null ? GoogleCloudMessageUtils.getRegistrationId(AppHelper.getInstance()) : "";
    }

    /**
     * Get the list of dialog that determine our conversations on QB, if this method is successful it will notify
     * the event RETRIEVED_CHATS if it fail it will fire the event ERROR_RETRIEVED_CHATS
     */
    public void initializeDialogs() {
        // Collects every occupant id of every dialog, including the current user. The same id is
        // added once per dialog it appears in.
        final ArrayList<Integer> tmpUsers = new ArrayList<Integer>();

        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        // Requests up to 100 group dialogs, newest last message first. That order becomes the
        // insertion order of mDialogs.
        requestBuilder.setPagesLimit(100);
        requestBuilder.sortDesc("last_message_date_sent");

        QBChatService.getInstance().getChatDialogs(QBDialogType.GROUP, requestBuilder, new QBEntityCallback<ArrayList<QBDialog>>() {

            @Override
            public void onSuccess(final ArrayList<QBDialog> qbDialogs, Bundle bundle) {

                Logger.warn("QBGETDIALOGS", "sucess get dialogs");

                for (QBDialog dialog : qbDialogs) {
                    tmpUsers.addAll(dialog.getOccupants());
                }

                // The user lookup is posted back to the main looper rather than called from inside
                // the SDK callback.
                mAsyncRequestsHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getUsersFromDialogs(qbDialogs, tmpUsers);
                    }
                });
            }

            // The no-argument success form carries no dialogs. It sends no event, so listeners get
            // neither RETRIEVED_CHATS nor an error.
            @Override
            public void onSuccess() {
                Logger.warn("QBGETDIALOGS", "finished get dialogs empty dialogs");

            }

            @Override
            public void onError(List<String> errors) {
                Logger.error("QBGETDIALOGS", "errors:" + errors.toString());
                // Uses the two-argument form, so the error reports MB_ONLINE as its status.
                notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_RETRIEVED_CHATS, null);
            }

        });
    }

    /**
     * Second step of the dialog refresh. It fetches the QBUser records for the collected ids, at
     * most 100 per page, and then hands both lists to prepareDialogs.
     */
    private void getUsersFromDialogs(final ArrayList<QBDialog> dialogs, ArrayList<Integer> usersIds) {

        QBPagedRequestBuilder requestbuilder = new QBPagedRequestBuilder();
        requestbuilder.setPerPage(100);

        QBUsers.getUsersByIDs(usersIds, requestbuilder, new QBEntityCallback<ArrayList<QBUser>>() {

            @Override
            public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
                Logger.warn("GETUSERSFORMDIALOG", "success get users from dialogs");
                prepareDialogs(dialogs, qbUsers);
            }

            @Override
            public void onSuccess() {
                Logger.warn("GETUSERSFORMDIALOG", "success empty get users from dialogs");
            }

            @Override
            public void onError(List<String> errors) {
                Logger.error("GETUSERSFORMDIALOG", "errors:" + errors);
                notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_RETRIEVED_CHATS, null);
            }
        });
    }

    /**
     * Replaces both caches with the fetched data. The maps are cleared first, so dialogs and users
     * removed on the server disappear locally.
     */
    private void prepareDialogs(ArrayList<QBDialog> dialogs, ArrayList<QBUser> users) {
        mChatUsers.clear();
        mDialogs.clear();
        for (QBUser user : users) {
            mChatUsers.put(user.getId(), user);
        }

        for (QBDialog dialog : dialogs) {
            MBDialog mbDialog = new MBDialog.MBDialogMapper(dialog).map();
            mDialogs.put(mbDialog.getDialogId(), mbDialog);
            // Each cached dialog joins its chat room with the flag false.
            // addNewMBDialogRealTimeJustCreated is the one caller that passes true.
            mbDialog.joinChat(false);
        }

        // The chat manager is initialized only after the dialog map is rebuilt. RETRIEVED_CHATS is
        // sent after that.
        mChatManager.initialize();
        notifySuccesEvent(MessageBoxSuccessIdentificator.RETRIEVED_CHATS, null);

        // Starts the creator helper's session listener on a worker thread if it was not attached
        // during privateLogin.
        if (!mChatCreatorHelper.isCreatorListenerAdded()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mChatCreatorHelper.onSessionCreated();
                }
            }).start();

        }
    }

    /**
     * @param clearAll if this parameter is true all other elements related to QB will reset including the end of other
     *                 listeners
     */
    public void logout(final boolean clearAll) {
        // Without a prior login, only the status changes, and a STATUS_CHANGED event is sent.
        if (!hasLogedIn) {
            setStatus(MessageBoxStatus.MB_NOT_LOGUED, true);
        } else {

            QBChatService.getInstance().logout(new QBEntityCallbackImpl() {
                @Override
                public void onSuccess() {
                    // On a successful chat logout, every joined room is left and automatic
                    // presence is stopped. This happens before any clean-up.
                    leaveAllChatRooms();
                    QBChatService.getInstance().stopAutoSendPresence();

                    // A full clear also drops the user cache and the blocked list, removes this
                    // device's push subscription, detaches the connection listener, and destroys
                    // the creator helper and the chat service.
                    if (clearAll) {
                        mChatUsers.clear();
                        mBlockedUsers = null;
                        unRegisterFromQB();
                        QBChatService.getInstance().removeConnectionListener(mConnectionCallback);
                        mChatCreatorHelper.destroy();
                        QBChatService.getInstance().destroy();
                    }

                    // The dialog cache is emptied on every successful logout, whether or not
                    // clearAll is set.
                    mDialogs.clear();

                    Logger.warn("QBChatService", "logout success");
                    setStatus(MessageBoxStatus.MB_NOT_LOGUED, true);
                    notifySuccesEvent(MessageBoxSuccessIdentificator.STATUS_CHANGED, null, mStatus);

                }

                @Override
                public void onError(List list) {
                    Logger.error("QBChatService", "logout error " + list.toString());
                    notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_LOGIN, null);
                }
            });

            // hasLogedIn is reset right away, not in the callback, so a login() made afterwards
            // takes the privateLogin path.
            if (clearAll) {
                hasLogedIn = false;
            }
        }
    }

    /**
     * Lazily creates the list. The same listener instance is added only once.
     */
    public void addListener(MessageboxEventNotificator listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<MessageboxEventNotificator>();
        }

        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MessageboxEventNotificator listener) {
        if (mListeners != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }

    }

    /**
     * Each listener gets its own Runnable posted to the main looper. Events raised on worker
     * threads, such as in flagSeller or deleteDialog, still reach listeners on that looper, one
     * post per listener.
     */
    private void notifyAllObserver(final MBSuccess event) {
        if (mListeners != null) {
            for (final MessageboxEventNotificator listener : mListeners) {
                mAsyncRequestsHandler.post(new Runnable() {
                    @Override
                    public void run() {
						listener.onMBEvent(event);
                    }
                });
            }
        }
    }

    /**
     * Error counterpart of the success dispatch. Every error event is delivered to each listener
     * through a posted Runnable.
     */
    private void notifyAllObserver(final MBError event) {
        if (mListeners != null) {
            for (final MessageboxEventNotificator listener : mListeners) {
                mAsyncRequestsHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMBErrorEvent(event);
                    }
                });
            }
        }
    }
    
    /**
     * Public form of setStatus. When notify is true, a STATUS_CHANGED event carrying the new
     * status follows the change.
     */
    public void setStatus(MessageBoxStatus newstatus, boolean notify) {

        setStatus(newstatus);

        if (notify) {
            notifySuccesEvent(MessageBoxSuccessIdentificator.STATUS_CHANGED, null, newstatus);
        }
    }

    public MessageBoxStatus getStatus() {
        return mStatus;
    }

    /**
     * Internal setter that changes the status without notifying anyone.
     */
    private void setStatus(MessageBoxStatus newStatus) {
        mStatus = newStatus;
    }

    public boolean isHasLogedIn() {
        return hasLogedIn;
    }

    /**
     * Returns the first occupant whose id differs from the current user's. For example, occupants
     * [10, 25] with current id 10 give 25. If every occupant matches, -1 is returned. Before the
     * profile exists, the current id is taken as 0.
     */
    public Integer getOpponentIDForDialog(QBDialog dialog) {
        //assume the dialog has only 2 occupants
        Integer opponentID = -1;
        int i = mMBProfile != null ? mMBProfile.getId() : 0;
        for (Integer userID : dialog.getOccupants()) {
            if (!userID.equals(i)) {
                opponentID = userID;
                break;
            }

        }

        return opponentID;
    }

    /**
     * Returns a snapshot of the cached dialogs sorted by last message date, newest first.
     * Multiplying compareTo by -1 reverses the order: dates 3 and 7 compare to -1, which becomes
     * 1, so 7 sorts before 3.
     */
    public List<MBDialog> getDialogs() {

        // Arrays.asList over a copied array gives a fixed-size list. Sorting it does not touch
        // mDialogs, but callers cannot add to or remove from the returned list.
        final List dialogsList = Arrays.asList(mDialogs.values().toArray());

        Collections.sort(dialogsList, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                MBDialog lhsDialog = (MBDialog) lhs;
                MBDialog rhsDialog = (MBDialog) rhs;

                return (lhsDialog.getLastMessageDateSent().compareTo(rhsDialog.getLastMessageDateSent()))*-1;
            }
        });

        return dialogsList;
    }

    /**
     * Returns every cached dialog whose ad id equals adId, in map order. A dialog with a null ad
     * id would throw here.
     */
    public List<MBDialog> getFilteredDialogs(String adId) {
        List<MBDialog> result = new ArrayList<MBDialog>();

        Set<Map.Entry<String, MBDialog>> conversation = mDialogs.entrySet();

        for (Map.Entry<String, MBDialog> entry : conversation) {

            if (entry.getValue().getAdId().equals(adId)) {
                result.add(entry.getValue());
            }
        }

        return result;
    }

    /**
     * Like getFilteredDialogs, but a dialog is left out when either its buyer or its seller is
     * blocked according to isUserBlocked.
     */
    public List<MBDialog> getFilteredDialogsWithoutBlockedUsers(String adId) {
        List<MBDialog> result = new ArrayList<MBDialog>();

        Set<Map.Entry<String, MBDialog>> conversation = mDialogs.entrySet();

        for (Map.Entry<String, MBDialog> entry : conversation) {

            if (entry.getValue().getAdId().equals(adId) && !(isUserBlocked(entry.getValue().getBuyerQbId()) || isUserBlocked(entry.getValue().getSellerQBId()))) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    public MessageBoxChatManager getChatManager() {
        return mChatManager;
    }

    public Handler getAsyncRequestsHandler() {
        return mAsyncRequestsHandler;
    }

    /**
     * Returns 0 until a login has built the profile.
     */
    public int getCurrentUserId() {
        return mMBProfile == null ? 0 : mMBProfile.getId();
    }

    /**
     * Returns null for an unknown id, and also when the map was never created.
     */
    public MBDialog getDialog(String dialogId) {
        return mDialogs == null ? null : mDialogs.get(dialogId);
    }

    /**
     * Builds the event object and fans it out through notifyAllObserver. refid identifies the
     * dialog, user or message the event is about.
     */
    public void notifySuccesEvent(MessageBoxSuccessIdentificator identifier, String refid, MessageBoxStatus Status) {
        MBSuccess event = new MBSuccess();
        event.eventType = identifier;
        event.actualStatus = Status;
        event.refId = refid;

        notifyAllObserver(event);
    }

    /**
     * Short form of the success event that always reports MB_ONLINE as the status.
     */
    public void notifySuccesEvent(MessageBoxSuccessIdentificator identifier, String refid) {
        notifySuccesEvent(identifier, refid, MessageBoxStatus.MB_ONLINE);
    }

    public void notifyErrorEvent(MessageBoxErrorIdentificator identifier, String refId, MessageBoxStatus Status) {
        MBError error = new MBError();
        error.errorType = identifier;
        error.actualStatus = Status;
        error.refId = refId;
        notifyAllObserver(error);
    }

    /**
     * Short form of the error event that reports MB_ONLINE, even when the failure happened while
     * offline.
     */
    public void notifyErrorEvent(MessageBoxErrorIdentificator identifier, String refid) {
        notifyErrorEvent(identifier, refid, MessageBoxStatus.MB_ONLINE);
    }

    /**
     * True as soon as any cached dialog belongs to the ad. The scan stops at the first match.
     */
    public boolean existConversation(String AdId) {
        Boolean result = false;
        Set<Map.Entry<String, MBDialog>> conversation = mDialogs.entrySet();

        for (Map.Entry<String, MBDialog> entry : conversation) {
            MBDialog dialog = entry.getValue();
            if (dialog.getAdId().equals(AdId)) {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * This function create dialogs where n buyers can speak to 1 seller but 1 buyer can only speak to 1 seller
     * @param adinfo ad and participant data for the new conversation
     */
    public void createConversationInAd(final Bundle adinfo) {//TODO create a ad mapper

        // Requires a completed first login. Otherwise it sends ERROR_LOGIN_REQUIRED with
        // MB_NOT_LOGUED and makes no network call.
        if (!hasLogedIn) {
            notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_LOGIN_REQUIRED, null, MessageBoxStatus.MB_NOT_LOGUED);
        } else {

            // Bundle.getInt returns 0 when "opponent_id" is missing. That case is replaced by the
            // fixed id below.
            int qbopponent = adinfo.getInt("opponent_id");

            if(qbopponent == 0){
                qbopponent = 2389828;
            }

            final int chatopp = qbopponent;

            QBDialog dialog = new QBDialog();
            ArrayList<Integer> occupants = new ArrayList<Integer>();
            // The new group dialog has two occupants: the current user and the opponent.
            occupants.add(getCurrentUserId());
            occupants.add(chatopp);
            // Dialog name joins ad, buyer and seller ids with dashes. For example, ad "77", buyer
            // "5" and seller "9" give "77-5-9". A missing key shows up as "null" in that position.
            dialog.setName(adinfo.getString("ad_id") + "-" + adinfo.getString("buyer_id") + "-" + adinfo.getString("seller_id"));
            dialog.setType(QBDialogType.GROUP);
            dialog.setOccupantsIds(occupants);

            // Custom dialog data uses the "data[field]" key form with class_name "conversations".
            // The two external ids are ints turned into strings, so a missing one becomes "0".
            Map<String, String> map = new HashMap<String, String>();
            map.put("data[ad_id]", adinfo.getString("ad_id"));
            map.put("data[seller_id]", adinfo.getString("seller_id"));
            map.put("data[seller_username]", adinfo.getString("seller_username"));
            map.put("data[seller_profile_pic]", adinfo.getString("seller_profile_pic"));
            map.put("data[buyer_id]", adinfo.getString("buyer_id"));
            map.put("data[buyer_username]", adinfo.getString("buyer_username"));
            map.put("data[buyer_profile_pic]", adinfo.getString("buyer_profile_pic"));
            map.put("data[ad_thumbnail]", adinfo.getString("ad_thumbnail"));
            map.put("data[ad_description]", adinfo.getString("ad_description"));
            map.put("data[seller_external_id]", adinfo.getInt("seller_external_id") + "");
            map.put("data[buyer_external_id]", adinfo.getInt("buyer_external_id") + "");
            map.put("data[class_name]", "conversations");

            dialog.setData(map);

            QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();
            groupChatManager.createDialog(dialog, new QBEntityCallbackImpl<QBDialog>() {

                @Override
                public void onSuccess(final QBDialog newdialog, Bundle args) {
                    // The created dialog is added to the cache on the main looper, not inside the
                    // SDK callback.
                    mAsyncRequestsHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            createNewMBDialog(newdialog);
                        }
                    });
                }

                @Override
                public void onError(List<String> errors) {
                    Logger.warn(TAG, "Error:" + errors);
                    notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_CREATED_CHAT, null);
                }
            });
        }

    }

    /**
     * Maps the server dialog, caches it, joins its room and sends CREATED_CHAT carrying the dialog
     * id. It then tells the creator helper about the new dialog.
     */
    private void createNewMBDialog(QBDialog dialog) {
        MBDialog newdialog = new MBDialog.MBDialogMapper(dialog).map();
        mDialogs.put(newdialog.getDialogId(), newdialog);
        newdialog.joinChat(false);
        notifySuccesEvent(MessageBoxSuccessIdentificator.CREATED_CHAT, newdialog.getDialogId());

        mChatCreatorHelper.notifiyDialogCreation(newdialog);

    }

    /**
     * Returns the first cached dialog for the ad in map order, or null if there is none.
     */
    public MBDialog getDialogRelatedWithAd(String AdId) {
        MBDialog result = null;
        Set<Map.Entry<String, MBDialog>> conversation = mDialogs.entrySet();

        for (Map.Entry<String, MBDialog> entry : conversation) {
            MBDialog dialog = entry.getValue();
            if (dialog.getAdId().equals(AdId)) {
                result = dialog;
                break;
            }
        }

        return result;
    }

    public boolean isUserRetrieved(int userId) {
        return mChatUsers.containsKey(userId);
    }

    /**
     * Used for dialogs that arrive while the session is live. It joins with the flag true and
     * caches both the dialog and its user. The CREATED_CHAT event here carries the ad id, not the
     * dialog id.
     */
    public void addNewMBDialogRealTimeJustCreated(MBDialog dialog, QBUser user) {

        dialog.joinChat(true);
        mDialogs.put(dialog.getDialogId(), dialog);

        mChatUsers.put(user.getId(), user);
        notifySuccesEvent(MessageBoxSuccessIdentificator.CREATED_CHAT, dialog.getAdId());
    }

    /**
     * Takes the user from mChatUsers. The user must already be cached (see isUserRetrieved),
     * because the overload it calls reads the user's id.
     */
    public void addNewMBDialogRealTimeJustCreated(MBDialog dialog, int userid) {
        QBUser user = mChatUsers.get(userid);
        addNewMBDialogRealTimeJustCreated(dialog, user);
    }

    /**
     * Removes the dialog from the cache first, then confirms with the server. An unknown dialogId
     * does nothing and sends no event.
     */
    public void deleteDialog(final String dialogId) {
        final MBDialog dialogToDelete = mDialogs.get(dialogId);

        if (dialogToDelete != null) {
            // The opponent is worked out before the removal. It is passed to the creator helper
            // once the server delete succeeds.
            final int opponent = getOpponentIDForDialog(dialogToDelete.getQBDialog());
            dialogToDelete.setIsConversationDeleting(true);
            mDialogs.remove(dialogId);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both branches send DELETED_CHAT straight away. Only when the deleting flag
                    // is still set is the server delete posted to the main looper.
                    if (!dialogToDelete.getIsConversationDeleting()) {
                        notifySuccesEvent(MessageBoxSuccessIdentificator.DELETED_CHAT, dialogId);
                    } else {
                        notifySuccesEvent(MessageBoxSuccessIdentificator.DELETED_CHAT, dialogId);
                        mAsyncRequestsHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();
                                groupChatManager.deleteDialog(dialogId, new QBEntityCallbackImpl<Void>() {

                                    @Override
                                    public void onSuccess() {
                                        mChatCreatorHelper.notifiyDialogDeleted(dialogId, opponent);
                                    }

                                    @Override
                                    public void onError(List<String> errors) {
                                        // A failed server delete undoes the local removal. It
                                        // clears the flag, puts the same object back under its id,
                                        // and reports ERROR_DELETED_CHAT.
                                        dialogToDelete.setIsConversationDeleting(false);
                                        mDialogs.put(dialogId, dialogToDelete);
                                        notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_DELETED_CHAT, dialogId);
                                    }
                                });
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Adds up getTotalUnreadCount over the cached dialogs. A dialog is skipped when it, its
     * QBDialog or that dialog's unread count is null; for example, counts 2 and 3 plus one null
     * give 5.
     */
    public int getNumberOfUnreadMessages() {

        int result = 0;

        Set<Map.Entry<String, MBDialog>> conversation = mDialogs.entrySet();

        for (Map.Entry<String, MBDialog> entry : conversation) {
            MBDialog dialog = entry.getValue();
            if (dialog != null && dialog.getQBDialog() != null && dialog.getQBDialog().getUnreadMessageCount() != null) {
                result = result + dialog.getTotalUnreadCount();
            }
        }

        return result;
    }

    /**
     * Counts the cached dialogs for the ad. A null or empty adId gives 0 without scanning.
     */
    public int getNumberOfChatsWithAD(String AdId) {
        int result = 0;

        if (AdId != null && !AdId.isEmpty()) {

            Set<Map.Entry<String, MBDialog>> mydialogs = mDialogs.entrySet();

            for (Map.Entry<String, MBDialog> entry : mydialogs) {

                if (entry.getValue().getAdId().equals(AdId)) {
                    result++;
                }

            }
        }

        return result;
    }

    /**
     * True as soon as one dialog for the ad reports unread messages. A null or empty adId gives
     * false.
     */
    public boolean hasChatsNewMessages(String AdId) {

        if (AdId != null && !AdId.isEmpty()) {

            Set<Map.Entry<String, MBDialog>> mydialogs = mDialogs.entrySet();

            for (Map.Entry<String, MBDialog> entry : mydialogs) {

                if (entry.getValue().getAdId().equals(AdId) && entry.getValue().thereAreUnreadMessages()) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Subscribes this device to QuickBlox push using the GCM registration id and the ANDROID_ID as
     * the device id. The push environment is production only when the default config name equals
     * the production value.
     */
    public void registerOnQBForPush(final String registrationid) {

        final String udid = Settings.System.getString(AppHelper.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

        QBEnvironment env;

        if (FlookCoreConstants.getDefaultConfigName(AppHelper.getInstance()).equals(FlookCoreConstants.ENVIRONMENT.PRODUCTION.getValue()))
            env = QBEnvironment.PRODUCTION;
        else
            env = QBEnvironment.DEVELOPMENT;

        final QBEnvironment environment = env;

        mAsyncRequestsHandler.post(new Runnable() {
            @Override
            public void run() {
                QBMessages.subscribeToPushNotificationsTask(registrationid, udid, environment, new QBEntityCallback<ArrayList<QBSubscription>>() {
                    @Override
                    public void onSuccess(ArrayList<QBSubscription> qbSubscriptions, Bundle bundle) {
                        // This flag is set only here, so a failed subscription is tried again on
                        // the next first login.
                        hasRegisteredPushInQB = true;
                        Logger.warn("MessageBoxController", "registerd in push notifications");

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(List<String> strings) {
                        Logger.error("MessageBoxController", "ERROR in push notifications");
                    }
                });
            }
        });

    }

    /**
     * Fetches this account's push subscriptions and deletes the first one whose device id equals
     * this device's ANDROID_ID. The results of both calls are ignored.
     */
    public void unRegisterFromQB() {
        final String udid = Settings.System.getString(AppHelper.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

        mAsyncRequestsHandler.post(new Runnable() {
            @Override
            public void run() {
                QBMessages.getSubscriptions(new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {

                    @Override
                    public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle args) {

                        for (QBSubscription subscription : subscriptions) {
                            if (subscription.getDevice().getId().equals(udid)) {
                                QBMessages.deleteSubscription(subscription.getId(), new QBEntityCallbackImpl<Void>() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(List<String> errors) {
                                    }
                                });
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(List<String> errors) {
                    }
                });
            }
        });

    }

    /**
     * Adds, flips or removes a GROUP_USER_ID rule for the user in the blocked list, then pushes
     * the whole list to the server on a worker thread. The pushed list is stored, set as default
     * and set as active. It ends with BLOCKED_USER or UNBLOCKED_USER, or with ERROR_PRIVACY_LIST
     * if any step throws.
     */
    public void flagSeller(final String QBUserId, final boolean block) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                QBPrivacyListsManager pmanager = QBChatService.getInstance().getPrivacyListsManager();
                try {
                    if (pmanager != null) {
                        QBPrivacyListItem item = new QBPrivacyListItem();
                        item.setType(QBPrivacyListItem.Type.GROUP_USER_ID);
                        item.setValueForType(QBUserId);
                        item.setAllow(!block);

                        // The scan and the change happen under the lock, so isUserBlocked never
                        // walks the item list while it is being changed.
                        synchronized (mBlockedUsersLock) {
                        QBPrivacyListItem itemTocheck = null;

                        for (QBPrivacyListItem tmpitem : mBlockedUsers.getItems()) {
                            if (tmpitem.getValueForType().equals(item.getValueForType())) {
                                itemTocheck = tmpitem;
                                Logger.warn("PrivacyListUser", "already found rule for user");
                                break;
                            }
                        }

                        // Blocking adds a new deny rule, or sets an existing rule to deny.
                        // Unblocking with no rule only logs.
                        if (block) {

                            if (itemTocheck == null) {
                                mBlockedUsers.getItems().add(item);
                                Logger.warn("SetRuleUser", item.getValueForType() + " " + item.isAllow());
                            } else {
                                itemTocheck.setAllow(block ? false : true);
                                Logger.warn("SetRuleUser", itemTocheck.getValueForType() + " " + item.isAllow());
                            }
                        } else {
                            if (itemTocheck == null) {
                                Logger.warn("SetRuleUser", "no rule, no needed");
                            } else {

                                // With a single item, that item is the rule just found. It is kept
                                // and switched to allow instead of being removed, so the list is
                                // never left empty. With two or more items, the rule is removed.
                                if(mBlockedUsers.getItems().size()<2){
                                    mBlockedUsers.getItems().get(0).setAllow(true);
                                } else {
                                    mBlockedUsers.getItems().remove(itemTocheck);
                                }

                                Logger.warn("SetRuleUser", "removed " + itemTocheck.getValueForType());
                            }
                        }
                        }

                        // The list is stored, set as default and set as active each time, the same
                        // way initializeBlockUsers registers it.
                        pmanager.setPrivacyList(mBlockedUsers);
                        pmanager.setPrivacyListAsDefault(mBlockedUsers);
                        pmanager.setPrivacyListAsActive(mBlockedUsers);

                        notifySuccesEvent(block ? MessageBoxSuccessIdentificator.BLOCKED_USER : MessageBoxSuccessIdentificator.UNBLOCKED_USER, QBUserId);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_PRIVACY_LIST, QBUserId);
                }
            }
        }).start();
    }

    /**
     * Appends the user to the dialog's occupants on the server. On success, the local QBDialog
     * takes the server's occupant list and the creator helper is notified. An unknown dialog id
     * does nothing.
     */
    public void addUserToConversation(final int userId, String DialogId) {
        final MBDialog mbdialog = mDialogs.get(DialogId);

        if (mbdialog != null) {
            final QBDialog qbdialog = mbdialog.getQBDialog();
            QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
            requestBuilder.push("occupants_ids", userId);

            QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();
            groupChatManager.updateDialog(qbdialog, requestBuilder, new QBEntityCallbackImpl<QBDialog>() {

                @Override
                public void onSuccess(QBDialog dialog, Bundle args) {
                    // The event's refId is the added user's id as a string.
                    notifySuccesEvent(MessageBoxSuccessIdentificator.ADDED_USER, userId + "");
                    mbdialog.getQBDialog().setOccupantsIds(dialog.getOccupants());
                    mChatCreatorHelper.notifiyDialogCreation(mbdialog);
                }

                @Override
                public void onError(List<String> errors) {
                    notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_ADDED_USER, userId + "");
                }
            });
        }
    }

    /**
     * Drops the leaving user's id from the cached dialog's occupant list. An unknown dialog does
     * nothing, and an id that is not numeric is caught and printed.
     */
    public void onUserLeaveConversation(String dialog, String user) {
        MBDialog currentdialog = mDialogs.get(dialog);

        if (currentdialog != null) {
            try {
                int userLeave = Integer.parseInt(user);
                int index = -1;
                ArrayList<Integer> tmplist = currentdialog.getQBDialog().getOccupants();
                for (int i = 0; i < tmplist.size(); i++) {
                    // Comparing the Integer element with the int unboxes it, so ids are compared
                    // by value.
                    if (tmplist.get(i) == userLeave) {
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    // index is an int, so remove(int) drops that position rather than an element
                    // equal to the id.
                    tmplist.remove(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True only when the list holds a rule with this user id whose allow flag is false. A rule
     * switched back to allow, or a list not loaded yet, gives false.
     */
    public boolean isUserBlocked(String qbUserId) {
        boolean result = false;
        QBPrivacyListItem item = new QBPrivacyListItem();
        item.setType(QBPrivacyListItem.Type.GROUP_USER_ID);
        item.setValueForType(qbUserId);

        synchronized (mBlockedUsersLock) {
            if (mBlockedUsers != null) {
                for (QBPrivacyListItem tmpitem : mBlockedUsers.getItems()) {
                    if (tmpitem.getValueForType().equals(item.getValueForType()) && !tmpitem.isAllow()) {
                        result = true;
                        break;
                    }
                }
            }
        }


        return result;
    }

    /**
     * Marks every message with this id as FAILED and sends ERROR_SEND_MESSAGE for it. The break
     * ends only the scan of the current dialog, so the other dialogs are still checked.
     */
    public void notifyFailedMessage(String messageID) {

        for (MBDialog dialog : mDialogs.values()) {
            for (MBMessage msj : dialog.getConversationMessages()) {
                if (msj.getId().equals(messageID)) {

                    msj.setStatus(MBMessage.MBMessageStatus.FAILED);
                    notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_SEND_MESSAGE, msj.getId());
                    break;
                }

            }
        }
    }

    public void showSystemNotificationIfNecesary(String message) {

        // Only runs while the app is in the background. A missing registry counts as push enabled
        // for new messages.
        if (AppHelper.getInstance().isAppInBackground()) {

            UserNotificationRegistry registry = AppHelper.userController.loadNotificationRegistryState(NotificationCategory.NotificationFeature.NEW_MESSAGE);

                if (registry == null || registry.hasNotification(NotificationCategory.NotificationMode.PUSH)) {

                    Intent intent = new Intent(AppHelper.getInstance(), GcmIntentService.class);
                    intent.putExtra("message", message);

                    // Start the service, keeping the device awake while it is launching.
                    WakefulBroadcastReceiver.startWakefulService(AppHelper.getInstance(), intent);
                }

        }
    }

    /**
     * Each room is left inside its own try, so one failing leave does not stop the rest.
     */
    public void leaveAllChatRooms() {
        for (MBDialog dialog : mDialogs.values()) {
            try{
                dialog.getChat().leave();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Listener for notification events.
     */
    public interface MessageboxEventNotificator {

        /**
         * Get notifications events.
         */
        void onMBEvent(MBSuccess event);

        /**
         * Error events arrive here. Like onMBEvent, this is called through the controller's
         * Handler on the main looper.
         */
        void onMBErrorEvent(MBError error);
    }

}
