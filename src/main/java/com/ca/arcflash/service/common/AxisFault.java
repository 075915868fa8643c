package com.ca.arcflash.service.common;

/**
 * A fault of the web service thrown where no checked exception may be: its message starts with the
 * error code.
 */
public class AxisFault extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private AxisFault(String message) {
		super(message);
	}

	public static AxisFault fromAxisFault(String message, String errorCode) {
		return new AxisFault(errorCode + ": " + message);
	}
}
