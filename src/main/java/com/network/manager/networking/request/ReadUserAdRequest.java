/*
 * Builds an authenticated GET for one of the logged-in user's ads and fills the caller's Ad object
 * from the XML reply. The constructor settles the path and query parameters, addHttpHeaders adds
 * the user credential header, and processReply parses the result stream into the same Ad instance
 * it was given. The caller therefore gets back the object it passed in, now populated, rather than
 * a new one.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class ReadUserAdRequest extends ClassifiedsApi<Ad> {

    /**
     * The caller's object; processReply writes the parsed details into it instead of creating a
     * new Ad.
     */
    private Ad ad;
    private String id;

    public ReadUserAdRequest(Ad ad) {
        init("GET", ClassifiedsApiConstants.getInstance().apiVersion);

        String user;
        // Picks the user identifier for the path: the logged-in user id when the API supports user
        // authentication, otherwise the logged-in username.
        if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI) {
            user = NetworkConfig.getInstance().getLoggedInUserId();
        } else {
            user = NetworkConfig.getInstance().getLoggedInUsername();
        }
        this.id = ad.getId();
        // For user 42 and ad 1001 this appends users/42/ads/1001.
        this.url += "users/" + user + "/ads/" + ad.getId();

        this.httpURLParameters.put("_expanded", "true");

        // Only when the API can limit returned data are these fields requested; otherwise no
        // fields are added at all.
        if (ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting) {
            addField("title");
            addField("price");
            addField("description");
            addField("category");
            addField("locations");
            addField("ad-address");
            addField("attributes");
            addField("creation-date-time");
            addField("start-date-time");
            addField("end-date-time");
            addField("pictures");
            addField("videos");
            addField("ad-status");
            addField("ad-type");
            addField("phone");
            addField("link");
            // Rank and view count are requested only while the new ad stats API flag is off.
            if(!NetworkConfig.getInstance().USE_NEW_AD_STATS_API) {
                addField("rank");
                addField("view-ad-count");
            }
            addField("features-active");
        }

        this.ad = ad;
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);

        httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
        httpRequest.setHeader("descr_no_format", "true");
    }

    @Override
    public Ad processReply() throws ParserConfigurationException, SAXException, IOException {
        XMLParser.parseAdDetailResponse(getResultStream(), ad);
        getResultStream().close();

        return ad;
    }

    @Override
    public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream errorInputStream) {
        setSessionTimeoutError();
        return false;
    }

    /**
     * Returns true, so a cached response is skipped when one exists.
     */
    @Override
    public boolean isSkipCacheIfAvailable() {
        return true;
    }

    public String getId(){
        return this.id;
    }
}
