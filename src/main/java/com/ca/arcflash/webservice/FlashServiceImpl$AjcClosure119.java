/*
 * Resumes getMostRecentRecoveryPoints_aroundBody118, which takes three int parameters.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure119 extends AroundClosure {
	public FlashServiceImpl$AjcClosure119(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Indexes 1 to 3 are each unboxed with Conversions.intValue, so they must hold boxed
		// numbers, not Strings.
		return FlashServiceImpl.getMostRecentRecoveryPoints_aroundBody118((FlashServiceImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
