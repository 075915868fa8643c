/*
 * Around closure for launchSharePointBackupByRPS: run ignores its args parameter, reads the packed
 * state {this, jobArg, jp} that FlashServiceImpl built, calls the static body and boxes its long
 * result for the aspect.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1099 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1099(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions.longObject(FlashServiceImpl.launchSharePointBackupByRPS_aroundBody1098(
				(FlashServiceImpl) state[0], (BackupJobArg) state[1], (JoinPoint) state[2]));
	}
}
