/*
 * Resumes getRecentBackupsByServerTime_aroundBody120 with two ints, two Strings and a boolean.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure121 extends AroundClosure {
	public FlashServiceImpl$AjcClosure121(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Indexes 1 and 2 are unboxed to int and index 5 to boolean, while indexes 3 and 4 are
		// cast to String, in the body's parameter order.
		return FlashServiceImpl.getRecentBackupsByServerTime_aroundBody120((FlashServiceImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (JoinPoint) state[6]);
	}
}
