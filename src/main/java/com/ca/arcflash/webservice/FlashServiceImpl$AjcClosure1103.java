/*
 * Around closure for submitSharePointCopyJob: run reads {this, job, planGlobalGuid, jp} from the
 * packed state, calls the static body and returns null, since the body returns nothing.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.restore.CopyJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1103 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1103(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		FlashServiceImpl.submitSharePointCopyJob_aroundBody1102((FlashServiceImpl) state[0], (CopyJob) state[1],
				(String) state[2], (JoinPoint) state[3]);
		return null;
	}
}
