// Stand-in for the QuickBlox SDK's QBPrivacyList: a named list of privacy rules.
package com.quickblox.chat.model;

import java.util.ArrayList;
import java.util.List;

public class QBPrivacyList {

    private final List<QBPrivacyListItem> items;
    private final String name;

    public QBPrivacyList(List<QBPrivacyListItem> items, String name) {
        this.items = items;
        this.name = name;
    }

    public List<QBPrivacyListItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    /** A copy whose rules can change without changing this list's. */
    public QBPrivacyList copy() {
        List<QBPrivacyListItem> copies = new ArrayList<QBPrivacyListItem>();
        for (QBPrivacyListItem item : items) {
            copies.add(item.clone());
        }
        return new QBPrivacyList(copies, name);
    }

    /** True when a rule of this list denies the user's messages. */
    public boolean blocks(Integer userId) {
        for (QBPrivacyListItem item : items) {
            if (item.getType() == QBPrivacyListItem.Type.GROUP_USER_ID && String.valueOf(userId).equals(item.getValueForType()) && !item.isAllow()) {
                return true;
            }
        }
        return false;
    }
}
