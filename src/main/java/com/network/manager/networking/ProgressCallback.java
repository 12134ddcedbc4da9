/*
 * Receives cumulative bytes transferred and the expected total for an api.
 */
package com.network.manager.networking;

public interface ProgressCallback {
	void transferred(ClassifiedsApi<?> api, long numBytes, long totalBytes);
}
