/*
 * Records a like on an ad by the logged-in user, using a secure POST to likes.json under qBUrl. It
 * sends the liker's id, the ad id, the ad owner's id and a unit of 1 as parameters. The headers
 * add the user credentials and the extra token from the stored authentication. Gson maps the JSON
 * reply to LikeAdResponse, and a 201 reply is handled as a 200.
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

/**
 * The Class LikeAdRequest.
 */
public class LikeAdRequest extends ClassifiedsApi<LikeAdResponse> {

    private final String adId;
    private final String adOwnerId;
    
    public LikeAdRequest(String adId, String adOwnerId) {
        this.adId = adId;
        this.adOwnerId = adOwnerId;

        initSecure("POST", ClassifiedsApiConstants.getInstance().apiVersion);

        // Replaces the url built by initSecure with qBUrl plus the likes path, rather than
        // appending to it.
        url = qBUrl + "/data/likes.json";
        
        httpURLParameters.put("kijiji_user_id", NetworkConfig.getInstance().getLoggedInUserId());
        httpURLParameters.put("ad_id", this.adId);
        httpURLParameters.put("ad_owner_kijiji_user_id", this.adOwnerId);
        httpURLParameters.put("unit", "1");
    }

    public String getAdId() {
        return adId;
    }

    public String getAdOwnerId() {
        return adOwnerId;
    }

    @Override
    public void addHttpHeaders(HttpRequestBase request) throws Exception // virtual
    {
        super.addHttpHeaders(request);

        request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
        // The token comes from the stored user authentication and is sent next to the credentials
        // header.
        request.setHeader("QB-Token", NetworkConfig.getInstance().getUserAuthentication().extraToken);
    }

    @Override
    public LikeAdResponse processReply() throws ParserConfigurationException, SAXException, IOException {
    	Gson gson = new Gson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(getResultStream()));
		LikeAdResponse likeAdResponse = gson.fromJson(reader, LikeAdResponse.class);
		
        // The stream is closed only after Gson has read the full reply.
        getResultStream().close();

        return likeAdResponse; 
    }
    
	public boolean onHTTP201(AbstractHttpClient client, HttpResponse response, InputStream is) {
		Log.d(LikeAdRequest.class.getSimpleName(), "received a 201 status from like ad request");
		// A 201 is the usual answer when something is created, so passing it to the 200 handler
		// lets the reply be parsed as a success.
		return super.onHTTP200(client, response, is);
	}
    
    
}
