/*
 * Translates the XMPP connection callbacks into message box statuses on the app's
 * MessageBoxController. When a connection comes up, the status depends on whether the controller
 * reports a completed login: MB_ONLINE if it does, MB_NOT_LOGUED otherwise. A close, a failed
 * reconnection or a close on error sets MB_DISCONECTED, and the start of a reconnection sets
 * MB_RECONECTING. The boolean passed with each status is chosen per callback and is not uniform
 * across them.
 */
package com.ebay.flookcore.app.messagebox;

import com.ebay.flookcore.app.AppHelper;
import com.quickblox.chat.QBChatService;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class QBConectionListener implements ConnectionListener {
    @Override
    public void connected(XMPPConnection xmppConnection) {
        if (AppHelper.messageboxController.isHasLogedIn()) {
            AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_ONLINE, false);
        } else {
            AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_NOT_LOGUED, true);
        }
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection) {
        if (AppHelper.messageboxController.isHasLogedIn()) {
            AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_ONLINE, false);
        } else {
            AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_NOT_LOGUED, false);
        }
    }

    @Override
    public void connectionClosed() {
        // we are disconnected of the server...
        AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_DISCONECTED, true);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // we are disconnected of the server...
        AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_DISCONECTED, false);
        // Only a close on error leaves all chat rooms; a normal close changes the status alone.
        AppHelper.messageboxController.leaveAllChatRooms();
    }

    @Override
    public void reconnectingIn(int i) {
        //this is the first stage of the reconnection
        AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_RECONECTING, false);
    }

    @Override
    public void reconnectionSuccessful() {
        try {
            // Presence is restarted after reconnecting; if that throws, the trace is printed and
            // the status update below still runs.
            QBChatService.getInstance().startAutoSendPresence(60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reconection successful
        if (AppHelper.messageboxController.isHasLogedIn()) {
            AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_ONLINE, true);
        } else {
            AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_NOT_LOGUED, true);
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
        AppHelper.messageboxController.setStatus(MessageBoxEvent.MessageBoxStatus.MB_DISCONECTED, true);
    }
}
