package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.service.AbstractBackupService;

/**
 * Base of the backup services of plans that back up several nodes (SharePoint).
 */
public abstract class ExtendBackupService extends AbstractBackupService {

	/**
	 * The identity of a node's job of a plan: plan, node and job id.
	 */
	public static String generateJobIdentity(String planGlobalGuid, String nodeUUID, long shrmemid) {
		return planGlobalGuid + "_" + nodeUUID + "_" + shrmemid;
	}
}
