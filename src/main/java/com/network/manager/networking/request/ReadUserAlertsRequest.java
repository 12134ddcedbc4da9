/*
 * Requests one page of the logged-in user's alerts with an authenticated GET and parses the XML
 * reply into an AlertList. The two shorter constructors fill in defaults and chain to the full
 * one, which builds the path and the page and size query parameters. addHttpHeaders adds the user
 * credential header, and processReply parses and closes the result stream.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.alerts.AlertList;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class ReadUserAlertsRequest extends ClassifiedsApi<AlertList> {

    public ReadUserAlertsRequest() {
        // Defaults to page 0 at the configured page size.
        this(0);
    }

    public ReadUserAlertsRequest(int page) {
        // The page size comes from ADS_PER_PAGE in the network config.
        this(page, NetworkConfig.getInstance().ADS_PER_PAGE);
    }


    public ReadUserAlertsRequest(int page, int pageSize){
        init("GET", ClassifiedsApiConstants.getInstance().apiVersion);

        String user;
        if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI) {
            user = NetworkConfig.getInstance().getLoggedInUserId();
        } else {
            user = NetworkConfig.getInstance().getLoggedInUsername();
        }


        // Same path choice as for a single alert: the short alerts path when the flag is on,
        // otherwise the path under the user.
        if (NetworkConfig.getInstance().USE_SHORT_FORM_READ_ALERTS_PATH) {
            this.url += "alerts";
        } else {
            this.url += "users/" + user + "/alerts";
        }
        // For page 2 and size 20 the query parameters become page=2 and size=20; values are passed
        // as given, with no range check.
        this.httpURLParameters.put("page", Integer.toString(page));
        this.httpURLParameters.put("size", Integer.toString(pageSize));
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);
        httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());

    }

    @Override
    public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream errorInputStream) {
        setSessionTimeoutError();
        return false;
    }


    @Override
    public AlertList processReply() throws ParserConfigurationException, SAXException, IOException {
        AlertList alerList = XMLParser.parseAlertList(getResultStream());
        getResultStream().close();

        return alerList;
    }
}
