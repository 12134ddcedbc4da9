/*
 * Fetches the logged-in user's feeds as JSON from users/<id>/feeds.json and returns the feed list
 * nested under the response's root node. The base headers are extended with the user credentials
 * and a JSON Accept header. The reply stream is parsed with Gson and then closed.
 */
package com.network.manager.networking.request;

import com.google.gson.Gson;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.GetUserFeedResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

public class GetUserFeedsRequest extends ClassifiedsApi<GetUserFeedResponse.FeedList> {

    public GetUserFeedsRequest() {
        init("GET", ClassifiedsApiConstants.getInstance().apiVersion);

        url += "users/" + NetworkConfig.getInstance().getLoggedInUserId() + "/feeds.json";
    }

    @Override
    public void addHttpHeaders(HttpRequestBase request) throws Exception // virtual
    {
        super.addHttpHeaders(request);
        request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
        // JSON is requested because processReply parses with Gson rather than the XML parser used
        // by the ad requests.
        request.setHeader("Accept", "application/json");
    }

    @Override
    public GetUserFeedResponse.FeedList processReply() throws Exception {
        Gson gson = new Gson();
        BufferedReader reader = new BufferedReader(new InputStreamReader(getResultStream()));
        GetUserFeedResponse getUserFeedResponse = gson.fromJson(reader, GetUserFeedResponse.class);
        GetUserFeedResponse.FeedList result = getUserFeedResponse.getRootNode().getValue();
        getResultStream().close();
        return result;
    }

    /**
     * A 201 reply is handled by saving user credentials from the response, and the result of that
     * save is passed back.
     */
    public boolean onHTTP201(AbstractHttpClient client, HttpResponse response, InputStream is) {
        return saveUserCredentials(response);
    }
}
