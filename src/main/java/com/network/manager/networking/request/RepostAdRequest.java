/*
 * Sends a PUT set up through initSecure that reposts one of the logged-in user's ads, with the
 * user credential header added. The path always uses the logged-in user id; for user 42 and ad
 * 1001 it ends in users/42/ads/repost/1001.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;

import org.apache.http.client.methods.HttpRequestBase;

public class RepostAdRequest extends ClassifiedsApi {

    public RepostAdRequest(String adId) {

        this.initSecure("PUT", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "users/" + NetworkConfig.getInstance().getLoggedInUserId() + "/ads/repost/" + adId;
    }
    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);

        httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
    }
}
