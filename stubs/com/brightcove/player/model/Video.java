// Stand-in for the Brightcove player's Video model.
package com.brightcove.player.model;

import java.util.Map;

public class Video {

    private final String id;
    private final Map<String, Object> properties;

    public Video(String id, Map<String, Object> properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
