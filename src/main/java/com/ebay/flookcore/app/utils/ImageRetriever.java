/*
 * Downloads an image through a URL connection and decodes it into a Bitmap.
 */
package com.ebay.flookcore.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageRetriever implements ImageRetrieverInterface {

    @Override
    public Bitmap getBitmapForURL(String url) throws IOException {
        URL imageURL = new URL(url);
        Bitmap img;
        URLConnection conn = imageURL.openConnection();
        InputStream is = conn.getInputStream();
        try {
            // The stream is closed in finally even when decoding throws; decodeStream returns null
            // for data it cannot decode, so callers can get null.
            img = BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
        return img;
    }
}
