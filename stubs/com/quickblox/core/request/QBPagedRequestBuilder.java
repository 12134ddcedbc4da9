// Stand-in for the QuickBlox SDK's QBPagedRequestBuilder: the page size of a users request.
package com.quickblox.core.request;

public class QBPagedRequestBuilder {

    private int perPage = 10;

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public int getPerPage() {
        return perPage;
    }
}
