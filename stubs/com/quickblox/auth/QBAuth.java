// Stand-in for the QuickBlox SDK's QBAuth: a session made from a token the app already holds.
package com.quickblox.auth;

import com.quickblox.core.LocalBackend;

import java.util.Date;

public class QBAuth {

    public static void createFromExistentToken(String existentToken, Date expirationDate) {
        if (existentToken == null || existentToken.isEmpty()) {
            throw new IllegalArgumentException("token is empty");
        }
        LocalBackend.sessionToken = existentToken;
        LocalBackend.sessionExpiration = expirationDate;
    }

    public static boolean hasSession() {
        return LocalBackend.sessionToken != null && (LocalBackend.sessionExpiration == null || LocalBackend.sessionExpiration.after(new Date()));
    }
}
