/*
 * Holds mutable counters for a running operation. toString reports the counters when message is
 * null, and otherwise only the message and callback object.
 */
package com.network.manager.networking.model;

public class ClassifiedsApiProgress {
	public int total;
	public int completed;
	public int failed;
	public int progress;
	public Object callbackObject;
	public String message;
	public int totalVideos;

	public String toString() {

		return (this.message == null) ? "total: " + this.total + "total second att: " + this.totalVideos + " completed: " + this.completed + " failed: "
				+ this.failed + " progress: " + this.progress : "message: '" + this.message + "' callbackObject: " + this.callbackObject;
	}
}
