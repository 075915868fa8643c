/*
 * Resumes getRemoteDeployTargets_aroundBody128 with a saved String array at index 1 and returns
 * the body's result to the advice.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure129 extends AroundClosure {
	public FlashServiceImpl$AjcClosure129(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getRemoteDeployTargets_aroundBody128((FlashServiceImpl) state[0], (String[]) state[1], (JoinPoint) state[2]);
	}
}
