/*
 * Stops following a user by sending a DELETE to the current user's feed-following path with a JSON
 * Accept header, and treats a 204 No Content reply like a 200. The user id is read from the stored
 * authentication when the object is built. A null authentication therefore throws in the
 * constructor.
 */
package com.network.manager.networking.request;

import android.util.Log;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

public class UnFollowUserRequest extends ClassifiedsApi {

    private final String unfollowUser;

    public UnFollowUserRequest(String followUser, String feedId) {
        unfollowUser = followUser;
        initSecure("DELETE", ClassifiedsApiConstants.getInstance().apiVersion);
        // For example, userId u1, feedId f2 and followUser u9 append
        // users/u1/feeds/f2/following/u9.json to the url that initSecure prepared.
        this.url += "users/" + NetworkConfig.getInstance().getUserAuthentication().userId + "/feeds/" + feedId + "/following/" + followUser + ".json";
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);
        httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
        httpRequest.setHeader("Accept", "application/json");
    }

    /**
     * A 204 carries no body and is routed to the 200 handling.
     */
    public boolean onHTTP204(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        Log.d(FollowUserRequest.class.getSimpleName(), "a correct response was returned");

        return super.onHTTP200(client, response, responseStream);
    }

    public String getUnfollowUser() {
        return unfollowUser;
    }
}
