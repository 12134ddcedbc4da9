package com.network.manager.networking.api.progress;

/**
 * Progress of storing the downloaded locations; a total of 0 means the data is being copied.
 */
public class GetLocationsProgressRequest extends ApiProgressRequest {

	public GetLocationsProgressRequest(int total, int completed, int failed, int progress) {
		super(total, 0, completed, failed, progress);
	}
}
