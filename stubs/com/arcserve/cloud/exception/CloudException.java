package com.arcserve.cloud.exception;

/**
 * Stand-in for the cloud provider's error: a failed call with the provider's error code.
 */
public class CloudException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String errorCode;

	public CloudException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
