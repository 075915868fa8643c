/*
 * Resumes getProtectionInformation_aroundBody110, which takes nothing beyond the FlashServiceImpl
 * target and the JoinPoint, and returns its result.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure111 extends AroundClosure {
	public FlashServiceImpl$AjcClosure111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getProtectionInformation_aroundBody110((FlashServiceImpl) state[0], (JoinPoint) state[1]);
	}
}
