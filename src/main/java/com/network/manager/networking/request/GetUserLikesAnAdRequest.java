/*
 * Asks whether the logged-in user has liked a given ad. It sends a secure GET to likes.json under
 * qBUrl, with the user id and the ad id as query parameters. The headers add the user credentials
 * and the extra token from the stored user authentication. Gson maps the JSON reply to
 * GetUserLikesAnAdResponse. A 404 is only logged, while a 201 goes through the same handling as a
 * 200.
 */
package com.network.manager.networking.request;

import android.util.Log;

import com.google.gson.Gson;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.GetUserLikesAnAdResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class GetUserLikesAnAdRequest extends ClassifiedsApi<GetUserLikesAnAdResponse> {

    private final String adId;

    /**
     * Gets the likes of an ad by the logged-in user.
     *
     */
    public GetUserLikesAnAdRequest(String adId) {

        initSecure("GET", ClassifiedsApiConstants.getInstance().apiVersion);

        // The url built by initSecure is replaced outright, not appended to, so only qBUrl plus
        // this path is requested.
        this.url = qBUrl + "/data/likes.json";
        this.adId = adId;
        httpURLParameters.put("kijiji_user_id", NetworkConfig.getInstance().getLoggedInUserId());
        httpURLParameters.put("ad_id", this.adId);
    }

    @Override
    public void addHttpHeaders(HttpRequestBase request) throws Exception // virtual
    {
        super.addHttpHeaders(request);

        request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
        // The token is read from the stored user authentication at the moment headers are added,
        // not at construction.
        request.setHeader("QB-Token", NetworkConfig.getInstance().getUserAuthentication().extraToken);
    }

    @Override
    public GetUserLikesAnAdResponse processReply() throws ParserConfigurationException, SAXException, IOException {
    	Gson gson = new Gson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(getResultStream()));
		GetUserLikesAnAdResponse userLikesAnAdResponse = gson.fromJson(reader, GetUserLikesAnAdResponse.class);
		
        // The stream is closed only after Gson has read the whole reply through the reader.
        getResultStream().close();

        return userLikesAnAdResponse;
    }
    
    public boolean onHTTP404(AbstractHttpClient client, HttpResponse response, InputStream is) {
        Log.d(GetUserLikesAnAdRequest.class.getSimpleName(),
            "received a 404 status from count ad like request");

        return false;
    }
    
    public boolean onHTTP201(AbstractHttpClient client, HttpResponse response, InputStream is) {
        Log.d(GetUserLikesAnAdRequest.class.getSimpleName(),
            "received a 201 status from count ad like request");

        // A 201 is passed to the base 200 handler, so the reply is processed as a success.
        return super.onHTTP200(client, response, is);
    }
}
