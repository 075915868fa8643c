/*
 * Resumes getSharePointChildren_aroundBody1092 for one SharePointItem; it needs only the target,
 * the item and the JoinPoint, at indexes 0 to 2.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.backup.extend.SharePointItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1093 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1093(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getSharePointChildren_aroundBody1092((FlashServiceImpl) state[0], (SharePointItem) state[1], (JoinPoint) state[2]);
	}
}
