package com.network.manager.networking.model.purchases;

import java.util.ArrayList;
import java.util.List;

/**
 * Achievements as the custom-object API lists them: {"items":[...]}.
 */
public class AchievementsList {
    private List<Achievement> items = new ArrayList<Achievement>();

    public AchievementsList() {
    }

    /** A copy of list; a null list (empty reply) gives an empty one. */
    public AchievementsList(AchievementsList list) {
        if (list != null && list.items != null)
            items = new ArrayList<Achievement>(list.items);
    }

    public List<Achievement> getItems() {
        return items;
    }
}
