package com.ebay.flookcore.app.messagebox;

/**
 * Builds a message box model from the objects of a chat backend. The subclass is made with the
 * backend and its objects; map() hands them to the conversion for that backend.
 */
public abstract class MBMapper<T> {

    public enum API {
        QUICKBLOX
    }

    private final API mApi;
    private final Object[] mArgs;

    protected MBMapper(API api, Object[] args) {
        mApi = api;
        mArgs = args;
    }

    public T map() {
        switch (mApi) {
            case QUICKBLOX:
                return fromQB(mArgs);
            default:
                throw new IllegalStateException("No mapping for " + mApi);
        }
    }

    protected abstract T fromQB(Object... args);
}
