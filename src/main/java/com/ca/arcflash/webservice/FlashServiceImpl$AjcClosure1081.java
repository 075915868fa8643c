/*
 * Resumes getSharePointBackupConfiguration_aroundBody1080 with two saved Strings at indexes 1 and
 * 2 and returns the body's result to the advice.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1081 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1081(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getSharePointBackupConfiguration_aroundBody1080((FlashServiceImpl) state[0], (String) state[1], (String) state[2], (JoinPoint) state[3]);
	}
}
