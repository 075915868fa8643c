/*
 * Resumes startRemoteDeploy_aroundBody132 with three Strings at indexes 1 to 3 and a String array
 * at index 4.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure133 extends AroundClosure {
	public FlashServiceImpl$AjcClosure133(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The int result from the body is boxed through Conversions.intObject before it goes back
		// to the advice.
		return Conversions.intObject(FlashServiceImpl.startRemoteDeploy_aroundBody132((FlashServiceImpl) state[0], (String) state[1], (String) state[2], (String) state[3], (String[]) state[4], (JoinPoint) state[5]));
	}
}
