/*
 * Holds the parsed JSON reply that JSONRequest passes to the constructor, and getResponse hands
 * back that same object.
 */
package com.network.manager.networking.utils;

import org.json.JSONObject;

/**
 * Class to make a JSON response
 */


public class JSONResponse extends NetResponse {

    protected JSONObject response;

    public JSONResponse(JSONObject jsonObject) {
        super();

        this.response = jsonObject;
    }

    public JSONObject getResponse() {
        return this.response;
    }

}
