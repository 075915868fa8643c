/*
 * Resumes verifySharePointUserPassword_aroundBody1096 with three saved Strings at indexes 1 to 3.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1097 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1097(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The body yields a primitive long, which Conversions.longObject boxes so that the result
		// can leave run as an Object.
		return Conversions.longObject(FlashServiceImpl.verifySharePointUserPassword_aroundBody1096(
				(FlashServiceImpl) state[0], (String) state[1],
				(String) state[2], (String) state[3], (JoinPoint) state[4]));
	}
}
