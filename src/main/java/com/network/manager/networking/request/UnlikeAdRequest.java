/*
 * Removes a like from an ad by sending a PUT with unit=0 to a likes path under qBUrl. It reads the
 * JSON reply with Gson into a LikeAdResponse. The headers carry both the user login credentials
 * and the extra token from the stored authentication, so a logged-in user is needed before headers
 * are added.
 */
package com.network.manager.networking.request;

import android.util.Log;

import com.google.gson.Gson;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.LikeAdResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class UnlikeAdRequest extends ClassifiedsApi<LikeAdResponse> {
    private String unLikeAdId;

    public UnlikeAdRequest(String unLikeAdId) {
        this.unLikeAdId = unLikeAdId;
        initSecure("PUT", ClassifiedsApiConstants.getInstance().apiVersion);
        // The url set by initSecure is discarded, and the path is built on qBUrl instead.
        this.url = qBUrl + "/data/likes/" + this.unLikeAdId + ".json";
        this.httpURLParameters.put("unit", "0");
    }

    public String getUnLikeAdId() {
        return unLikeAdId;
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);
        httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
        httpRequest.setHeader("QB-Token", NetworkConfig.getInstance().getUserAuthentication().extraToken);
    }

    @Override
    public LikeAdResponse processReply() throws ParserConfigurationException, SAXException, IOException {
        Gson gson = new Gson();
        // InputStreamReader decodes with the platform default charset. Gson returns null for an
        // empty body, and that null is passed back to the caller.
        BufferedReader r = new BufferedReader(new InputStreamReader(getResultStream()));
        LikeAdResponse adLikeCount = gson.fromJson(r, LikeAdResponse.class);
        getResultStream().close();
        return adLikeCount;
    }

    /**
     * A 201 status is routed to the same handling as 200.
     */
    public boolean onHTTP201(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        Log.d(LikeAdRequest.class.getSimpleName(), "received a 201 status from count ad like request");
        return super.onHTTP200(client, response, responseStream);
    }
}
