/*
 * Runs a search against one saved feed of a given user, reusing SearchRequest for the search
 * context and adding the user credential header. The constructor lets the parent build first,
 * calls init again, then appends the feed path and the search context and logs the resulting URL.
 */
package com.network.manager.networking.request;

import android.os.Bundle;
import android.util.Log;

import com.network.manager.networking.api.ClassifiedsApiConstants;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

public class SearchMyFeedsRequest extends SearchRequest {

    public SearchMyFeedsRequest(String categoryID, String startRow, String rows, Bundle options, String userId, String feedId) {
        super(categoryID, null, startRow, rows, options);
        init("GET", ClassifiedsApiConstants.getInstance().apiVersion);

        this.url += "users/"+userId   + "/feeds/" + feedId ;
        addContext(categoryID, null, startRow, rows, null, options);

        Log.i("SearchMyFeedsRequestXX", getURLString()  );
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);

        httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());

    }

    // server errors are handled like an expired session
    public boolean onHTTP500(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream errorInputStream) {
        // Returns whatever the parent's 401 handler returns for this 500 response.
        return super.onHTTP401(httpClient, httpResponse, errorInputStream);
    }

}
