/*
 * Converts QuickBlox send times, given in seconds since the epoch, to a Java Date.
 */
package com.ebay.flookcore.app.messagebox;

import java.util.Date;

public class MessageBoxHelper {

    private static final String SENT_DATE_FORMAT = "MM/d/yyyy h:mm a";

    /**
     * Multiplies by 1000L so the product is computed in long; for example, 2 seconds becomes a
     * Date at 2000 ms.
     */
    public static Date getCorrectDate(long dateLong) {
        return new Date(dateLong * 1000L);
    }

}
