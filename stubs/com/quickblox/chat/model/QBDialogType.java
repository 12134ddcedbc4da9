// Stand-in for the QuickBlox SDK's QBDialogType.
package com.quickblox.chat.model;

public enum QBDialogType {
    GROUP
}
