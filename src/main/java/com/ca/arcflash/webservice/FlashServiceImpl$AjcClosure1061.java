/*
 * Keeps an argument array so an around advice can resume getVMMergeJobStatusEx_aroundBody1060 and
 * get its result back; run ignores its own args parameter and reads only the array captured at
 * construction.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1061 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1061(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getVMMergeJobStatusEx_aroundBody1060((FlashServiceImpl) state[0], (String) state[1], (JoinPoint) state[2]);
	}
}
