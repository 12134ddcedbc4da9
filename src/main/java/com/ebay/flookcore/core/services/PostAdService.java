/*
 * Runs ad creation and ad update requests as a started Android service, one ad at a time, and
 * keeps a status notification for each ad. The static start helpers build intents that reach
 * onStartCommand. It hands the first request to a handler on a background looper and parks later
 * ones in a shared list. processNextAd pulls the next parked message when an ad finishes, fails or
 * is aborted, and stops the service once the list is empty. Progress, success and error callbacks
 * from the network manager drive the notification text, delayed retries and analytics events. The
 * ad in flight is kept in a static field so isBeingUpdated can be asked from outside.
 */
package com.ebay.flookcore.core.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.crittercism.app.Crittercism;
import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.activities.AdPostedActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.myflook.MyFlookTabsFragment;
import com.ebay.flookcore.ui.fragments.postad.AdPostedFragment;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.progress.ApiProgressRequest;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdPicture;
import com.network.manager.networking.model.ClassifiedsApiProgress;
import com.network.manager.networking.model.PostAdData;
import com.network.manager.networking.model.PostAdRequest;
import com.network.manager.networking.model.TrackEvents;
import com.network.manager.networking.model.TrackEventsGA;
import com.network.manager.networking.request.CreateUserAdRequest;
import com.network.manager.networking.request.PostAdImageRequest;
import com.network.manager.networking.request.PostAdVideoRequest;
import com.network.manager.networking.request.UpdateUserAdRequest;

import java.util.ArrayList;
import java.util.Random;

/**
 * Serves both as the tracking callback given to each request and as the network observer for its
 * tag. All per-ad state lives in the fields below, so only one ad can be in flight, and the next
 * one starts only through processNextAd.
 */
public class PostAdService extends Service implements TrackEvents, NetworkCallback  {

    final private int MEDIA_RETRY_ATTEMPTS = 3;
    /**
     * Remaining automatic retries for a failed media upload of the current ad. Each -3 progress
     * report decrements it and a -5 report restores it to 3.
     */
    private int retryAttempts = 3;
    final private int POST_RETRY_ATTEMPTS = 3;
    /**
     * Whole-request retries made so far for the current ad; onError compares it with
     * POST_RETRY_ATTEMPTS and sets it back to 0 when it gives up.
     */
    private int currentPostAttempt = 0;
    public static final String EXTRA_TAG = "com.ebay.flookcore.core.services.postad.extra.TAG";
    public static final String EXTRA_POST_DATA = "com.ebay.flookcore.core.services.postad.extra.ADDATA";
    private static final String ACTION_POST_AD = "com.ebay.flookcore.core.services.postad.action.POSTAD";
    private static final String ACTION_UPDATE_AD = "com.ebay.flookcore.core.services.postad.action.UPDATEAD";
    public static final String CANCEL_ACTION = "com.ebay.flookcore.core.services.postad.action.CANCEL";

    /**
     * Number of images flagged dirty in the ad being sent, counted in handlePostAd or
     * handleUpdateAd; onProgress compares the finished attachment count with it to choose image or
     * video status text.
     */
    private int dirtyCount;
    private String notificationTitle;

    /**
     * Builder for the current ad's notification. Several paths replace it with a fresh builder,
     * which drops the cancel action and earlier text, so later edits apply only to the
     * replacement.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;

    // IDEALLY THIS SHOULD BE PART OF A QUEUE, FOR NOW, THIS VARIABLE COULD BE HELPFUL
    private static PostAdData mCurrentPostingAd;
    // looper and service handler to handle consecutive requests.
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    // set while an image upload status is shown; reset every time the progress restarts at 0.
    private boolean isPostingPhoto = false;
    private boolean isPostingVideo = false;
    /**
     * Set by the -1 progress code and cleared in processNextAd; while set, onProgress leaves the
     * status text alone.
     */
    private boolean isCancelled = false;

    /**
     * Id of the current ad's notification, replaced with a random value each time a queued message
     * is handled so consecutive ads get separate notifications.
     */
    private int notificationId = 1;

    /**
     * Progress value at the last notification refresh, used to throttle refreshes to steps of at
     * least 5.
     */
    private int lastProgress = 0;

