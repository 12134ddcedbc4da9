package com.network.manager.networking.api.progress;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.model.ClassifiedsApiProgress;

/**
 * A message that sends nothing over the network: it goes through the NetworkManager queue only to
 * deliver its progress to the observers of its tag on the main thread.
 */
public class ApiProgressRequest extends ClassifiedsApi<ClassifiedsApiProgress> {

	public ClassifiedsApiProgress progress = new ClassifiedsApiProgress();

	public ApiProgressRequest(int total, int totalVideos, int completed, int failed, int progress) {
		super();
		this.progress.total = total;
		this.progress.totalVideos = totalVideos;
		this.progress.completed = completed;
		this.progress.failed = failed;
		this.progress.progress = progress;
	}

	/** A state code (negative) or percentage with a message and the request it concerns. */
	public ApiProgressRequest(int code, String message, ClassifiedsApi<?> api) {
		super();
		this.progress.progress = code;
		this.progress.message = message;
		this.progress.callbackObject = api;
	}

	/** No URL: the operation skips the HTTP exchange and only notifies. */
	@Override
	public String getURLString() {
		return null;
	}
}
