/*
 * Fetches the achievements list from achievements.json on the qBUrl host, with no user parameter,
 * and returns it as an AchievementsList. addHttpHeaders puts a QB-Token header on top of the base
 * headers, and processReply binds the JSON body with Gson. The 400, 401, 403 and 404 handlers each
 * set a SecurityError code with a status-specific error string.
 */
package com.network.manager.networking.request;

import com.google.gson.Gson;
import com.network.manager.R;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.purchases.AchievementsList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class GetAvailableAchievements extends ClassifiedsApi<AchievementsList> {

    public GetAvailableAchievements() {
        super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
        // The assignment replaces any url left by init with the qBUrl base and the JSON path.
        url = qBUrl + "/data/achievements.json";
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequestBase) throws Exception {
        super.addHttpHeaders(httpRequestBase);
        // setHeader replaces any QB-Token header already present rather than adding a second one.
        httpRequestBase.setHeader("QB-Token",getQBToken());
    }


    @Override
    public AchievementsList processReply() throws ParserConfigurationException, SAXException, IOException {
        Gson gson=new Gson();
        BufferedReader input = new BufferedReader(new InputStreamReader(this.getResultStream()));
        // The parsed object is passed to the AchievementsList constructor, and that new instance
        // is returned after the stream is closed.
        AchievementsList items= gson.fromJson(input, AchievementsList.class);
        AchievementsList achievementsListFinal = new AchievementsList(items);
        getResultStream().close();
        return achievementsListFinal;
    }


    public boolean onHTTP400(AbstractHttpClient client, HttpResponse response, InputStream responseBody) {

        this.errorCode = ApiErrorCode.SecurityError;
        // Only the 400 handler uses a localized message, the login failure text; 401, 403 and 404
        // store the handler name, such as "onHTTP403".
        this.errorString = NetworkConfig.getAppContext().getString(R.string.LoginFailure);
        return false;
    }

    @Override
    public boolean onHTTP401(AbstractHttpClient client, HttpResponse response, InputStream responseBody) {

        this.errorCode = ApiErrorCode.SecurityError;
        this.errorString = "onHTTP401";
        return false;
    }


    public boolean onHTTP403(AbstractHttpClient client, HttpResponse response, InputStream responseBody) {
        
        this.errorCode = ApiErrorCode.SecurityError;
        this.errorString = "onHTTP403";
        return false;
    }

    public boolean onHTTP404(AbstractHttpClient client, HttpResponse response, InputStream responseBody) {

        this.errorCode = ApiErrorCode.SecurityError;
        this.errorString = "onHTTP404";
        return false;
    }
}
