/*
 * Resumes getDestSizeInformation_aroundBody108 with a saved BackupConfiguration; run casts index 0
 * to FlashServiceImpl, index 1 to the configuration and index 2 to the JoinPoint.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure109 extends AroundClosure {
	public FlashServiceImpl$AjcClosure109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getDestSizeInformation_aroundBody108((FlashServiceImpl) state[0], (BackupConfiguration) state[1], (JoinPoint) state[2]);
	}
}
