/*
 * Around closure for startReplication: run reads {this, afGuid, jp} from the packed state, calls
 * the static body and boxes its long job ID as a Long.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1105 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1105(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions.longObject(FlashServiceImpl.startReplication_aroundBody1104((FlashServiceImpl) state[0],
				(String) state[1], (JoinPoint) state[2]));
	}
}
