// Stand-in for the QuickBlox SDK's TransferProtocol.
package com.quickblox.core;

public enum TransferProtocol {
    HTTP, HTTPS
}
