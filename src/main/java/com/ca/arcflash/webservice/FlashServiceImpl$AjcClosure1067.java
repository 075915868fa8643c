/*
 * Resumes getNodeStatus_aroundBody1066 for one ArcNodeInfo, casting the saved target, node and
 * JoinPoint and passing the body's result straight back to the advice.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.node.ArcNodeInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1067 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1067(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getNodeStatus_aroundBody1066((FlashServiceImpl) state[0], (ArcNodeInfo) state[1], (JoinPoint) state[2]);
	}
}
