/*
 * Fetches the alerts registered for a device token with a GET to the alerts endpoint and parses
 * the XML reply into an AlertList.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.alerts.AlertList;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ReadDeviceAlertsRequest extends ClassifiedsApi<AlertList>
{
    public ReadDeviceAlertsRequest(String deviceToken)
    {
        init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
        // The token is appended to the query string as given, with no URL encoding.
        url += "alerts?deviceToken=" + deviceToken;
    }
    
    @Override
    public AlertList processReply() throws ParserConfigurationException, SAXException, IOException
    {
        final AlertList readDeviceAlertsResult = XMLParser.parseAlertList(getResultStream());
        // Closes the result stream after the parser has read it.
        getResultStream().close();

        return readDeviceAlertsResult;
    }
}
