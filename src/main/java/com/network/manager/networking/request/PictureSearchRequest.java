package com.network.manager.networking.request;

import android.os.Bundle;

import com.network.manager.networking.NetworkManager;

/**
 * A search that requires pictures and asks for the pictures field.
 */
public class PictureSearchRequest extends SearchRequest {
    
    /**
     * Constructs a new picture search request for the given location and category.
     * 
     * @param locationId  the search location
     * @param categoryId  the search category
     * @param pageSize    the page size
     */
    public PictureSearchRequest(String locationId, String categoryId, String pageSize) {
        // Note the swapped order: this constructor takes location first, while super takes
        // category first. The page is fixed at "0".
        super(categoryId, locationId, "0", pageSize);
    }
    
    /**
     * Constructs a new picture search request for the given fields.
     * 
     * @param locationId         the search location
     * @param categoryId         the search category
     * @param pageSize           the page size
     * @param optionalQueryDict  additional query parameters
     */
    public PictureSearchRequest(String locationId, String categoryId, String pageSize,
            Bundle optionalQueryDict) {
        super(categoryId, locationId, "0", pageSize, optionalQueryDict);
    }
    
    /**
     * Constructs a new picture search request for the given fields.
     * 
     * @param locationId         the search location
     * @param categoryId         the search category
     * @param page               the page index
     * @param pageSize           the page size
     * @param optionalQueryDict  additional query parameters
     */
    public PictureSearchRequest(String locationId, String categoryId, String page, String pageSize,
            Bundle optionalQueryDict) {
        super(categoryId, locationId, page, pageSize, optionalQueryDict);
    }

    /**
     * Constructs a new picture search request for the given query parameters.
     * 
     * @param queryParams  the query parameters
     * @param page         the page index
     * @param pageSize     the page size
     * @param fake         throw-away parameter used to select this constructor
     */
    public PictureSearchRequest(String queryParams, String page, String pageSize, boolean fake) {
        // This constructor does not chain to the other search constructors. Only the query-string
        // pairs and _init set parameters.
        if (queryParams != null) {
            /* add parameters and values from query string */
            String[] params = queryParams.split("&");
            String[] paramCopy = params;
            for (String param : paramCopy) {
                // Each pair is split on '='. A pair without a value is stored with an empty value. For "a=b=c" only "b" is
                // stored under "a". Values are stored without decoding.
                String[] eqParams = param.split("=");
                httpURLParameters.put(eqParams[0], eqParams.length > 1 ? eqParams[1] : "");
            }
        }

        /* complete initialization */
        _init(page, pageSize);
    }

    /**
     * Completes the initialization of the request by setting the page, the number of items to 
     * display on each page and the inclusion of picture data in the response messages.
     * 
     * @param page      the page index
     * @param pageSize  the page size
     */
    @Override
    protected void _init(String page, String pageSize) {
        // super._init is not called, so only these three parameters and the pictures field are set
        // here.
        addQueryString("page", page);
        addQueryString("size", pageSize);
        addQueryString("pictureRequired", "true");

        addField("pictures");
    }

    @Override
    public NetworkManager getNetworkManager() {
        // Always uses the shared NetworkManager instance.
        return NetworkManager.getSharedInstance();
    }
}
