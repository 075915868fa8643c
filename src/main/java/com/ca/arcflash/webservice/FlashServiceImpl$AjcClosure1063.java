/*
 * Resumes submitAdhocCRPJob_aroundBody1062 with the saved FlashServiceImpl target, CopyJob and
 * JoinPoint, in that order.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.restore.CopyJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1063 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1063(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		FlashServiceImpl.submitAdhocCRPJob_aroundBody1062((FlashServiceImpl) state[0], (CopyJob) state[1], (JoinPoint) state[2]);
		// The body returns nothing, so run reports null to the advice that proceeded.
		return null;
	}
}
