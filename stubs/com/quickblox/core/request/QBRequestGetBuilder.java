// Stand-in for the QuickBlox SDK's QBRequestGetBuilder: page size and descending sort of a list request.
package com.quickblox.core.request;

public class QBRequestGetBuilder {

    private int limit = 100;
    private String sortDescField;

    public void setPagesLimit(int limit) {
        this.limit = limit;
    }

    public void sortDesc(String field) {
        sortDescField = field;
    }

    public int getPagesLimit() {
        return limit;
    }

    public String getSortDescField() {
        return sortDescField;
    }
}
