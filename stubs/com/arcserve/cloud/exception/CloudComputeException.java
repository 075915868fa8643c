package com.arcserve.cloud.exception;

/**
 * Stand-in for the cloud provider's error of a compute or storage call.
 */
public class CloudComputeException extends CloudException {
	private static final long serialVersionUID = 1L;

	public CloudComputeException(String errorCode, String message) {
		super(errorCode, message);
	}
}
