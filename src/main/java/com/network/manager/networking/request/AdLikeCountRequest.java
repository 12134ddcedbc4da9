/*
 * Fetches the like count for one ad as JSON and maps it onto AdLikeCountResponse with Gson. The
 * constructor fixes the method, URL and query parameters. The base class then calls addHttpHeaders
 * to attach the user credentials and an extra token, and processReply to parse the result stream.
 * A 201 reply goes through the same path as a 200 reply.
 */
package com.network.manager.networking.request;

import android.util.Log;

import com.google.gson.Gson;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.AdLikeCountResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class AdLikeCountRequest extends ClassifiedsApi<AdLikeCountResponse> {

    private final String adId;

    public AdLikeCountRequest(String adId) {
        initSecure("GET", ClassifiedsApiConstants.getInstance().apiVersion);
        // The URL is built from qBUrl plus a fixed path, replacing whatever url held before.
        this.url = qBUrl + "/data/likes.json";
        this.adId = adId;

        // "count" and "unit" are always sent as "1"; the ad id is the only value that changes per
        // request.
        this.httpURLParameters.put("count", "1");
        this.httpURLParameters.put("unit", "1");
        this.httpURLParameters.put("ad_id", this.adId);
    }

    @Override
    public void addHttpHeaders(HttpRequestBase hrb) throws Exception {
        super.addHttpHeaders(hrb);

        hrb.setHeader("X-ECG-Authorization-User", this.getUserLoginCredentials());
        // The token is read from the shared authentication when the headers are added, not when
        // the request is built, so it reflects the login state at send time.
        hrb.setHeader("QB-Token", NetworkConfig.getInstance().getUserAuthentication().extraToken);
    }

    @Override
    public AdLikeCountResponse processReply() throws ParserConfigurationException, SAXException, IOException {
        final Gson gson = new Gson();
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.getResultStream()));
        // Gson reads straight from the reader; the stream is closed afterwards through
        // getResultStream rather than through the reader.
        final AdLikeCountResponse response = gson.fromJson(bufferedReader, AdLikeCountResponse.class);

        this.getResultStream().close();
        return response;
    }

    public boolean onHTTP201(AbstractHttpClient client, HttpResponse response, InputStream resultStream){
        Log.d(LikeAdRequest.class.getSimpleName(), "received a 201 status from count ad like request");
        // Delegating to the 200 handler makes a 201 status count as success.
        return super.onHTTP200(client, response, resultStream);
    }
}
