/*
 * Updates one achievement record by sending it as JSON in a PUT to the achievement data path on
 * the qBUrl host, with a QB-Token header added to the base headers. The JSON reply is read into an
 * AchievementsList, which is copied into a new list before it is returned. The handlers for
 * statuses 400, 401, 403 and 404 each set a SecurityError code with a message and return false.
 */
package com.network.manager.networking.request;

import com.google.gson.Gson;
import com.network.manager.R;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.purchases.Achievement;
import com.network.manager.networking.model.purchases.AchievementsList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class PutAchievementForUser extends ClassifiedsApi<AchievementsList>
{
    private String userId;
    private Achievement achievement;


    public PutAchievementForUser(final String userId, Achievement achievement)
    {
        this.userId = userId;
        this.achievement = achievement;

        // init runs first, and the assignment below then replaces the URL outright; the
        // achievement must not be null, because its id is read.
        init("PUT", ClassifiedsApiConstants.getInstance().apiVersion);
        // For an achievement with id 42, the path ends in /data/achieves/42.json.
        url = qBUrl + "/data/achieves/" +  this.achievement.getId() + ".json";
    }

    @Override
    public HttpEntity getMessageContent() throws Exception
    {
        Gson gson = new Gson();
        // Gson serialises the achievement's fields, and the body is encoded as UTF-8.
        String jsonAchievement = gson.toJson(achievement);
        return new StringEntity(jsonAchievement, "UTF-8");
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);
        // The token from getQBToken authenticates the request to the qBUrl host, alongside the
        // base headers.
        httpRequest.setHeader("QB-Token", getQBToken());

    }


    @Override
    public AchievementsList processReply() throws ParserConfigurationException, SAXException, IOException
    {
        Gson gson = new Gson();
        // The reader decodes the reply with the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getResultStream()));
        AchievementsList achievementsList = gson.fromJson(bufferedReader, AchievementsList.class);

        // Callers receive the copy built by the copy constructor, not the instance Gson produced.
        AchievementsList achievementsListFinal = new AchievementsList(achievementsList);
        // Closes the result stream once Gson has consumed it.
        getResultStream().close();
        return achievementsListFinal;
    }

    public boolean onHTTP400(AbstractHttpClient httpClient, HttpResponse httpResponse,
                             InputStream receivedInStream)
    {
        // A 400 is reported as a login failure with the localised message, not as a malformed
        // request.
        errorCode = ApiErrorCode.SecurityError;
        errorString = NetworkConfig.getAppContext().getString(R.string.LoginFailure);
        return false;
    }

    @Override
    public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse,
                             InputStream receivedInStream) {
        // For 401, 403 and 404 the error text is just the handler name, with the same
        // SecurityError code.
        errorCode = ApiErrorCode.SecurityError;
        errorString = "onHTTP401";
        return false;
    }

    public boolean onHTTP403(AbstractHttpClient httpClient, HttpResponse httpResponse,
                             InputStream receivedInStream)
    {
        errorCode = ApiErrorCode.SecurityError;
        errorString = "onHTTP403";
        return false;
    }

    public boolean onHTTP404(AbstractHttpClient httpClient, HttpResponse httpResponse,
                             InputStream receivedInStream)
    {
        errorCode = ApiErrorCode.SecurityError;
        errorString = "onHTTP404";
        return false;
    }
}
