/*
 * Resumes getSharePointRootSite_aroundBody1090 with three saved Strings at indexes 1 to 3 and the
 * JoinPoint at index 4, returning the body's result.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1091 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1091(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getSharePointRootSite_aroundBody1090((FlashServiceImpl) state[0], (String) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
	}
}
