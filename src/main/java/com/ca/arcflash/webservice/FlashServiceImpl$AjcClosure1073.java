/*
 * Resumes getRecoveryPointsInBucket_aroundBody1072 with a saved ArchiveCloudDestInfo; run reads
 * the state array at indexes 0 to 2 and does not consult the args passed to it.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1073 extends AroundClosure {
	public FlashServiceImpl$AjcClosure1073(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return FlashServiceImpl.getRecoveryPointsInBucket_aroundBody1072((FlashServiceImpl) state[0], (ArchiveCloudDestInfo) state[1], (JoinPoint) state[2]);
	}
}
