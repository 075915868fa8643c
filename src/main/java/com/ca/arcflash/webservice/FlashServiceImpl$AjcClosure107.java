/*
 * Resumes getBackupInformationSummaryWithLicInfo_aroundBody106 from a saved array that holds only
 * the FlashServiceImpl target at index 0 and the JoinPoint at index 1.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure107 extends AroundClosure {
	public FlashServiceImpl$AjcClosure107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getBackupInformationSummaryWithLicInfo_aroundBody106((FlashServiceImpl) state[0], (JoinPoint) state[1]);
	}
}
