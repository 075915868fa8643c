/*
 * Around closure for backupVMGroup: run unboxes backupType from slot 2 of the packed state, calls
 * the static body and returns null, because the body returns nothing.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1111 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		FlashServiceImpl.backupVMGroup_aroundBody1110((FlashServiceImpl) state[0], (String) state[1],
				Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
