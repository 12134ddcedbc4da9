/*
 * Maps a user-feeds response whose feed list sits three levels deep, reached as
 * getRootNode().getValue().getFeed(); any level stays null when the payload lacks it.
 */
package com.network.manager.networking.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetUserFeedResponse {
    /**
     * Gson binds the payload key, including the namespace prefix in braces, to this field.
     */
    @SerializedName ("{http://www.ebayclassifiedsgroup.com/schema/user/v1}feeds")
    private UserFeedRootNode rootNode;

    public UserFeedRootNode getRootNode() {
        return this.rootNode;
    }

    public void setRootNode(UserFeedRootNode rootNode) {
        this.rootNode = rootNode;
    }

    public class UserFeedRootNode {
        private FeedList value;

        public FeedList getValue() {
            return this.value;
        }

        public void setValue(FeedList value) {
            this.value = value;
        }
    }

    public class FeedList {
        private List<com.network.manager.networking.model.Feed> feed;

        public List<Feed> getFeed() {
            return this.feed;
        }

        public void setFeed(List<Feed> feed) {
            this.feed = feed;
        }
    }

}
