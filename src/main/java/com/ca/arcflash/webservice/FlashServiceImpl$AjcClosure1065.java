/*
 * Resumes setNodesStatus_aroundBody1064 from a five-slot array: the target, a raw List, a String,
 * an ArcNodeStatus and the JoinPoint, in the body's parameter order.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.node.ArcNodeStatus;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1065 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1065(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// A slot holding the wrong type fails here with a ClassCastException.
		return FlashServiceImpl.setNodesStatus_aroundBody1064((FlashServiceImpl) state[0], (List) state[1], (String) state[2], (ArcNodeStatus) state[3], (JoinPoint) state[4]);
	}
}
