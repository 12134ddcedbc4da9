/*
 * Gives the achievement controller an available list and a user list, both built from plain
 * Achievement objects by the helpers at the end. It then checks the merged list the controller
 * returns, its owned count and which badge it reports as last owned. Each test sets the lists it
 * needs through the controller's setters and reads the results back through its getters.
 */
package com.ebay.flookcore.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.network.manager.networking.model.purchases.Achievement;
import com.network.manager.networking.model.purchases.AchievementsList;

import org.junit.Test;

import java.util.List;

/** The rules the profile's achievements rest on: earned badges within the available ones, and the one the profile shows. */
public class AchievementControllerTest {

    private final AchievementController controller = AchievementController.getInstance(null);

    @Test
    public void earnedAreMarkedOwnedAndPrimaryWinsOverLatest() {
        controller.setAvailableAchievementsList(list(badge("first_post", null, 0, false),
                badge("social", null, 0, false), badge("popular", null, 0, false)));
        // Worked: three keys are available and two are earned, and the merged list keeps the
        // available order. So index 1 is "social" carrying the earned id "4002" and marked owned,
        // index 2 "popular" stays unowned, and the count is 2. "first_post" is flagged primary, so
        // it is reported as last owned even though "social" was created later (200 against 100).
        controller.setUserAchievementsList(list(badge("first_post", "4001", 100, true), badge("social", "4002", 200, false)));

        List<Achievement> items = controller.getUserAchievementsList().getItems();
        assertEquals(3, items.size());
        assertTrue(items.get(1).isOwned());
        assertEquals("4002", items.get(1).getId());
        assertFalse(items.get(2).isOwned());
        assertEquals(2, controller.getOwnedAchievementsCount());
        assertEquals("first_post", controller.getLastOwnedAchievement().getAchievementKey());

        // Without a primary the latest earned is shown; an unknown id changes nothing.
        controller.setUserAchievementsList(list(badge("first_post", "4001", 100, false), badge("social", "4002", 200, false)));
        // An id that matches no item leaves the choice on the latest created badge, "social",
        // whose time 200 beats 100.
        controller.setProfileUserAchievement("1001", "no-such-id");
        assertEquals("social", controller.getLastOwnedAchievement().getAchievementKey());
    }

    @Test
    public void nothingBeforeTheUsersAchievementsArriveAndEarnedOnlyWithoutTheAvailable() {
        // Before any user list is set, the getter gives null, the count is 0 and the last owned
        // badge is null, with no exception.
        assertNull(controller.getUserAchievementsList());
        assertEquals(0, controller.getOwnedAchievementsCount());
        assertNull(controller.getLastOwnedAchievement());

        // With no available list to merge into, the earned list is returned as it stands and its
        // one item is still marked owned, though the helper never sets an owned flag.
        controller.setUserAchievementsList(list(badge("social", "4002", 200, false)));
        assertEquals(1, controller.getUserAchievementsList().getItems().size());
        assertTrue(controller.getUserAchievementsList().getItems().get(0).isOwned());
    }

    /**
     * An available badge is built with a null id and time 0; an earned one gets its id and
     * creation time.
     */
    private static Achievement badge(String key, String id, long created, boolean primary) {
        Achievement achievement = new Achievement();
        achievement.setAchievementKey(key);
        achievement.setId(id);
        achievement.setCreatedAt(created);
        achievement.setPrimary(primary);
        return achievement;
    }

    /**
     * Items are added straight into getItems(), which relies on a new AchievementsList giving a
     * mutable list.
     */
    private static AchievementsList list(Achievement... items) {
        AchievementsList list = new AchievementsList();
        for (Achievement item : items) {
            list.getItems().add(item);
        }
        return list;
    }
}
