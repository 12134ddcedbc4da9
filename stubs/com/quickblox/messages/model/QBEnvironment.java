// Stand-in for the QuickBlox SDK's QBEnvironment (push notification environment).
package com.quickblox.messages.model;

public enum QBEnvironment {
    DEVELOPMENT, PRODUCTION
}
