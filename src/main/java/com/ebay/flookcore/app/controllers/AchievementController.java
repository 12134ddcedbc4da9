package com.ebay.flookcore.app.controllers;

import com.ebay.flookcore.app.utils.Storage;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.purchases.Achievement;
import com.network.manager.networking.model.purchases.AchievementsList;
import com.network.manager.networking.request.GetAchievementsForUser;
import com.network.manager.networking.request.GetAvailableAchievements;
import com.network.manager.networking.request.PutAchievementForUser;

/**
 * Holds, in memory, the achievements there are and the ones the shown user has earned. The user's
 * list is the available list with the earned ones marked owned; an owned entry carries the id of
 * the user's achieve record, so it can be put back (e.g. to show it on the profile).
 */
public class AchievementController extends BaseController {

    private AchievementsList mAvailableAchievements;
    private AchievementsList mEarnedAchievements;

    private AchievementController(Storage storage) {
        super(storage);
    }

    public static AchievementController getInstance(final Storage storage) {
        return new AchievementController(storage);
    }

    @Override
    public void clear() {
        mAvailableAchievements = null;
        mEarnedAchievements = null;
    }

    @Override
    protected void save(String key) {
        // Achievements are fetched on every screen that shows them and are not stored
    }

    public void loadAvailableAchievements(NetworkCallback callback) {
        new GetAvailableAchievements().sendMessage(callback);
    }

    public void loadUserAchievements(NetworkCallback callback, String userId) {
        new GetAchievementsForUser(userId).sendMessage(callback);
    }

    public void setAvailableAchievementsList(AchievementsList available) {
        mAvailableAchievements = available;
    }

    public void setUserAchievementsList(AchievementsList earned) {
        mEarnedAchievements = earned;
    }

    /**
     * Every available achievement, those the user earned marked owned; null before the user's
     * achievements arrive. Without the available list, only the earned ones.
     */
    public AchievementsList getUserAchievementsList() {
        if (mEarnedAchievements == null) {
            return null;
        }
        if (mAvailableAchievements == null) {
            for (Achievement earned : mEarnedAchievements.getItems()) {
                earned.setOwned(true);
            }
            return mEarnedAchievements;
        }
        AchievementsList result = new AchievementsList();
        for (Achievement available : mAvailableAchievements.getItems()) {
            Achievement item = new Achievement(available);
            Achievement earned = findEarned(available.getAchievementKey());
            if (earned != null) {
                item.setOwned(true);
                item.setId(earned.getId());
                item.setPrimary(earned.isPrimary());
                item.setCreatedAt(earned.getCreatedAt());
            }
            result.getItems().add(item);
        }
        return result;
    }

    public int getOwnedAchievementsCount() {
        AchievementsList list = getUserAchievementsList();
        int count = 0;
        if (list != null) {
            for (Achievement achievement : list.getItems()) {
                if (achievement.isOwned()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The achievement shown on the user's profile: the one marked primary, else the latest earned;
     * null when none is owned.
     */
    public Achievement getLastOwnedAchievement() {
        AchievementsList list = getUserAchievementsList();
        Achievement last = null;
        if (list != null) {
            for (Achievement achievement : list.getItems()) {
                if (!achievement.isOwned()) {
                    continue;
                }
                if (achievement.isPrimary()) {
                    return achievement;
                }
                if (last == null || achievement.getCreatedAt() > last.getCreatedAt()) {
                    last = achievement;
                }
            }
        }
        return last;
    }

    /**
     * Marks the user's achieve record with that id as the one to show on the profile and puts it
     * to the server, with the record it replaces (no longer primary). Unknown ids, and the records
     * of a user other than that one, change nothing.
     */
    public void setProfileUserAchievement(String userId, String achievementId) {
        Achievement chosen = mEarnedAchievements == null || achievementId == null ? null : findEarnedById(achievementId);
        if (chosen == null || !String.valueOf(chosen.getKijijiUserId()).equals(userId)) {
            return;
        }
        for (Achievement earned : mEarnedAchievements.getItems()) {
            boolean isChosen = achievementId.equals(earned.getId());
            if (earned.isPrimary() != isChosen) {
                earned.setPrimary(isChosen);
                new PutAchievementForUser(userId, earned).sendMessage();
            }
        }
    }

    private Achievement findEarnedById(String achievementId) {
        for (Achievement earned : mEarnedAchievements.getItems()) {
            if (achievementId.equals(earned.getId())) {
                return earned;
            }
        }
        return null;
    }

    private Achievement findEarned(String achievementKey) {
        for (Achievement earned : mEarnedAchievements.getItems()) {
            if (achievementKey != null && achievementKey.equals(earned.getAchievementKey())) {
                return earned;
            }
        }
        return null;
    }
}
