// Stand-in for the QuickBlox SDK's QBRequestUpdateBuilder: values to push onto a record's array fields.
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QBRequestUpdateBuilder {

    private final Map<String, List<Object>> pushes = new LinkedHashMap<String, List<Object>>();

    /**
     * Only records values for getPushed; the SDK sends pushes as request parameters.
     */
    public QBRequestUpdateBuilder push(String field, Object value) {
        if (!pushes.containsKey(field)) {
            pushes.put(field, new ArrayList<Object>());
        }
        pushes.get(field).add(value);
        return this;
    }

    public List<Object> getPushed(String field) {
        List<Object> values = pushes.get(field);
        return values == null ? new ArrayList<Object>() : values;
    }
}
