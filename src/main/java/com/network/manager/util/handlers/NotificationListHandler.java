/*
 * Collects AppNotification objects by handing each notification element to one shared
 * NotificationHandler and taking back its result when that handler reports the end tag. The
 * reader's content handler switches to the child at each notification start, and the child
 * switches it back here at each notification end.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.AppNotification;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Custom SAX handler to parse NetworkConfig notification types list XML data.
 */
public class NotificationListHandler extends DefaultHandler
{
    private static final String NOTIFICATIONS_TAG = "notifications",
            NOTIFICATION_TAG = "notification";
    private NotificationHandler notificationHandler;
    private XMLReader reader;

    private ArrayList<AppNotification> notificationsList = new ArrayList<>();

    public NotificationListHandler(XMLReader r)
    {
        super();
        // One child is reused for every notification; it creates a new AppNotification each time,
        // so the list entries are separate objects.
        notificationHandler = new NotificationHandler(r, this);
        reader = r;
    }

    public ArrayList<AppNotification> getNotificationList()
    {
        return notificationsList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        switch (localName) {
            case NOTIFICATIONS_TAG:
                // skip
                break;

            case NOTIFICATION_TAG:
                // found start of notification
                notificationHandler.startElement(uri, localName, qName, attributes);
                reader.setContentHandler(notificationHandler);
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        switch (localName) {

            case NOTIFICATION_TAG:
                // Reached through the child, not the reader, after the child has built the
                // notification, so getNotification returns the one that just closed.
                notificationsList.add(notificationHandler.getNotification());
                break;

            case NOTIFICATIONS_TAG:
                // reached end of notifications
                break;
        }
    }
}
