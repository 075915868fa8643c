/*
 * Resumes prepareDownloadLink_aroundBody1088 for a saved DownloadTaskParam, returning the body's
 * result to the around advice that called proceed.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.restore.DownloadTaskParam;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1089 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1089(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.prepareDownloadLink_aroundBody1088((FlashServiceImpl) state[0], (DownloadTaskParam) state[1], (JoinPoint) state[2]);
	}
}
