/*
 * Runs as an AsyncTask, but its background step only posts a Runnable to the given Handler. The
 * QuickBlox request therefore runs on the handler's thread, and nothing happens if the handler is
 * null. The request fetches the dialog's newest message: one page, sorted by date_sent descending.
 * On success it only logs. On error, a session-timeout message switches the controller to the
 * not-logged-in status.
 */
package com.ebay.flookcore.app.messagebox;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestGetBuilder;

import java.util.ArrayList;
import java.util.List;

public class MarkAsReadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Compared case-insensitively with each error string returned by QuickBlox.
     */
    public static final String ERROR_QB_SESSION_TIMEOUT = "base Required session does not exist";
    private static final String TAG = MarkAsReadTask.class.getSimpleName();
    private String mDialogId;
    private Handler mHandler;

    public MarkAsReadTask(Handler handler, String dialogId) {
        this.mHandler = handler;
        this.mDialogId = dialogId;
    }

    @Override
    protected Void doInBackground(Void... params) {


        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    QBRequestGetBuilder getRequest = new QBRequestGetBuilder();
                    getRequest.setPagesLimit(1);
                    getRequest.sortDesc("date_sent");
                    QBChatService.getDialogMessages(new QBDialog(mDialogId), getRequest, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
                        @Override
                        public void onSuccess(ArrayList<QBChatMessage> qbmessages, Bundle params) {

                            Logger.verb(TAG, "Message marked as read");

                        }

                        @Override
                        public void onError(List<String> errors) {
                            Logger.verb(TAG, "Failed to mark message as read: " + errors);
                            // A null error list or null entries are skipped. The first match sets
                            // MB_NOT_LOGUED, and the scan stops there.
                            if (errors != null) {
                                for (String error : errors) {
                                    if (error != null) {
                                        if (error.equalsIgnoreCase(MarkAsReadTask.ERROR_QB_SESSION_TIMEOUT)) {
                                            AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_NOT_LOGUED, true);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    });

                }
            });
        }
        return null;
    }
}
