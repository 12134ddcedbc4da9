/*
 * Response that holds a Boolean status and a FileMobileInfo result, plus constants naming
 * conversion types and the converted status code.
 */
package com.network.manager.networking.model;

public class FileMobileGetURLResponse extends FileMobileResponse {
	public static final int CONVERSION_TYPE_THUMBNAIL = 14;

	public static final int CONVERSION_TYPE_H264 = 22;

	public static final int STATUS_CODE_CONVERTED = 3;

	private Boolean status;

	private FileMobileInfo result;

	public Boolean getStatus() {
		return status;
	}

	public FileMobileInfo getResult() {
		return result;
	}
}
