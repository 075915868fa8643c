/*
 * Resumes cleanSharePointCache_aroundBody1094 with a single saved String.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1095 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1095(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		FlashServiceImpl.cleanSharePointCache_aroundBody1094((FlashServiceImpl) state[0], (String) state[1], (JoinPoint) state[2]);
		// No value comes from the body, so run returns null.
		return null;
	}
}
