package com.ebay.flookcore.app.controllers;

import com.ebay.flookcore.app.utils.Storage;

/**
 * Base of the app-level controllers: each keeps its state in the shared Storage.
 */
public abstract class BaseController {

    protected final Storage mStorage;

    protected BaseController(Storage storage) {
        mStorage = storage;
    }

    /** Drops the controller's state. */
    public abstract void clear();

    /** Persists the value kept under key. */
    protected abstract void save(String key);
}
