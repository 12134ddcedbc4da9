package com.network.manager.networking.api.progress;

/**
 * Progress of storing the downloaded categories; a total of 0 means the data is being copied.
 */
public class GetCategoriesProgressRequest extends ApiProgressRequest {

	public GetCategoriesProgressRequest(int total, int completed, int failed, int progress) {
		super(total, 0, completed, failed, progress);
	}
}
