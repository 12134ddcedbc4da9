// Stand-in for the QuickBlox SDK's QBUsers: looks users up among those that logged in to the in-process chat.
package com.quickblox.users;

import com.quickblox.auth.QBAuth;
import com.quickblox.core.LocalBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {

    public static void getUsersByIDs(Collection<Integer> ids, QBPagedRequestBuilder builder, QBEntityCallback<ArrayList<QBUser>> callback) {
        if (!QBAuth.hasSession()) {
            LocalBackend.error(callback, LocalBackend.ERROR_NO_SESSION);
            return;
        }
        ArrayList<QBUser> result = new ArrayList<QBUser>();
        synchronized (LocalBackend.USERS) {
            for (QBUser user : LocalBackend.USERS.values()) {
                if (ids.contains(user.getId()) && result.size() < builder.getPerPage()) {
                    // Copies keep only the id, unlike the SDK, whose users also carry their login
                    // and other profile fields.
                    QBUser copy = new QBUser(user.getId());
                    result.add(copy);
                }
            }
        }
        LocalBackend.success(callback, result);
    }
}