    //queue structure to store pending messages for handling.
    private static ArrayList<Message> messageQueue;

    /**
     * Registers this instance as the observer for its class-name tag before any request is sent;
     * the requests built later are tagged with the same class name.
     */
    public PostAdService() {
        // needed in order to register to send async requests.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(getClass().getName(), this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(getClass().getName(), true, true, null);
    }

    // Handles queued post and update ad requests.
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // synchronizing the servicehandler so the technique can be used on multiple thread situations.
            synchronized (this) {
                // The message object is the intent that arrived in onStartCommand; even a null
                // intent still replaces the notification id below.
                Intent intent = (Intent) msg.obj;
                // A new random id per message keeps the finished notification of the previous ad
                // from being overwritten by the next one.
                notificationId = (new Random()).nextInt();
                if (intent != null) {
                    final String action = intent.getAction();
                    // Both actions read the same parcelable extra and differ only in which request
                    // type the handler builds.
                    if (ACTION_POST_AD.equals(action)) {
                        final PostAdData postAdData = intent.getParcelableExtra(EXTRA_POST_DATA);
                        intent.getStringExtra(EXTRA_TAG);
                        handlePostAd(postAdData);
                    } else if (ACTION_UPDATE_AD.equals(action)) {
                        final PostAdData postAdData = intent.getParcelableExtra(EXTRA_POST_DATA);
                        intent.getStringExtra(EXTRA_TAG);
                        handleUpdateAd(postAdData);
                    }
                }
            }
        }
    }

    /**
     * Asks the service to create an ad; the data travels as a parcelable extra, and the call
     * returns at once while the work runs on the service's background looper.
     */
    public static void startPostingAd(Context context, PostAdData data, String enquiredOn) {
        Intent intent = new Intent(context, PostAdService.class);
        intent.setAction(ACTION_POST_AD);
        intent.putExtra(EXTRA_POST_DATA, data);
        intent.putExtra(EXTRA_TAG, enquiredOn);
        context.startService(intent);
    }

    /**
     * Media request that most recently failed and awaits a delayed retry; it is cleared once that
     * retry runs.
     */
    private static ClassifiedsApi latestFailedMediaUpload;
    /**
     * Request of the ad in flight. Media retries are sent through it, and its type decides the
     * posting or updating wording in notifications.
     */
    private PostAdRequest retryRequest;

    /**
     * Reports whether an ad with the same id is in flight or waiting in the queue; matching is by
     * id only. Before the service has ever been created, both static fields are null and it
     * returns false.
     */
    public static boolean isBeingUpdated(Ad ad) {
        if (mCurrentPostingAd != null) {
            if(mCurrentPostingAd.getID().equals(ad.getId())) {
                //the ad is being updated at the moment.
                return true;
            }
        }
        if(messageQueue != null) {
            for (Message msg :
                    messageQueue) {
                // Each queued message holds the start intent, so the ad data is read back from its
                // extra.
                PostAdData data = ((Intent) msg.obj).getParcelableExtra(EXTRA_POST_DATA);
                if(ad.getId().equals(data.getID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as startPostingAd but with the update action, which makes handleUpdateAd send an update
     * request for the ad's existing id.
     */
    public static void startUpdatingAd(Context context, PostAdData data, String enquiredon) {
        Intent intent = new Intent(context, PostAdService.class);
        intent.setAction(ACTION_UPDATE_AD);
        intent.putExtra(EXTRA_POST_DATA, data);
        intent.putExtra(EXTRA_TAG, enquiredon);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // here the handling begins, looper and handlers are available.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        // Only start id 1 of this service instance is dispatched at once. Every later start is
        // parked in messageQueue until processNextAd hands it over when the current ad ends.
        // Example: three quick calls give start ids 1, 2 and 3; id 1 runs while 2 and 3 wait in
        // that order.
        if(startId == 1) {
        mServiceHandler.sendMessage(msg);
        } else {
            messageQueue.add(msg);
        }
        // the service is not recreated if it gets killed.
        return START_NOT_STICKY;
    }

    /**
     * Builds the create request, records the ad as current, shows an ongoing notification with a
     * cancel action and sends the request. Results arrive later through onSuccess, onError and
     * onProgress. The delayed retry in onError calls this again with the same data.
     */
    private void handlePostAd(PostAdData adData) {
        CreateUserAdRequest request = new CreateUserAdRequest(adData);
        // Reset before counting because the field is shared across ads and retries; example: four
        // images with one marked dirty give 1.
        dirtyCount = 0;
        for (
                AdPicture adpic : adData.getAdImages()
                ) {
            if (adpic.isDirty()) dirtyCount++;
        }

        mCurrentPostingAd = adData;

        // Broadcast intent carrying only the cancel action. Request code 0 with
        // FLAG_UPDATE_CURRENT means every ad reuses the same pending intent.
        Intent cancelReceive = new Intent();

        cancelReceive.setAction(CANCEL_ACTION);

        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(
                PostAdService.this,
                0,
                cancelReceive,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationTitle = mCurrentPostingAd.getTitle();

        mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(notificationTitle).
                setContentText(getString(R.string.post_ad_service_posting_photo)).
                addAction(R.drawable.icon_close_picture, getString(R.string.cancel), pendingIntentCancel).
                setPriority(Notification.PRIORITY_MAX).
                setSmallIcon(R.drawable.ic_flook_notification);

        mBuilder.setOngoing(true);
        // Shown under the id chosen in handleMessage; later updates reuse that id so they replace
        // this notification.
        mNotifyManager.notify(notificationId, mBuilder.build());

        Crittercism.beginTransaction(AnalyticsTracker.CrittericsmTags.DATA_POST_AD.getValue());

        // Kept so failed media uploads can be resent through it and so notifications can tell a
        // create from an update.
        retryRequest = request;
        request.setCallbackTrackEvent(PostAdService.this);
        // Progress and result callbacks carry the class-name tag that the constructor registered
        // as observer.
        request.setProgressTag(getClass().getName());
        request.setTag(getClass().getName()).sendMessage();
    }

    /**
     * Counterpart of handlePostAd for edits: sends an update request for the ad's own id and opens
     * the edit-ad data transaction instead of the post-ad one.
     */
    private void handleUpdateAd(PostAdData adData) {
        UpdateUserAdRequest request = new UpdateUserAdRequest(adData, adData.getID());

        // Counted the same way as in handlePostAd, for the same status logic in onProgress.
        dirtyCount = 0;
        for (
                AdPicture adpic : adData.getAdImages()
                ) {
            if (adpic.isDirty()) dirtyCount++;
        }

        mCurrentPostingAd = adData;

        Intent cancelReceive = new Intent();

        cancelReceive.setAction(CANCEL_ACTION);

        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(
                PostAdService.this,
                0,
                cancelReceive,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationTitle = mCurrentPostingAd.getTitle();

        mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(notificationTitle).
                setContentText(getString(R.string.post_ad_service_posting_photo)).
                addAction(R.drawable.icon_close_picture, getString(R.string.cancel), pendingIntentCancel).
                setPriority(Notification.PRIORITY_MAX).
                setSmallIcon(R.drawable.ic_flook_notification);

        mBuilder.setOngoing(true);
        mNotifyManager.notify(notificationId, mBuilder.build());

        Crittercism.beginTransaction(AnalyticsTracker.CrittericsmTags.DATA_EDIT_AD.getValue());

        retryRequest = request;
        request.setCallbackTrackEvent(PostAdService.this);
        request.setProgressTag(getClass().getName());
        request.setTag(getClass().getName()).sendMessage();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    /**
     * Progress reports also arrive as successes, so the progress type is checked first. A final
     * create or update result goes to onMessageSuccess, and any other type is ignored.
     */
    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        if(api instanceof ApiProgressRequest) {
            onProgress((ApiProgressRequest) api);
        }
        else if(api instanceof PostAdRequest) {
            onMessageSuccess((PostAdRequest) api);
        }
    }

    /**
     * Turns the notification into a finished, tappable, dismissable one, closes the analytics
     * transactions and moves to the next queued ad. onError also lands here when the server
     * answers with a paid-ad warning.
     */
    private void onMessageSuccess(PostAdRequest api) {
        mBuilder.setContentTitle(notificationTitle).
                setProgress(0, 0, false);
        Intent i = null;
        if(api instanceof CreateUserAdRequest) {
            Bundle params = new Bundle();
            // A paid-ad warning yields no posted ad, so a blank ad with PAYABLE status goes to the
            // result screen. The server's message, read as HTML, becomes the notification text.
            if(api.getErrorCode() == ApiErrorCode.PaidAdWarning) {
                Ad ad = new Ad();
                ad.setStatus(Ad.AdStatus.PAYABLE);
                mBuilder.setContentText(api.getErrorString());
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().
                        bigText(Html.fromHtml(api.getErrorString())));
                params.putParcelable("currentAd", ad);
            } else {
                mBuilder.setContentText(getString(R.string.ad_successfully_posted));
                mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(Html.fromHtml(getString(R.string.ad_successfully_posted))));
                params.putParcelable("currentAd", api.getResult());
            }
            // Tapping the notification opens the posted-ad screen, with the ad in a bundle under
            // fragment_params.
            i = new Intent(this, AdPostedActivity.class);
            i.putExtra("fragment_params", params);
            i.putExtra("fragment", AdPostedFragment.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if(api instanceof UpdateUserAdRequest) {
            mBuilder.setContentText(getString(R.string.ad_successfully_updated));
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(Html.fromHtml(getString(R.string.ad_successfully_updated))));
            i = new Intent(this, SecondLevelActivity.class);
            i.putExtra("fragment", MyFlookTabsFragment.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Using notificationId as request code keeps each ad's tap intent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an older finished notification.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        notificationId,
                        i,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);
        mNotifyManager.notify(notificationId, mBuilder.build());
        apptentiveEngage();
        // The edit flag on the ad data picks which success event and transactions to close. This
        // must run before processNextAd clears mCurrentPostingAd.
        if (mCurrentPostingAd.isEditAd()) {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.EDIT_AD_DETAILS, AnalyticsTracker.EventAction.EDIT_AD_SUCCESS, "", 1);
            Crittercism.endTransaction(AnalyticsTracker.CrittericsmTags.EDIT_AD.getValue());
            Crittercism.endTransaction(AnalyticsTracker.CrittericsmTags.DATA_EDIT_AD.getValue());
        } else {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.POST_AD_SUCCESS, "", 1);
            Crittercism.endTransaction(AnalyticsTracker.CrittericsmTags.POST_AD.getValue());
            Crittercism.endTransaction(AnalyticsTracker.CrittericsmTags.DATA_POST_AD.getValue());
        }
        processNextAd();
    }

    private void apptentiveEngage() {
        AppHelper.getInstance().apptentiveEngage(getResources().getString(R.string.apptentive_succesfully_posted_ad));
    }

    /**
     * Values of 0 or more are a percent for the progress bar. Negative values are codes, each with
     * its own branch below.
     */
    private void onProgress(ApiProgressRequest api) {
        ClassifiedsApiProgress progress = api.progress;
        // Attachments already finished, whether they succeeded or failed; compared with dirtyCount
        // to decide which status text applies.
        int attachmentTotal = progress.completed + progress.failed;

        Logger.info(getClass().getSimpleName(), "onProgress: " + progress);

        if (progress.progress >= 0) {
            //posting ad in progress.
            mBuilder.setProgress(100, progress.progress, false);

            // A progress of 0 marks the start of another upload, so the image status text may be
            // set once more for it.
            if (progress.progress == 0) {
                isPostingPhoto = false;
            }
            if (!isCancelled) {
                if (!isPostingPhoto) {
                    // Example: dirtyCount 3, completed 1, failed 0 gives 1, so the image text gets
                    // 2 and total minus totalVideos. Once the sum reaches 3, the video text is
                    // shown instead.
                    if(attachmentTotal < dirtyCount) {
                        mBuilder.setContentText(getString(R.string.UploadStatusImages, attachmentTotal + 1, progress.total - progress.totalVideos));
                        isPostingPhoto = true;
                    } else if (attachmentTotal == dirtyCount) {
                        mBuilder.setContentText(getString(R.string.UploadStatusVideos, progress.totalVideos, progress.totalVideos));
                        isPostingVideo = true;
                    }
                }
            }
            // Example: with lastProgress 0, a report of 3 is skipped; 7 posts and sets
            // lastProgress to 7; 11 is skipped; 12 posts. Only the -5 code resets lastProgress.
            if(progress.progress >= lastProgress + 5) {
                lastProgress = progress.progress;
                mNotifyManager.notify(notificationId, mBuilder.build());
            }
        } else if (progress.progress == -1) {
            //posting process was cancelled.
            if(dirtyCount > 0) {
            }
            // Swaps in a fresh ongoing notification with an indeterminate bar and no cancel
            // action, and blocks status text changes until processNextAd.
            isCancelled = true;
            mBuilder = new NotificationCompat.Builder(this);
            // The posting or updating word comes from the kept request type, not from the ad's
            // edit flag.
            String notificationMessage = String.format(getResources().getString(R.string.post_ad_service_posting_ad), retryRequest instanceof CreateUserAdRequest ? "Posting" : "Updating");
            mBuilder.setContentTitle(notificationTitle).
                    setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(notificationMessage)).
                    setContentText(notificationMessage).
                    setPriority(Notification.PRIORITY_MAX).
                    setProgress(0, 0, true).
                    setSmallIcon(R.drawable.ic_flook_notification);

            mBuilder.setOngoing(true);
            mNotifyManager.notify(notificationId, mBuilder.build());
        } else if (progress.progress == -2) {
            // The -2 code shows the aborted text on a dismissable notification and goes straight
            // to the next queued ad, with no retry and no analytics.
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(notificationTitle).
                    setContentText(getString(R.string.post_ad_service_post_ad_aborted)).
                    setPriority(Notification.PRIORITY_MAX).
                    setSmallIcon(R.drawable.ic_flook_notification);

            mBuilder.setOngoing(false);
            mNotifyManager.notify(notificationId, mBuilder.build());
            processNextAd();
        } else if (progress.progress == -3) {
            // The -3 code is a failed media upload. From 3, the counter allows three delayed
            // retries (3 to 2, 2 to 1, 1 to 0); the fourth failure finds 0 and reports the error.
            if (retryAttempts <= 0) {
                reportMediaError(api);
            } else {
                retryAttempts--;
                // Only image and video requests are stored; any other callback object leaves the
                // earlier value, which may be null, and then the retry sends nothing.
                if(api.progress.callbackObject instanceof PostAdImageRequest) {
                    latestFailedMediaUpload = (PostAdImageRequest)api.progress.callbackObject;
                }  else if(api.progress.callbackObject instanceof PostAdVideoRequest) {
                    latestFailedMediaUpload = (PostAdVideoRequest)api.progress.callbackObject;
                }
                retryMediaUpload();
            }
        } else if (progress.progress == -4) {
            // DO NOT RETRY UPLOAD
        } else if (progress.progress == -5) {
             // The -5 code restores the media retry budget and the throttle baseline.
             retryAttempts = 3;
             lastProgress = 0;
        }
    }

    /**
     * Waits 3 seconds, then asks the current request to resend the stored media upload and clears
     * the stored one. The Handler binds to the looper of the calling thread, so that thread must
     * have one.
     */
    private void retryMediaUpload() {
        Handler handler = new Handler();
        Logger.info("Media upload failed, retrying in 3s...");
        handler.postDelayed(new Runnable() {
            public void run() {
                Logger.info("Retrying media upload...");
                if(latestFailedMediaUpload != null) {
                    retryRequest.retryMediaUpload(latestFailedMediaUpload);
                }
                latestFailedMediaUpload = null;
            }
        }, 3000);
    }

    /**
     * Ends the current ad once media retries run out. It shows a dismissable notification with the
     * server's message, or a generic posting or updating text when that message is null or empty,
     * then moves to the next ad. It stores the failed request as the retry path does, but
     * schedules no retry.
     */
    private void reportMediaError(ApiProgressRequest api) {
        if(api.progress.callbackObject instanceof PostAdImageRequest) {
            latestFailedMediaUpload = (PostAdImageRequest)api.progress.callbackObject;
        }  else if(api.progress.callbackObject instanceof PostAdVideoRequest) {
            latestFailedMediaUpload = (PostAdVideoRequest)api.progress.callbackObject;
        }
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(notificationTitle).
                setPriority(Notification.PRIORITY_MAX).
                setSmallIcon(R.drawable.ic_flook_notification);
        mBuilder.setOngoing(false).setProgress(0, 0, false);
        if( api.progress.message != null && !api.progress.message.equals("")) {
            mBuilder.setContentText(api.progress.message);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(api.progress.message));
        } else {
            String errorString = String.format(getResources().getString(R.string.post_ad_service_generic_error), retryRequest instanceof CreateUserAdRequest ? "posting" : "updating");
            mBuilder.setContentText(errorString);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(errorString));
        }
        mNotifyManager.notify(notificationId, mBuilder.build());

        processNextAd();
    }

    /**
     * Only errors from post or update requests are handled; others are dropped.
     */
    @Override
    public void onError(ClassifiedsApi<?> api) {
        if(api instanceof PostAdRequest) {
            onError((PostAdRequest)api);
        }
    }

    /**
     * Example: counts 0, 1 and 2 each schedule a retry 3 seconds later, so the request can be sent
     * up to 4 times. At count 3, or for the excluded error codes, it falls through to the final
     * handling.
     */
    public void onError(PostAdRequest api) {
        if ( (currentPostAttempt < POST_RETRY_ATTEMPTS) && (api.getErrorCode() != ApiErrorCode.PaidAdWarning) && (api.getErrorCode() != ApiErrorCode.BizError)) {
            // retry up to 3 times, except for paid ad warnings and business errors.
            currentPostAttempt++;
            Logger.info("PostAd failure: will retry in 3 seconds");

            // Crittercism
            if (mCurrentPostingAd.isEditAd()) {
                Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.DATA_EDIT_AD.getValue());
            } else {
                Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.DATA_POST_AD.getValue());
            }
            // The delayed rerun calls handlePostAd or handleUpdateAd again, which builds a new
            // request, recounts dirtyCount and replaces the notification under the same id. The
            // Handler binds to the calling thread's looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if(!mCurrentPostingAd.isEditAd()){
                        Logger.info("retrying post ad...");
                        handlePostAd(mCurrentPostingAd);
                    } else {
                        Logger.info("retrying update ad...");
                        handleUpdateAd(mCurrentPostingAd);
                    }
                }
            }, 3000);
        } else {
            // Reset so the next ad starts with a full retry budget.
            currentPostAttempt = 0;
            // A server message containing this text is shown as the unsupported-characters notice,
            // with no analytics, before moving on.
            if(api.getErrorString() != null && api.getErrorString().contains("Cannot unmarshal content")) {
                mBuilder.setContentText(getString(R.string.unsupported_characteres)).setProgress(0, 0, false);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(notificationId, mBuilder.build());
                processNextAd();
            } else {
                if (mCurrentPostingAd.isEditAd()) {
                    trackPostAdFail(AnalyticsTracker.EventCategory.EDIT_AD_DETAILS, AnalyticsTracker.EventAction.EDIT_AD_FAIL, api.getErrorString());
                    Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.EDIT_AD.getValue());
                    Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.DATA_EDIT_AD.getValue());
                } else {
                    trackPostAdFail(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.POST_AD_FAIL, api.getErrorString());
                    Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.POST_AD.getValue());
                    Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.DATA_POST_AD.getValue());
                }

                Logger.error(getClass().getSimpleName(), (api.getErrorString() != null ? api.getErrorString() : getString(R.string.io_error)));
                // A paid-ad warning is finished through onMessageSuccess, which builds the
                // payable-ad result screen.
                if (api.getErrorCode() == ApiErrorCode.PaidAdWarning) {
                    onMessageSuccess(api);
                } else {
                    mBuilder.setContentTitle(notificationTitle);
                    // The server's message, when present, replaces the generic text and may
                    // contain HTML, hence fromHtml in the expanded style.
                    String errorString = String.format(getResources().getString(R.string.post_ad_service_generic_error), api instanceof CreateUserAdRequest ? "posting" : "updating");
                    if (api.getErrorString() != null) {
                        errorString = api.getErrorString();
                    }
                    mBuilder.setContentText(errorString);
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(Html.fromHtml(errorString))).setProgress(0, 0, false);
                    mBuilder.setOngoing(false);
                    mNotifyManager.notify(notificationId, mBuilder.build());
                    processNextAd();
                }
            }
        }
    }

    /**
     * Runs before the first onStartCommand, which needs the handler made here. Each new service
     * instance replaces the static queue with an empty list.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // service requests must be handled in a background thread, it prevents UI locks.
        messageQueue = new ArrayList<>();
        // Start up the thread running the service.  Note that we create a
        // separate thread and use itto service incoming postad requests.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // thread with its own Looper.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * Receives upload events from the request through the callback set in handlePostAd and
     * handleUpdateAd. Attempts only open a per-media transaction, retries only log an event,
     * success and failure do both, and other events are ignored.
     */
    @Override
    public void eventToTrack(TrackEventsGA event) {
        switch (event) {
            case ADD_IMAGE_ATTEMPT:
                Crittercism.beginTransaction(AnalyticsTracker.CrittericsmTags.IMAGE_POST_AD.getValue());
                break;
            case ADD_IMAGE_FAIL:
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.ADD_IMAGE_FAIL, "", 1);
                Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.IMAGE_POST_AD.getValue());
                break;
            case ADD_IMAGE_SUCCESS:
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.ADD_IMAGE_SUCCESS, "", 1);
                Crittercism.endTransaction(AnalyticsTracker.CrittericsmTags.IMAGE_POST_AD.getValue());
                break;
            case ADD_IMAGE_RETRY:
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.ADD_IMAGE_RETRY, "", 1);
                break;
            case ADD_VIDEO_RETRY:
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.ADD_VIDEO_RETRY, "", 1);
                break;
            case ADD_VIDEO_ATTEMPT:
                Crittercism.beginTransaction(AnalyticsTracker.CrittericsmTags.VIDEO_POST_AD.getValue());
                break;
            case ADD_VIDEO_FAIL:
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.ADD_VIDEO_FAIL, "", 1);
                Crittercism.failTransaction(AnalyticsTracker.CrittericsmTags.VIDEO_POST_AD.getValue());
                break;
            case ADD_VIDEO_SUCCESS:
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.ADD_VIDEO_SUCCESS, "", 1);
                Crittercism.endTransaction(AnalyticsTracker.CrittericsmTags.VIDEO_POST_AD.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * Sends the failure event with the server's message as label, or a fixed label when it is
     * null.
     */
    private void trackPostAdFail(AnalyticsTracker.EventCategory category, AnalyticsTracker.EventAction action, String Message) {
        if(Message != null) {
            AnalyticsTracker.getInstance().trackEvent(category, action, Message, 1);
        } else {
            AnalyticsTracker.getInstance().trackEvent(category, action, "non identified error", 1);
        }
    }



    /**
     * Stops the background looper, then pauses networking for this tag and unregisters the
     * observer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mServiceLooper.quit();
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(getClass().getName());
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
    }

    /**
     * Clears the in-flight ad and the cancel flag, then either stops the service when nothing is
     * queued or hands the oldest queued message to the handler. Success, abort and final error
     * paths call this; without it, queued ads would never be dispatched and the service would not
     * stop.
     */
    private void processNextAd() {
        mCurrentPostingAd = null;
        isCancelled = false;
        if(messageQueue.isEmpty()) {
            stopSelf();
        } else {
            mServiceHandler.sendMessage(messageQueue.remove(0));
        }
    }

    /**
     * When the user removes the app's task, detaches from the network manager, clears all of this
     * app's notifications and posts the aborted notice under the current id.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(getClass().getName());
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        mNotifyManager.cancelAll();
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(notificationTitle).
                setContentText(getString(R.string.post_ad_service_post_ad_aborted)).
                setPriority(Notification.PRIORITY_MAX).
                setSmallIcon(R.drawable.ic_flook_notification);

        mBuilder.setOngoing(false);
        mNotifyManager.notify(notificationId, mBuilder.build());
        super.onTaskRemoved(rootIntent);
    }
}
