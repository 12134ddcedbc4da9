/*
 * Stores search attribute properties as strings in a table keyed tag, name, type, style and param,
 * which getAttribute reads back by key.
 */
package com.network.manager.networking.model;

import java.util.Hashtable;

public class SearchAttribute extends AttributeData {

    private static final long serialVersionUID = -8308730859798631267L;

    private Hashtable<String, String> attributes = new Hashtable<String, String>();

    public SearchAttribute() {

    }

    public SearchAttribute(String tag, String name, String type, String style, String param) {
        // Hashtable rejects null, so any null argument throws NullPointerException.
        attributes.put("tag", tag);
        attributes.put("name", name);
        attributes.put("type", type);
        attributes.put("style", style);
        attributes.put("param", param);
    }

    public Object getAttribute(String name) {
        return (Object) attributes.get(name);
    }
}
