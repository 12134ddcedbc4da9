/*
 * Holds a user's sign-in values (id, email, token, login name and password) plus an optional extra
 * id, email and token, and converts them to and from a JSON string. The constructor that takes a
 * JSONObject and toJSON use the same key constants, and every field starts as an empty string.
 */
package com.network.manager.networking.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthentication {

    private static final String FIELD_USER_ID = "userId";
    private static final String FIELD_EMAIL = "email";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_USER_NAME_LOGIN = "userNameLogin";
    private static final String FIELD_USER_PASSWORD_LOGIN = "userPasswordLogin";

    /**
     * JSON keys for the extra values; extraEmail is stored under "extraUserEmail" rather than
     * under its field name.
     */
    private static final String FIELD_MB_USER_ID = "extraUserId";
    private static final String FIELD_MB_USER_EMAIL = "extraUserEmail";
    private static final String FIELD_MB_USER_PASS = "extraToken";

    public String userId ="";
    public String email = "";
    public String token = "";
    public String userNameLogin = "";
    public String userPasswordLogin = "";

    public String extraUserId = "";
    public String extraEmail = "";
    public String extraToken = "";

    public UserAuthentication(){}

    public UserAuthentication(String userId, String email, String token) {
        this.userId = userId;
        this.email = email;
        this.token = token;
    }

    public UserAuthentication(String userId, String email, String token, String extraUserId, String extraEmail, String extratoken) {
        this.userId = userId;
        this.email = email;
        this.token = token;
        this.extraUserId = extraUserId;
        this.extraEmail = extraEmail;
        this.extraToken = extratoken;
    }

    /**
     * The five main keys are required, because getString throws JSONException when a key is
     * missing. The three extra keys are optional and default to an empty string. On failure the
     * main fields are set to null before the exception is passed on.
     */
    public UserAuthentication(JSONObject json) throws JSONException {
        try {
            userId = json.getString(FIELD_USER_ID);
            email = json.getString(FIELD_EMAIL);
            token = json.getString(FIELD_TOKEN);
            userNameLogin = json.getString(FIELD_USER_NAME_LOGIN);
            userPasswordLogin = json.getString(FIELD_USER_PASSWORD_LOGIN);

            extraUserId = json.has(FIELD_MB_USER_ID) ? json.getString(FIELD_MB_USER_ID) : "";
            extraEmail = json.has(FIELD_MB_USER_EMAIL) ? json.getString(FIELD_MB_USER_EMAIL) : "";
            extraToken = json.has(FIELD_MB_USER_PASS) ? json.getString(FIELD_MB_USER_PASS) : "";

        } catch (JSONException e) {
            userId = email = token = userNameLogin = userPasswordLogin = null;
            throw e;
        }
    }

    /**
     * Writes all eight fields under the same keys the JSON constructor reads. If building the
     * object throws, "{}" is returned instead of a partial object.
     */
    public String toJSON(){
        JSONObject json = new JSONObject();
        try {
            json.put(FIELD_USER_ID, userId);
            json.put(FIELD_EMAIL, email);
            json.put(FIELD_TOKEN, token);
            json.put(FIELD_USER_NAME_LOGIN, userNameLogin);
            json.put(FIELD_USER_PASSWORD_LOGIN, userPasswordLogin);

            json.put(FIELD_MB_USER_ID, extraUserId);
            json.put(FIELD_MB_USER_EMAIL, extraEmail);
            json.put(FIELD_MB_USER_PASS, extraToken);

            return json.toString();
        } catch (Exception e) {
            // fall through to the empty object
        }
        return "{}";
    }

}
