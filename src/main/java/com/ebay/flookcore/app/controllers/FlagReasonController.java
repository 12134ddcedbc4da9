package com.ebay.flookcore.app.controllers;

import com.ebay.flookcore.app.utils.Storage;
import com.google.gson.reflect.TypeToken;
import com.network.manager.networking.model.purchases.FlagReason;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the reasons for flagging an ad that the splash downloads. They are the same for every
 * user, so they are stored at device level and outlive a log out.
 */
public class FlagReasonController extends BaseController {
    public static final String FLAG_REASONS_KEY = "FLAG_REASONS";

    private List<FlagReason> mFlagReasons;

    private FlagReasonController(Storage storage) {
        super(storage);
    }

    public static FlagReasonController getInstance(final Storage storage) {
        return new FlagReasonController(storage);
    }

    @Override
    public void clear() {
        // The reasons are not user data and are kept
    }

    @Override
    protected void save(final String key) {
        if (key.equals(FLAG_REASONS_KEY)) {
            mStorage.saveOnDevice(mFlagReasons, FLAG_REASONS_KEY);
        }
    }

    public void save(List<FlagReason> flagReasons) {
        mFlagReasons = flagReasons;
        save(FLAG_REASONS_KEY);
    }

    /**
     * The stored reasons, or an empty list when none were ever downloaded.
     */
    public List<FlagReason> get() {
        if (mFlagReasons == null) {
            Type listType = new TypeToken<ArrayList<FlagReason>>() {}.getType();
            mFlagReasons = mStorage.loadFromDevice(FLAG_REASONS_KEY, listType);
        }
        return mFlagReasons != null ? mFlagReasons : new ArrayList<FlagReason>();
    }
}
