/*
 * Sends a sign-up call as form-encoded parameters with no entity body. The parameters are either
 * fixed sample values or a name, method, URL and map supplied by the caller. Empty overrides
 * replace the credential, body and message-content hooks of ClassifiedsApi, and the request
 * supplies its own NetworkManager.
 */
package com.network.manager.networking.request;

import android.util.Log;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkManager;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.model.UserSignUp;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

// Form-encoded sign-up request with fixed sample values
public class SignUpRequestT extends ClassifiedsApi<UserSignUp> {
    /**
     * This field hides the inherited errorCode and starts at NoError; code in ClassifiedsApi that
     * assigns errorCode writes the inherited field, not this one.
     */
    protected ApiErrorCode errorCode = ApiErrorCode.NoError;
    private NetworkManager networkManager;

    /**
     * networkManager is set only here, so getNetworkManager returns null for objects built with
     * the other constructor. The url is replaced outright rather than appended to.
     */
    public SignUpRequestT(NetworkManager net) {
        networkManager = net;
        super.init("SIGN UP", "POST");

        httpURLParameters.put("email","test@example.com");
        httpURLParameters.put("password", "password");
        httpURLParameters.put("rel","rell");

        this.url = "http://staging.example/api/users";
    }

    /**
     * The caller's map object itself becomes the parameter map, so later changes the caller makes
     * to it show up in the request.
     */
    public SignUpRequestT(String name, String method, String url, Map<String, String> httpParams) {
        super.init(name, method);

        this.httpURLParameters = httpParams;
        this.url = url;
    }

    @Override
    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    /**
     * Left empty so that no credentials are attached.
     */
    @Override
    public void addCredentials(DefaultHttpClient httpClient, HttpContext context) {
    }

    @Override
    public HttpEntity getMessageContent() throws Exception {
        return null;
    }

    @Override
    public void addMessageContent(HttpRequestBase method) throws Exception
    {
    }

    /**
     * Does not call the base implementation, so this Content-Type is the only header set here.
     */
    @Override
    public void addHttpHeaders(HttpRequestBase method) throws Exception {
        method.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public void networkUnavailable() {
        Log.d("ERROR:", "BAD NETWORK");
    }

}
