// Stand-in for the QuickBlox SDK's QBPrivacyListListener: told when a privacy list is set or changed.
package com.quickblox.chat.listeners;

import com.quickblox.chat.model.QBPrivacyListItem;

import java.util.List;

public interface QBPrivacyListListener {

    void setPrivacyList(String listName, List<QBPrivacyListItem> listItem);

    void updatedPrivacyList(String listName);
}
