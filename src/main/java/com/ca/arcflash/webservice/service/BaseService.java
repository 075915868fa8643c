package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.NativeFacadeImpl;

/**
 * Base of the services: the shared facade of the native backup engine, and the faults built from
 * error codes.
 */
public class BaseService {
	private static final NativeFacade nativeFacade = new NativeFacadeImpl();

	public NativeFacade getNativeFacade() {
		return nativeFacade;
	}

	protected ServiceException generateAxisFault(String errorCode) {
		return new ServiceException(errorCode);
	}

	protected ServiceException generateInternalErrorAxisFault() {
		return generateAxisFault(FlashServiceErrorCode.Common_ErrorOccursInService);
	}
}
