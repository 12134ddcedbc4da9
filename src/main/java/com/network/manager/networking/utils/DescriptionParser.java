/*
 * Builds plain text from SAX events in one buffer, turning markup into line breaks, and hands it
 * back trimmed.
 */
package com.network.manager.networking.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns an ad description stored as HTML blocks (div, p, br) back into plain text: each block
 * ends a line, the markup itself is dropped.
 */
public class DescriptionParser extends DefaultHandler {

    private final StringBuilder description = new StringBuilder();

    public String getDescription() {
        return description.toString().trim();
    }

    private void newLine() {
        // Appends only when the buffer is non-empty and does not already end in a newline, so
        // "<div>a</div><div>b</div>" gives "a\nb\n", trimmed to "a\nb". A br always appends, so
        // two br in a row give a blank line.
        if (description.length() > 0 && description.charAt(description.length() - 1) != '\n')
            description.append('\n');
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // localName may be empty when the reader is not namespace-aware, so qName is used then;
        // tag names match in any case.
        String name = localName.length() > 0 ? localName : qName;
        if (name.equalsIgnoreCase("br"))
            description.append('\n');
        else if (name.equalsIgnoreCase("div") || name.equalsIgnoreCase("p"))
            newLine();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = localName.length() > 0 ? localName : qName;
        if (name.equalsIgnoreCase("div") || name.equalsIgnoreCase("p"))
            newLine();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        description.append(ch, start, length);
    }
}
