/*
 * Builds GET queries for the ads endpoint and parses the XML reply into an AdList. Every
 * constructor first runs the no-argument constructor, which sets the method and API version and
 * appends "ads" to the url. It then fills the inherited httpURLParameters map in one of three
 * ways: category and location filters through addContext, a comma-joined userIds value through
 * addUserIds, or parameters taken from a saved-search URL. Each constructor that takes page and
 * rpp calls _init last. Because a later put replaces an earlier one for the same key, optional
 * entries can override the fixed filters, but nothing can override page and size.
 */
package com.network.manager.networking.request;

import android.os.Bundle;
import android.util.Log;

import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.AdList;
import com.network.manager.util.Utils;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SearchRequest extends ClassifiedsApi<AdList> {

    public SearchRequest() {
        super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "ads";
    }

    public SearchRequest(String catId, String locId, String page, String rpp, String distance, Bundle optionalQueryDict) {
        this();
        addContext(catId, locId, page, rpp, distance, optionalQueryDict);
    }

    /**
     * locId is resolved through LocationDBWorker, and a null result leaves locationId out of the
     * query. When no category is given, every request except a SearchMyFeedsRequest is limited to
     * the fixed list from getValidCategories, so the feed subclass searches without any category
     * filter.
     */
    protected void addContext(String catId, String locId, String page, String rpp, String distance, Bundle optionalQueryDict) {
        String locationIds = LocationDBWorker.getLocationIdList(locId);

        //Show only active ads
        this.httpURLParameters.put("ad-status", "ACTIVE");

        if (locationIds != null) {
            this.httpURLParameters.put("locationId", locationIds);
        }
        if (catId != null) {
            this.httpURLParameters.put("categoryId", catId);
            //only show ads from owners in this category
            if (catId.equals("174")) {
                this.httpURLParameters.put("attr[forsaleby]", "ownr");
            }
        } else if (!(this instanceof SearchMyFeedsRequest)) {
            this.httpURLParameters.put("categoryId", getValidCategories());
        }

        // Optional entries are applied after the fixed filters, so a bundle key such as categoryId
        // replaces the value set above. _init runs afterwards, so the bundle cannot change page or
        // size.
        addOptionalQueryDict(optionalQueryDict);
        _init(page, rpp);

        Log.i("SearchRequestXX", getURLString());
    }

    /**
     * Returns a fixed comma-separated id string, which is sent as categoryId when the caller gives
     * no category.
     */
    private String getValidCategories() {
        String list = "615,245,694,122,792,778,42,638,621,327,622,773,724,697,109,776,784,625,659,644,616,665,256,281,277,781,660,686,217,242,282,19,236,213,133,104,690,330,274,684,654,681,216,664,682,624,257,663,103,678,307,668,266,268,303,275,669,646,687,287,141,271,283,680,766,108,37,265,214,255,788,43,657,725,765,696,652,246,721,611,264,111,655,128,643,618,304,278,332,215,698,310,107,328,612,767,30,12,699,617,619,329,272,262,247,771,270,718,793,700,649,688,777,762,726,241,286,125,627,284,139,719,667,314,783,239,658,263,313,311,279,212,171,259,683,789,253,614,267,770,29,235,312,693,237,723,254,16,17,645,174,273,662,250,135,647,768,653,774,691,651,243,610,269,661,331,679,258,656,650,648,309,772,36,666,695,238,260,785,791,685,280,701,790,305,692,761,786,35,769,261,285,689,276,249,244,114,782,717,787,126,211,315,626,308,722,306,720,132,15,613,623,760,780";
        return list;
    }

    /**
     * Delegates with no distance and no optional bundle.
     */
    public SearchRequest(String catId, String locId, String page, String rpp) {
        this(catId, locId, page, rpp, null, null);
    }

    public SearchRequest(String catId, String locId, String page, String rpp, Bundle optionalQueryDict) {
        this(catId, locId, page, rpp, null, optionalQueryDict);
    }

    /**
     * Searches by user ids instead of category and location; this path adds no ad-status filter.
     */
    public SearchRequest(String[] userIds, String page, String rpp) {
        this();
        addUserIds(userIds);
        _init(page, rpp);
    }

    /**
     * Rebuilds a search from a saved URL. Utils.fixSavedSearchURL fills serverParams from url, and
     * those entries are copied first, so optional entries and then paging can replace them.
     */
    public SearchRequest(String url, String page, String rpp, Bundle optionaQueryDict) {
        this();
        HashMap<String, String> serverParams = new HashMap<String, String>();
        Utils.fixSavedSearchURL(url, serverParams);
        httpURLParameters.putAll(serverParams);

        addOptionalQueryDict(optionaQueryDict);

        _init(page, rpp);
    }

    /**
     * page and size are always set, even to null. When the API constants say return-data limiting
     * is unsupported, _expanded=true is also sent.
     */
    protected void _init(String page, String rpp) {
        this.httpURLParameters.put("page", page);
        this.httpURLParameters.put("size", rpp);
        if (!ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting) this.httpURLParameters.put("_expanded", "true");
    }

    /**
     * Only string values are copied. Keys for which getString returns null, whether the value is
     * absent or not a String, are skipped rather than sent as nulls.
     */
    protected void addOptionalQueryDict(Bundle queryDict) {
        if (queryDict != null) {
            Set<String> keys = queryDict.keySet();
            for (String s : keys) {
                String v = queryDict.getString(s);
                if (v != null) {
                    this.httpURLParameters.put(s, v);
                }
            }
        }
    }

    /**
     * Joins the ids with commas and no trailing separator, so {"a","b","c"} gives "a,b,c". An
     * empty array gives an empty string, and a null array throws NullPointerException.
     */
    protected void addUserIds(String[] userIds) {
        StringBuilder users = new StringBuilder();
        for (int i = 0; i < userIds.length; ++i) {
            users.append(userIds[i]);
            if (i + 1 != userIds.length) {
                users.append(",");
            }
        }
        this.httpURLParameters.put("userIds", users.toString());

    }

    @Override
    public AdList processReply() throws ParserConfigurationException, SAXException, IOException {
        // Parses the reply stream into an AdList and then closes it; if parsing throws, close is
        // skipped and the exception propagates.
        AdList result = XMLParser.parseAdListResponse(getResultStream(), true);
        getResultStream().close();
        return result;
    }
}
