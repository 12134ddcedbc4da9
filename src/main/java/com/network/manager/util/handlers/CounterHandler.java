/*
 * Reads one Counter from a counter reply. An opening counter element creates a fresh Counter, and
 * the closing adId, type and value elements set its fields from their text. With several counter
 * elements only the last survives, because each opening replaces the field.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.Counter;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CounterHandler  extends DefaultHandler {

    private static final String COUNTER_TAG = "counter";
    private static final String ADID_TAG = "adId";
    private static final String TYPE_TAG = "type";
    private static final String VALUE_TAG = "value";

    private static final int COUNTER = 1;
    private static final int ADID = 2;
    private static final int TYPE = 3;
    private static final int VALUE = 4;

    private static final HashMap<String, Integer> tagMap = new HashMap<>(28);
    static {
        tagMap.put(COUNTER_TAG, COUNTER);
        tagMap.put(ADID_TAG, ADID);
        tagMap.put(TYPE_TAG, TYPE);
        tagMap.put(VALUE_TAG, VALUE);
    }

    private Counter counter;
    private StringBuilder charBuffer;

    /**
     * The reader argument is not kept; this handler never swaps content handlers.
     */
    public CounterHandler(XMLReader xmlReader) {
    }

    public Counter getCounter() {
        return counter;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Reset per opening tag so that each leaf element's text stands alone.
        charBuffer = new StringBuilder();
        if (tagMap.containsKey(localName)) {
            switch (tagMap.get(localName)) {
                case COUNTER:
                    counter = new Counter();
                    break;
            }
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if (tagMap.containsKey(localName)) {
            switch (tagMap.get(localName)) {
                case VALUE:
                    // Fields that close before any counter element has opened are dropped rather
                    // than creating a Counter.
                    if (counter != null) {
                    	counter.setValue(charBuffer.toString());
                    }
                    break;

                case ADID:
                    if (counter != null) {
                    	counter.setAdId(charBuffer.toString());
                    }
                    break;

                case TYPE:
                    if (counter != null) {
                    	counter.setType(charBuffer.toString());
                    }
                    break;
            }
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length)
            throws SAXException {
        if (charBuffer != null) {
            charBuffer.append(ch, start, length);
        }
    }
}
