package com.ca.arcflash.webservice.service;

/**
 * The merge jobs of the nodes.
 */
public class VSphereMergeService extends BaseService {
	private static final VSphereMergeService instance = new VSphereMergeService();

	public static VSphereMergeService getInstance() {
		return instance;
	}

	/**
	 * When the node's merge job runs next, "showManualMerge" when it only runs by hand, or null.
	 */
	public String getMergeScheduleTime(String nodeUUID) {
		return getNativeFacade().getMergeScheduleTime(nodeUUID);
	}
}
