/*
 * Resumes getNextScheduleEvent_aroundBody126 using only the saved target and JoinPoint, and
 * returns what the body returns.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure127 extends AroundClosure {
	public FlashServiceImpl$AjcClosure127(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getNextScheduleEvent_aroundBody126((FlashServiceImpl) state[0], (JoinPoint) state[1]);
	}
}
