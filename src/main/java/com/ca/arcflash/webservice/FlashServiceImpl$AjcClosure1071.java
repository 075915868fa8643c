/*
 * Resumes doSyncData_aroundBody1070 for a saved SyncRequest, so an around advice can run code
 * before and after the sync call and keep its result.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.syncdata.SyncRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1071 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1071(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.doSyncData_aroundBody1070((FlashServiceImpl) state[0], (SyncRequest) state[1], (JoinPoint) state[2]);
	}
}
