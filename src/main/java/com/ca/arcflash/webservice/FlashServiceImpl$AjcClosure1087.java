/*
 * Resumes getSharePointChildrenFromSession_aroundBody1086 from an eight-slot array: the target,
 * three Strings, a long, a String, a SharePointItem and the JoinPoint.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.backup.extend.SharePointItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1087 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1087(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Index 4 is unboxed with Conversions.longValue, so it must hold a boxed number rather
		// than a String.
		return FlashServiceImpl.getSharePointChildrenFromSession_aroundBody1086((FlashServiceImpl) state[0], (String) state[1], (String) state[2], (String) state[3], Conversions.longValue(state[4]), (String) state[5], (SharePointItem) state[6], (JoinPoint) state[7]);
	}
}
