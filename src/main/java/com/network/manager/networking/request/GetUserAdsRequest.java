/*
 * Builds a GET request for the logged-in user's ads, as a subclass of SearchRequest. The
 * constructor builds the path users/<user>/ads and adds paging parameters. It then asks for either
 * a field selection or the expanded flag, depending on the server capabilities in
 * ClassifiedsApiConstants. addHttpHeaders adds the user credentials header on top of the base
 * headers. processReply parses the XML ad list from the result stream, closes the stream, and
 * stamps each ad with the user id captured at construction.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdList;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class GetUserAdsRequest extends SearchRequest {
    /**
     * The logged-in user's id, read once at construction. It is set on every parsed ad, even when
     * the URL path uses the username instead.
     */
    private String mUserId;

    /**
     * Retrieves user's active ads.
     * 
     * @param page
     *            start page
     * @param pageSize
     *            number of ads per page
     * @param adIdsOnly
     *            whether only the ad ids are returned
     */
    public GetUserAdsRequest(String page, String pageSize, boolean adIdsOnly) {
        init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
        this.mUserId = NetworkConfig.getInstance().getLoggedInUserId();

        String user;

        // The path segment depends on what the server supports: with the user-authentication API
        // the id is used, otherwise the username. For example, id "123" gives users/123/ads.
        if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI) {
            user = mUserId;
        }
        else {
            user = NetworkConfig.getInstance().getLoggedInUsername();
        }

        url += "users/" + user + "/ads";

        httpURLParameters.put("page", page); // starting index
        httpURLParameters.put("size", pageSize); // number of ads that will be returned
        httpURLParameters.put("pictureRequired", "true"); // ad must have at least one picture

        // When the server can limit returned data, adIdsOnly asks only for id, and otherwise for
        // the full field list below. Servers without limiting get _expanded=true instead.
        if (ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting) {
            if (adIdsOnly) {
                addField("id");
            }
            else {
                addField("title");
                addField("price");
                addField("ad-address.city");
                addField("ad-address.state");
                addField("ad-address.latitude");
                addField("ad-address.longitude");
                addField("phone");
                addField("pictures");
                addField("category");
                addField("locations");
                addField("creation-date-time");
                addField("start-date-time");
                addField("end-date-time");
                addField("user-id");
                addField("rank");
                addField("ad-status");
                addField("view-ad-count");
                addField("features-active");
                addField("videos");
            }
        }
        else {
            httpURLParameters.put("_expanded", "true");
        }
    }

    @Override
    public void addHttpHeaders(HttpRequestBase request) throws Exception // virtual
    {
        super.addHttpHeaders(request);
        request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
    }

    @Override
    public AdList processReply() throws ParserConfigurationException, SAXException, IOException {
        AdList result = XMLParser.parseAdListResponse(getResultStream(), false);
        getResultStream().close();

        // Each parsed ad is tagged with the id captured in the constructor; an empty list leaves
        // nothing to tag.
        for (Ad ad : result.getAdList()) {
            ad.setUserId(mUserId);
        }

        return result;
    }

    @Override
    public boolean onHTTP401(AbstractHttpClient client, HttpResponse response, InputStream is)// virtual
    {

        // An unauthorized reply is recorded as a session timeout rather than as a general error.
        setSessionTimeoutError();

        return false;
    }
}
