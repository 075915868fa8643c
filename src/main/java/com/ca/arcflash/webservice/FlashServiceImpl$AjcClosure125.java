/*
 * Resumes getJobActivityLogs_aroundBody124 with a long followed by two ints.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure125 extends AroundClosure {
	public FlashServiceImpl$AjcClosure125(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Index 1 goes through longValue and indexes 2 and 3 through intValue, in the body's
		// parameter order.
		return FlashServiceImpl.getJobActivityLogs_aroundBody124((FlashServiceImpl) state[0], Conversions.longValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
