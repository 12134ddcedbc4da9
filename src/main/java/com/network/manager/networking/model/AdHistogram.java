/*
 * Wraps a string-to-string histogram map, which stays null until setHistogram is called.
 */
package com.network.manager.networking.model;

import java.util.Hashtable;

public class AdHistogram {
    private Hashtable<String,String> histogram;

    public Hashtable<String, String> getHistogram() {
        return histogram;
    }

    public void setHistogram(Hashtable<String, String> histogram) {
        this.histogram = histogram;
    }
}
