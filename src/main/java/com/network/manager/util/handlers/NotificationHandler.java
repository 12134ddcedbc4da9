/*
 * Builds one AppNotification while a NotificationListHandler has handed it the SAX stream. The
 * parent forwards the notification start tag to it, and this handler then reads the nested
 * notificationType and notificationFeatureType values. At the notification end tag it builds the
 * result, passes the end event to the parent and makes the parent the reader's content handler
 * again. The two flags record which wrapper a value element sits in, so the same value tag feeds
 * either the mode or the feature.
 */
package com.network.manager.util.handlers;

import android.util.Log;

import com.network.manager.networking.model.AppNotification;
import com.network.manager.networking.model.NotificationCategory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML data for Notification
 */
public class NotificationHandler extends DefaultHandler {

    private static final String TAG = "NotificationHandler";
    private static final String NOTIFICATION_TAG = "notification";

    private static final String ID = "id";
    private static final String VALUE_TAG = "value";
    private static final String USER_ID_TAG = "user-id";
    private static final String NOTIFICATION_TYPE_TAG = "notificationType";
    private static final String NOTIFICATION_FEATURE_TYPE_TAG = "notificationFeatureType";

    private StringBuilder charBuffer;

    /**
     * Handler to return control to; when it is null, the reader is not switched back and keeps
     * sending events here.
     */
    private ContentHandler parentHandler;
    private XMLReader reader;

    private AppNotification notification;
    private boolean isNotificationType = false;
    private boolean isNotificationFeatureType = false;

    private NotificationCategory.NotificationFeature notificationFeature;
    private NotificationCategory.NotificationMode notificationMode;
    private String id = null;
    private String userId = null;


    public NotificationHandler(XMLReader reader, ContentHandler parentHandler) {
        this.parentHandler = parentHandler;
        this.reader = reader;
    }


    public AppNotification getNotification() {
        return this.notification;
    }


    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Reset on every start tag, so the text of a value element excludes the text of elements
        // before it.
        charBuffer = new StringBuilder();

        switch (localName) {
            case NOTIFICATION_TAG:
                id = attributes.getValue(ID);
                notificationMode = null;
                notificationFeature = null;
                break;
            case NOTIFICATION_TYPE_TAG:
                // Only one flag is set at a time, so a value is read as a mode or a feature
                // according to whichever wrapper opened last.
                isNotificationType = true;
                isNotificationFeatureType = false;
                break;
            case NOTIFICATION_FEATURE_TYPE_TAG:
                isNotificationType = false;
                isNotificationFeatureType = true;
                break;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {

        switch (localName) {

            case NOTIFICATION_TAG:

                // Built before the parent is told, because the parent's end-of-notification
                // handling reads getNotification(). Mode and feature are reset when each
                // notification starts, so a notification lacking one of them leaves it null.
                this.notification = new AppNotification();
                this.notification.setNotificationMode(notificationMode);
                this.notification.setNotificationFeature(notificationFeature);

                if (parentHandler != null) {
                    parentHandler.endElement(uri, localName, qName);
                    // set parent as content handler & continue parsing
                    reader.setContentHandler(parentHandler);
                }
                break;

            case NOTIFICATION_TYPE_TAG:
                // Cleared at the wrapper's end, so a value is read only while it sits inside the
                // wrapper.
                isNotificationType = false;
                break;

            case NOTIFICATION_FEATURE_TYPE_TAG:
                isNotificationFeatureType = false;
                break;

            case VALUE_TAG:

                if (isNotificationType) {
                    // The mapping from text to mode, including what unknown text yields, is
                    // decided by getNotificationTypeByValue.
                    notificationMode = NotificationCategory.NotificationMode.getNotificationTypeByValue(charBuffer.toString());

                } else if (isNotificationFeatureType) {
                    notificationFeature = NotificationCategory.NotificationFeature.getNotificationFeatureTypeByValue(charBuffer.toString());
                } else {
                    // A value outside both wrappers is logged and otherwise dropped.
                    Log.e(TAG, "skipped VALUE tag");
                }
                break;

            case USER_ID_TAG:
                userId = charBuffer.toString();
                break;
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        if (charBuffer != null)
            charBuffer.append(ch, start, length);
    }
}
