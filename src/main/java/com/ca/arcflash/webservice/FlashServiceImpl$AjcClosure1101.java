package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.jni.model.JJobScriptRestoreOptionSP;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1101 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1101(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The long in slot 3 is unboxed, and the long result boxed for the Object return.
		return Conversions.longObject(FlashServiceImpl.restoreSharePointItems_aroundBody1100(
				(FlashServiceImpl) state[0], (String) state[1], (String) state[2], Conversions.longValue(state[3]),
				(String[]) state[4], (JJobScriptRestoreOptionSP) state[5], (JoinPoint) state[6]));
	}
}
