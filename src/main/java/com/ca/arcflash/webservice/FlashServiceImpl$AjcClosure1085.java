/*
 * Resumes backupMultipleSharePoint_aroundBody1084 with an int, two Strings and a String array.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1085 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1085(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Index 1 is unboxed to the int that the body expects; every other slot is a plain cast.
		return FlashServiceImpl.backupMultipleSharePoint_aroundBody1084((FlashServiceImpl) state[0],
				Conversions.intValue(state[1]), (String) state[2], (String) state[3],
				(String[]) state[4], (JoinPoint) state[5]);
	}
}
