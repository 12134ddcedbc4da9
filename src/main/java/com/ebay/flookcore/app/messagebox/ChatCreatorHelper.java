package com.ebay.flookcore.app.messagebox;

import android.os.Bundle;
import android.os.Handler;

import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.core.logger.Logger;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the controller's conversations in step with the ones other users create or leave: once
 * the chat session exists it compares the user's dialogs on the chat server with the known ones,
 * now and then and right after a conversation is created or deleted here. A dialog not known
 * yet is added as just created (with its opponent's user); an occupant gone from a known dialog
 * has left it.
 */
public class ChatCreatorHelper {

    private static final String TAG = ChatCreatorHelper.class.getSimpleName();
    private static final long SYNC_INTERVAL_MS = 30000;
    private static final int DIALOGS_LIMIT = 100;

    private final MessageBoxController mController;
    private final Set<String> mDeletedDialogs = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean mListenerAdded;

    private final Runnable mSync = new Runnable() {
        @Override
        public void run() {
            sync();
        }
    };

    public ChatCreatorHelper(MessageBoxController controller) {
        mController = controller;
    }

    public boolean isCreatorListenerAdded() {
        return mListenerAdded;
    }

    /** Starts following the dialogs of the session's user. */
    public void onSessionCreated() {
        if (!mListenerAdded) {
            mListenerAdded = true;
            scheduleSync(SYNC_INTERVAL_MS);
        }
    }

    public void destroy() {
        mListenerAdded = false;
        handler().removeCallbacks(mSync);
    }

    /** A conversation was created here, or a user added to it: look for the other changes now. */
    public void notifiyDialogCreation(MBDialog dialog) {
        mDeletedDialogs.remove(dialog.getDialogId());
        scheduleSync(0);
    }

    /** A conversation was deleted here; it must not come back from a listing made before. */
    public void notifiyDialogDeleted(String dialogId, int opponent) {
        Logger.verb(TAG, "dialog " + dialogId + " deleted with user " + opponent);
        mDeletedDialogs.add(dialogId);
        scheduleSync(0);
    }

    private Handler handler() {
        return mController.getAsyncRequestsHandler();
    }

    private void scheduleSync(long delay) {
        if (mListenerAdded) {
            handler().removeCallbacks(mSync);
            handler().postDelayed(mSync, delay);
        }
    }

    private void sync() {
        if (!mListenerAdded || !QBChatService.isInitialized() || !QBChatService.getInstance().isLoggedIn()) {
            scheduleSync(SYNC_INTERVAL_MS);
            return;
        }
        QBRequestGetBuilder builder = new QBRequestGetBuilder();
        builder.setPagesLimit(DIALOGS_LIMIT);
        QBChatService.getInstance().getChatDialogs(QBDialogType.GROUP, builder, new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBDialog> dialogs, Bundle params) {
                for (QBDialog dialog : dialogs) {
                    onServerDialog(dialog);
                }
                scheduleSync(SYNC_INTERVAL_MS);
            }

            @Override
            public void onError(List<String> errors) {
                Logger.warn(TAG, "dialogs sync failed: " + errors);
                scheduleSync(SYNC_INTERVAL_MS);
            }
        });
    }

    private void onServerDialog(QBDialog serverDialog) {
        MBDialog known = mController.getDialog(serverDialog.getDialogId());
        if (known == null) {
            if (!mDeletedDialogs.contains(serverDialog.getDialogId())) {
                addCreatedDialog(new MBDialog.MBDialogMapper(serverDialog).map(), mController.getOpponentIDForDialog(serverDialog));
            }
            return;
        }
        for (Integer occupant : new ArrayList<Integer>(known.getQBDialog().getOccupants())) {
            if (!serverDialog.getOccupants().contains(occupant)) {
                mController.onUserLeaveConversation(serverDialog.getDialogId(), String.valueOf(occupant));
            }
        }
    }

    private void addCreatedDialog(final MBDialog dialog, final int opponent) {
        if (mController.isUserRetrieved(opponent)) {
            mController.addNewMBDialogRealTimeJustCreated(dialog, opponent);
            return;
        }
        QBUsers.getUsersByIDs(Collections.singletonList(opponent), new QBPagedRequestBuilder(), new QBEntityCallbackImpl<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                if (!users.isEmpty() && mController.getDialog(dialog.getDialogId()) == null) {
                    mController.addNewMBDialogRealTimeJustCreated(dialog, users.get(0));
                }
            }

            @Override
            public void onError(List<String> errors) {
                Logger.warn(TAG, "user " + opponent + " of a new dialog not found: " + errors);
            }
        });
    }
}
