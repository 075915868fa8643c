/*
 * Resumes getActivityLogs_aroundBody122 with two int parameters, unboxing indexes 1 and 2 from the
 * saved array and returning the body's result.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure123 extends AroundClosure {
	public FlashServiceImpl$AjcClosure123(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getActivityLogs_aroundBody122((FlashServiceImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
