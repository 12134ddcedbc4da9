/*
 * Sends a request marked as UTF-8 JSON and turns the reply body into a JSONObject, wrapped in an
 * instance of responseClass. The response object is built through its public constructor that
 * takes a JSONObject, so responseClass must be set beforehand to a JSONResponse subclass that
 * declares one.
 */
package com.network.manager.networking.utils;

import android.util.Log;

import com.network.manager.networking.NetworkUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.SAXException;

/**
 * Class to make a JSON request and return a {@link JSONResponse}
 */
public class JSONRequest extends NetRequest {

    @Override
    public void addHttpHeaders(HttpRequestBase req) throws Exception {
        super.addHttpHeaders(req);
        // setHeader replaces any Content-Type header that the superclass added, so this value is
        // the one sent.
        req.setHeader("Content-Type", "application/json; charset=UTF-8");
    }

    @Override
    public JSONResponse processReply() throws ParserConfigurationException, SAXException, IOException, JSONException {

        JSONResponse resp = null;

        try {
            // the response class must provide a constructor taking the parsed JSONObject
            Constructor<? extends NetResponse> constructor = this.responseClass.getConstructor(JSONObject.class);
            // The whole reply is read into memory as one string before tokenizing.
            String str = NetworkUtils.streamToString(getResultStream());
            JSONTokener tokener = new JSONTokener(str);
            Object o = tokener.nextValue();
            // A reply whose top-level value is an array or a scalar fails this cast and ends in
            // the catch below.
            JSONObject obj = (JSONObject) o;

            resp = (JSONResponse) constructor.newInstance(obj);

        } catch (Exception e ) {
            Log.e(getClass().getSimpleName(), "unable to parse JSON response", e);
            // Every failure is logged and kept through setException, and the method then returns
            // null instead of throwing, so callers must check for a null result.
            setException(e);
        }

        return resp;
    }

}
