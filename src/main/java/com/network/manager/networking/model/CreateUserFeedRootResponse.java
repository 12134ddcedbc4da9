/*
 * Gson deserializes a feed-creation response into this class: the namespaced JSON key maps to
 * rootNode, whose value field holds the created Feed.
 */
package com.network.manager.networking.model;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper class to deserialize creation of user feed
 */

public class CreateUserFeedRootResponse {

    /**
     * This key, including its braced namespace prefix, must match the response field name exactly,
     * or rootNode stays null.
     */
    @SerializedName("{http://www.ebayclassifiedsgroup.com/schema/user/v1}feed")
    private UserFeedRootNode rootNode;

    public UserFeedRootNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(UserFeedRootNode rootNode) {
        this.rootNode = rootNode;
    }

    public class UserFeedRootNode {
        private Feed value;

        public Feed getValue() {
            return value;
        }

        public void setValue(Feed value) {
            this.value = value;
        }
    }

}
