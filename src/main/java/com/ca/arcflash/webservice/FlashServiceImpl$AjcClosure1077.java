/*
 * Resumes saveSharePointConfiguration_aroundBody1076 with a SharePointConfiguration and a String.
 * The configuration must sit at index 1 and the String at index 2, matching the body's parameter
 * order.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1077 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1077(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.saveSharePointConfiguration_aroundBody1076((FlashServiceImpl) state[0], (SharePointConfiguration) state[1], (String) state[2], (JoinPoint) state[3]);
	}
}
