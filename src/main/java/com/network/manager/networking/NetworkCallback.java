package com.network.manager.networking;

/**
 * Implement this interface. Probably as a named class, and do what needs doing on for an onSuccess
 * or onError, as required.
 */
public interface NetworkCallback {
    /**
     * Both methods receive the api of the request being reported.
     */
    void onSuccess(ClassifiedsApi<?> aCall);

    void onError(ClassifiedsApi<?> aCall);
}
