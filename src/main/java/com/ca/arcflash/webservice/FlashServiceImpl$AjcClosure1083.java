/*
 * Resumes backupSharePoint_aroundBody1082, which takes an int followed by three Strings and yields
 * a long.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1083 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1083(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The int slot is unboxed before the call, and the primitive long result is boxed so that
		// run can return it as an Object.
		return Conversions.longObject(FlashServiceImpl.backupSharePoint_aroundBody1082(
				(FlashServiceImpl) state[0], Conversions.intValue(state[1]), (String) state[2],
				(String) state[3], (String) state[4], (JoinPoint) state[5]));
	}
}
