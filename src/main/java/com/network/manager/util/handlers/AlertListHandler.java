/*
 * Collects alerts from an alerts reply by handing each alert element to one shared AlertHandler
 * and taking control back when it ends. On an opening alert tag the event is forwarded and the
 * reader is pointed at the child. The child's closing alert calls this endElement, which appends
 * the built alert. The numFound element sets the total count.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.alerts.AlertList;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AlertListHandler extends DefaultHandler {
    private static final String ALERTS_TAG = "alerts";
    private static final String ALERT_TAG = "alert";
    private static final String NUM_FOUND_TAG = "numFound";
    
    private static final int ALERTS = 2;
    private static final int ALERT = 1;
    private static final int NUM_FOUND = 3;
    
    private static final HashMap<String, Integer> tagMap = new HashMap<>(3);
    static {
        tagMap.put(ALERTS_TAG, ALERTS);
        tagMap.put(ALERT_TAG, ALERT);
        tagMap.put(NUM_FOUND_TAG, NUM_FOUND);
    }
    
    private AlertHandler alertHandler;
    private XMLReader reader;

    private AlertList alertList = new AlertList();
    
    public AlertListHandler(XMLReader r) {
    	// this handler will call into the AlertHandler to do some XML parsing with it
    	// and return to use the "reader" to update itself with the AlertHandler
    	alertHandler = new AlertHandler(r, this);
    	reader = r;
    }
    
    public AlertList getAlertList() {
        return alertList;
    }

    private StringBuilder charBuffer;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        charBuffer = new StringBuilder();

        if (tagMap.containsKey(localName)) {
        	switch (tagMap.get(localName)) {
	            case ALERTS:
	            	alertList.alerts = new ArrayList<>();
	            	break;
	            	
	            case ALERT:
	                // Forwarding first lets the child read the alert's id attribute, which it
	                // would otherwise miss, because switching the handler only affects later
	                // events.
	                alertHandler.startElement(uri, localName, qName, atts);
	            	reader.setContentHandler(alertHandler);
	                break;
	        }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	if (tagMap.containsKey(localName)) {
	        switch (tagMap.get(localName)) {
	            case ALERT:
	        		// Reached only through AlertHandler forwarding its closing alert event; the
	        		// same child instance is reused for every alert, and its getAlert result is
	        		// added as is.
	        		alertList.alerts.add(alertHandler.getAlert());
		            break;
		            
	            case NUM_FOUND:
	            	try {
	            		// A missing or non-numeric count falls back to the number of alerts parsed
	            		// so far; for example, "abc" with 3 alerts gives 3.
	            		alertList.totalAlerts = Integer.parseInt(charBuffer.toString());
	            	}
	            	catch (Exception e) {
	            		alertList.totalAlerts = alertList.alerts.size();
	            	}
	            	
	                break;
	        }
    	}
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        if (charBuffer != null) {
            charBuffer.append(ch, start, length);
        }
    }
}
