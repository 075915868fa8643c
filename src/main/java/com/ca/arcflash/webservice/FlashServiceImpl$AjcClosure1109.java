/*
 * Around closure for startFailover: run unboxes the isAutoFailover value in slot 3 of the packed
 * state, calls the static body and boxes its int result as an Integer.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1109 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions.intObject(FlashServiceImpl.startFailover_aroundBody1108((FlashServiceImpl) state[0],
				(String) state[1], (String) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]));
	}
}
