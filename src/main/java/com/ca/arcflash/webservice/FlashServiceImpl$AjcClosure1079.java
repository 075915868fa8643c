/*
 * Resumes removeSharePointNodeList_aroundBody1078 with two Strings around a List: indexes 1 and 3
 * hold Strings, index 2 the List and index 4 the JoinPoint.
 */
package com.ca.arcflash.webservice;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1079 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1079(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.removeSharePointNodeList_aroundBody1078((FlashServiceImpl) state[0], (String) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
	}
}
