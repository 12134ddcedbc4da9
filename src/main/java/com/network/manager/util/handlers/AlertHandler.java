/*
 * Builds one Alert from an alert element when driven by SAX events, usually as a child handler
 * that a parent swaps onto the XMLReader. Opening tags set flags saying which kind of value comes
 * next (alert type, destination type or status), and the shared value element is routed by those
 * flags when it closes. Destination fields are collected per alert-destination and appended to a
 * list. Closing alert assembles the Alert for the saved-search type only, then hands the closing
 * event back to the parent and restores it as the reader's handler.
 */
package com.network.manager.util.handlers;

import android.util.Log;

import com.network.manager.networking.model.alerts.Alert;
import com.network.manager.networking.model.alerts.AlertDestination;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AlertHandler extends DefaultHandler {

    private static final String TAG = AlertHandler.class.getSimpleName();

    // XML tags
    private static final String ALERT_TAG = "alert";
    private static final String ALERT_TYPE_TAG = "alert-type";
	private static final String SEARCH_DESCRIPTION_TAG = "search-description";
	private static final String SEARCH_LINK_TAG = "search-link";
	private static final String ALERT_DESTINATIONS_TAG = "alert-destinations";
	private static final String ALERT_DESTINATION_TAG = "alert-destination";
	private static final String ALERT_FREQUENCY_TAG = "alert-frequency";
	private static final String DESTINATION_TYPE_TAG = "destination-type";
	private static final String ALERT_DESTINATION_TYPE_TAG = "alert-destination-type";
	private static final String DESTINATION_TAG = "destination";
	private static final String STATUS_TAG = "status";
	private static final String VALUE_TAG = "value";

	// XML attributes
	private static final String ID = "id";
	private static final String HREF = "href";
	
    // tag types
	private static final int ALERT = 1;
	private static final int ALERT_TYPE = 2;
	private static final int SEARCH_DESCRIPTION = 3;
	private static final int SEARCH_LINK = 4;
	private static final int ALERT_DESTINATIONS = 5;
	private static final int ALERT_DESTINATION = 6;
	private static final int DESTINATION_TYPE = 7;
	private static final int DESTINATION = 8;
	private static final int STATUS = 9;
	private static final int VALUE = 10;
	private static final int ALERT_FREQUENCY = 11;

    private static final HashMap<String, Integer> tagMap = new HashMap<>(12);
    static {
    	tagMap.put(ALERT_TAG, ALERT);
    	tagMap.put(ALERT_TYPE_TAG, ALERT_TYPE);
    	tagMap.put(SEARCH_DESCRIPTION_TAG, SEARCH_DESCRIPTION);
    	tagMap.put(SEARCH_LINK_TAG, SEARCH_LINK);
    	tagMap.put(ALERT_DESTINATIONS_TAG, ALERT_DESTINATIONS);
    	tagMap.put(ALERT_DESTINATION_TAG, ALERT_DESTINATION);
    	tagMap.put(DESTINATION_TYPE_TAG, DESTINATION_TYPE);
    	// Both destination-type spellings share one code, so either tag switches the value routing
    	// to destination type.
    	tagMap.put(ALERT_DESTINATION_TYPE_TAG, DESTINATION_TYPE);
    	tagMap.put(DESTINATION_TAG, DESTINATION);
    	tagMap.put(STATUS_TAG, STATUS);
    	tagMap.put(VALUE_TAG, VALUE);
    	tagMap.put(ALERT_FREQUENCY_TAG, ALERT_FREQUENCY);
    }
    
    /**
     * Given by the constructor; when parentHandler is null, this handler stays installed after the
     * alert ends.
     */
    private ContentHandler parentHandler;
    private XMLReader reader;

    private Alert alert;
    private Alert.AlertType alertType;
	private AlertDestination.DestinationType destinationType;
	private AlertDestination.StatusType statusType;
    /**
     * At most one of these three flags is true at a time: each opening case sets all three, and
     * the matching close clears its own.
     */
    private boolean isAlertType = false;
	private boolean isDestinationType = false;
	private boolean isStatusType = false;
    
    // building this elements of the alert object
    private String id = null;
	private String searchDescription = null;
	private String searchUrl = null;
    private ArrayList<AlertDestination> alertDestinations;
    private String destination;
    private String frequency;

    private StringBuilder charBuffer;

    public AlertHandler(XMLReader r, ContentHandler h) {
    	// Starting at UNKNOWN means an alert without an alert-type value is logged and not built.
    	alertType = Alert.AlertType.UNKNOWN;
        destinationType= AlertDestination.DestinationType.UNKNOWN;
        statusType = AlertDestination.StatusType.UNKNOWN;

        parentHandler = h;
    	reader = r;
    }

    public Alert getAlert() {
        return alert;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	charBuffer = new StringBuilder();
        
    	if (tagMap.containsKey(localName)) {
	        switch(tagMap.get(localName)) {
				case ALERT:
			        // Taken from the id attribute of the alert element itself, not from child
			        // text.
			        id = attributes.getValue(ID);
					break;
	
	            case ALERT_TYPE:
	            	isAlertType = true;
	            	isDestinationType = false;
	            	isStatusType = false;
	                break;
	                
	            case SEARCH_LINK:
	            	// The link comes from the href attribute, not from the element text.
	            	searchUrl = attributes.getValue(HREF);
	            	break;

	            case ALERT_DESTINATIONS:
	            	// A new list per alert-destinations element; the frequency and destination
	            	// cases below add to it, so they expect this element to have opened first.
	            	alertDestinations = new ArrayList<>();
	            	break;

	            case DESTINATION_TYPE:
	            	isAlertType = false;
	            	isDestinationType = true;
	            	isStatusType = false;
	            	break;
	
	            case ALERT_DESTINATION:
	            	// Per-destination fields are reset so a destination missing a child element
	            	// does not inherit the previous one's value.
	            	destinationType = AlertDestination.DestinationType.UNKNOWN;
	            	destination = null;
	            	frequency = null;
	            	statusType = AlertDestination.StatusType.UNKNOWN;

	            	isAlertType = false;
	        		isDestinationType = true;
	        		isStatusType = false;
	            	break;

	            case STATUS:
	            	isAlertType = false;
	            	isDestinationType = false;
	            	isStatusType = true;
	            	break;
	        };
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if (tagMap.containsKey(localName)) {
	    	switch(tagMap.get(localName)) {
	    		case ALERT:
	    			// Alerts of any other type leave alert untouched, so getAlert returns whatever
	    			// it held before, which is null for the first alert.
	    			if (alertType == Alert.AlertType.SAVED_SEARCH) {
	    	        	alert = new Alert();
	    	        	alert.id = id;
	    	        	alert.alertType = alertType;
	    	        	alert.description = searchDescription;
	    	        	alert.url = searchUrl;
		    			alert.destinations = alertDestinations;
	    			}
	    			else {
	    				Log.e(TAG, "unknown ALERT type '" + alertType + "'");
	    			}
	    	    	// Forwarding the end event lets the parent record the finished alert; setting
	    	    	// the reader's handler afterwards makes later events go to the parent again.
	    	    	if (parentHandler != null) {
		            	parentHandler.endElement(uri, localName, qName);
		            	reader.setContentHandler(parentHandler);
	    	    	}
	    			break;
	    			
	            case ALERT_TYPE:
	            	isAlertType = false;
	                break;
	
	            case SEARCH_DESCRIPTION:
	            	// The text is XML-unescaped once more after the parser's own decoding, so a
	            	// description sent as &amp;amp; arrives as &.
	            	searchDescription = StringEscapeUtils.unescapeXml(charBuffer.toString());
	            	break;
	
	            case DESTINATION_TYPE:
	            	isDestinationType = false;
	            	break;
	
	            case VALUE:
	            	// Alert type is checked first, then destination type, then status; since every
	            	// opening case clears the other flags, the value goes to whichever section
	            	// opened most recently.
	            	if (isAlertType) {
	            		alertType = Alert.AlertType.fromString(charBuffer.toString());
	            	}
	            	else if (isDestinationType) {
	            		destinationType = AlertDestination.DestinationType.fromString(charBuffer.toString());
	            	}
	            	else if (isStatusType) {
	            		statusType = AlertDestination.StatusType.fromString(charBuffer.toString());
	            	}
	            	else {
	            		Log.e(TAG, "skipped VALUE tag");
	            	}
	                break;
	
	            case DESTINATION:
	            	destination = charBuffer.toString();
	            	break;

	            case STATUS:
	            	isStatusType = false;
	            	break;

	            case ALERT_FREQUENCY:
	            	frequency = charBuffer.toString();
	            	// An empty frequency is ignored. A non-empty one is copied onto the first
	            	// destination only when exactly one destination has been added so far, and it
	            	// also stays in frequency for the destination still open.
	            	if (frequency.length() > 0) {
	            		if (alertDestinations.size() == 1) {
	            			alertDestinations.get(0).frequency = frequency;
	            		}
	            	}
	            	break;

	            
	            case ALERT_DESTINATION:
	            	// Uses the frequency given inside this destination, if any.
	            	AlertDestination alertDestination = new AlertDestination(destinationType, destination, statusType, frequency);
	            	alertDestinations.add(alertDestination);
	            	break;
	    	}
        }
    }


    @Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text before the first opening tag is dropped because charBuffer is still null; the
		// parser may split one element's text across several calls, so the text is appended, not
		// replaced.
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
