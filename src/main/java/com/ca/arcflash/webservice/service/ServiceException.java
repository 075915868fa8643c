package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.util.WebServiceMessages;

/**
 * A fault of the web service: an error code from FlashServiceErrorCode, the arguments of its
 * message, and the message.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String errorCode;
	private final Object[] multipleArguments;

	public ServiceException(String errorCode) {
		this(errorCode, new Object[0]);
	}

	public ServiceException(String errorCode, Object[] args) {
		super(WebServiceMessages.getResource(errorCode, args));
		this.errorCode = errorCode;
		this.multipleArguments = args;
	}

	public ServiceException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
		this.multipleArguments = new Object[0];
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getMultipleArguments() {
		return multipleArguments;
	}
}
