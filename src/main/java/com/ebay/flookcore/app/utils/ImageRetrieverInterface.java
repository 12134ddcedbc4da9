/*
 * Abstracts bitmap loading by URL so that implementations can be swapped.
 */
package com.ebay.flookcore.app.utils;

import android.graphics.Bitmap;

import java.io.IOException;

public interface ImageRetrieverInterface {
    Bitmap getBitmapForURL(String url) throws IOException;
}
