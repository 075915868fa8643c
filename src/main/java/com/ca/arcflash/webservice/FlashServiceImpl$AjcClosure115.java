/*
 * Resumes updateProtectionInformation_aroundBody114 with only the saved target and JoinPoint and
 * returns the body's result unchanged.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure115 extends AroundClosure {
	public FlashServiceImpl$AjcClosure115(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.updateProtectionInformation_aroundBody114((FlashServiceImpl) state[0], (JoinPoint) state[1]);
	}
}
