/*
 * Resumes getNodesStatus_aroundBody1068 with the saved target and an unparameterised List,
 * returning the body's result to the advice unchanged.
 */
package com.ca.arcflash.webservice;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1069 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1069(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getNodesStatus_aroundBody1068((FlashServiceImpl) state[0], (List) state[1], (JoinPoint) state[2]);
	}
}
