/*
 * Lets a host hand out and clear its post-ad data and supply a prefix string.
 */
package com.ebay.flookcore.ui.activities;

import com.network.manager.networking.model.PostAdData;

public interface PostAdHost {

    PostAdData getPostData();

    void clearPostData();

    String getPrefsPrefix();


}
