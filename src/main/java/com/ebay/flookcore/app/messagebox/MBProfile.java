/*
 * Wraps a QuickBlox user as a profile holding only its int id: MBProfileMapper stores the user for
 * the QUICKBLOX backend, and MBMapper.map() calls fromQB to build it.
 */
package com.ebay.flookcore.app.messagebox;

import com.quickblox.users.model.QBUser;

/**
 * The logged-in user of the message box, by chat user id.
 */
public class MBProfile {

    private final int mId;

    private MBProfile(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static class MBProfileMapper extends MBMapper<MBProfile> {

        public MBProfileMapper(QBUser user) {
            super(API.QUICKBLOX, new Object[]{user});
        }

        @Override
        protected MBProfile fromQB(Object... args) {
            return new MBProfile(((QBUser) args[0]).getId());
        }
    }
}
