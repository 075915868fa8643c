/*
 * Around closure for copyNow: run reads {this, jobArg, jp} from the packed state, calls the static
 * body and boxes the long it returns so it can travel back as an Object.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.job.rps.CopyJobArg;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1107 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions.longObject(FlashServiceImpl.copyNow_aroundBody1106((FlashServiceImpl) state[0],
				(CopyJobArg) state[1], (JoinPoint) state[2]));
	}
}
