/*
 * Callback interface whose single method receives a file name and its file path.
 */
package com.ebay.flookcore.app.utils.cache;

public interface OnImageCachedListener {
    public void onImageCachedToDisk( String file_name , String file_path );
}
