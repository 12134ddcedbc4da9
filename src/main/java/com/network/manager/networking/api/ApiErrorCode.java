package com.network.manager.networking.api;

/**
 * Outcome of a request, as ClassifiedsApi and NetworkOperation set it.
 */
public enum ApiErrorCode {
	NoError,
	NoErrorCacheValid,
	ServerSideError,
	BizError,
	ProgrammingError,
	SecurityError,
	NetworkFailureError,
	TransitoryError,
	SessionTimeoutError,
	NoImageError,
	PaidAdWarning
}
