/*
 * Fetches a single alert by its numeric id with an authenticated GET and parses the XML reply into
 * an Alert. The constructor chooses between a short alerts path and a per-user path,
 * addHttpHeaders adds the user credential header, and processReply parses and then closes the
 * result stream.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.alerts.Alert;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class ReadUserAlertRequest extends ClassifiedsApi<Alert> {


    public ReadUserAlertRequest(int id) {
        init("GET", ClassifiedsApiConstants.getInstance().apiVersion);

        String user;
        if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI) {
            user = NetworkConfig.getInstance().getLoggedInUserId();
        } else {
            user = NetworkConfig.getInstance().getLoggedInUsername();
        }

        // With the short-form flag on, id 7 gives alerts/7; otherwise it gives
        // users/<user>/alerts/7, using the id or username chosen above.
        if (NetworkConfig.getInstance().USE_SHORT_FORM_READ_ALERTS_PATH) {
            this.url += "alerts/" + id;
        } else {
            this.url += "users/" + user + "/alerts/" + id;
        }
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);

        httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
    }


    @Override
    public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream errorInputStream) {
        // A 401 is recorded as a session timeout and the handler returns false.
        setSessionTimeoutError();
        return false;
    }


    @Override
    public Alert processReply() throws ParserConfigurationException, SAXException, IOException {
        Alert alert = XMLParser.parseAlert(getResultStream());
        getResultStream().close();

        return alert;
    }
}
