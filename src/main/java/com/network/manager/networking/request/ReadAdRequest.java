/*
 * Fetches one ad by id with a GET to ads/<id>. It either fills an Ad passed in or creates a new Ad
 * from the XML reply. When the API supports limiting returned data, the request names each field
 * it wants; otherwise it asks for the expanded representation. The cache is always skipped.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.Ad;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpRequestBase;
import org.xml.sax.SAXException;

public class ReadAdRequest extends ClassifiedsApi<Ad>
{
    private Ad ad = null;
    private String adId = null;
    
    public ReadAdRequest(Ad objRespDetail)
    {
        // init needs only the id, so it can run before ad is stored; the ad's error message is
        // cleared so a previous error does not stay on it.
        init(objRespDetail.getId());
        this.ad = objRespDetail;
        objRespDetail.setErrorMessage(null);
    }

    public ReadAdRequest(String idDetail)
    {
        this.adId = idDetail;
        init(idDetail);
    }
    
    private void init(String idDetail)
    {
        super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
        url += "ads/" + idDetail;
        
        //add the fields
        if (ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting) {
            // Each field named here limits the reply to these parts of the ad; a field missing
            // from this list is not returned.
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
            addField("user-id");
            addField("rank");
            addField("view-ad-count");
            addField("features-active");
            addField("ad-external-reference-id");
            addField("replyTemplate");
        }else {
            // Without field limiting, this parameter asks for the expanded form of the ad.
            httpURLParameters.put("_expanded", "true");
        }
        
    }
    
    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
    	super.addHttpHeaders(httpRequest);
    	// Sends the descr_no_format header set to true with every read of an ad.
    	httpRequest.setHeader("descr_no_format", "true");
    }
    
    @Override
    public boolean isSkipCacheIfAvailable()
    {
        // Returns true, so every read fetches a fresh copy of the ad.
        return true;
    }
    
    @Override
    public Ad processReply() throws ParserConfigurationException, SAXException, IOException
    {
        Ad resultAd = null;
        if (ad != null) {
            // The passed-in ad is filled in place, so callers holding that object see the update,
            // and the same object is returned.
            XMLParser.parseAdDetailResponse(getResultStream(), ad); 
            getResultStream().close();
            
            resultAd = ad;
        }
        else {
            resultAd = new Ad();
            XMLParser.parseAdDetailResponse(getResultStream(), resultAd);
            getResultStream().close();
        }
        
        return resultAd;
    }
    
    
    public String getAdId() 
    {
    	// Prefers the id of the ad object when one was given, otherwise the id string from the
    	// other constructor.
    	return ad != null ? ad.getId() : adId;
    }

    
    public Ad getAd() 
    {
        return ad;
    }
}
