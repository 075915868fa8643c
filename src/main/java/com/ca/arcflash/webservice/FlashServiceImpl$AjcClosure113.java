/*
 * Resumes getRecoveryPointSummary_aroundBody112 from a two-slot array, target then JoinPoint, and
 * hands the summary back to the advice.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure113 extends AroundClosure {
	public FlashServiceImpl$AjcClosure113(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getRecoveryPointSummary_aroundBody112((FlashServiceImpl) state[0], (JoinPoint) state[1]);
	}
}
