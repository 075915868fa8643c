/*
 * Resumes setRemoteDeployTargets_aroundBody130 with a saved array of RemoteDeployTarget at index
 * 1.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure131 extends AroundClosure {
	public FlashServiceImpl$AjcClosure131(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The body's primitive int result is boxed by Conversions.intObject so that run can return
		// it as an Object.
		return Conversions.intObject(FlashServiceImpl.setRemoteDeployTargets_aroundBody130((FlashServiceImpl) state[0], (RemoteDeployTarget[]) state[1], (JoinPoint) state[2]));
	}
}
