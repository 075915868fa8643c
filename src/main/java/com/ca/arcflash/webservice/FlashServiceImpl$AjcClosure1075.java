/*
 * Resumes deCryptString_aroundBody1074 with the saved target, String and JoinPoint, returning
 * whatever the body produces.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1075 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1075(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.deCryptString_aroundBody1074((FlashServiceImpl) state[0], (String) state[1], (JoinPoint) state[2]);
	}
}
