/*
 * Resumes updateVMProtectionInformation_aroundBody116 for one saved VirtualMachine at index 1; the
 * target is at index 0 and the JoinPoint at index 2.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure117 extends AroundClosure {
	public FlashServiceImpl$AjcClosure117(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.updateVMProtectionInformation_aroundBody116((FlashServiceImpl) state[0], (VirtualMachine) state[1], (JoinPoint) state[2]);
	}
}
