package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.merge.MergeStatus;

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

	/**
	 * The state of the virtual machine's merge job as the engine keeps it, with when the job runs
	 * next; null when the engine knows neither.
	 */
	public MergeStatus getVMMergeJobStatusEx(String vmInstanceUUID) throws ServiceException {
		if (StringUtil.isEmptyOrNull(vmInstanceUUID)) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		MergeStatus status = getNativeFacade().getMergeStatus(vmInstanceUUID);
		String scheduleTime = getMergeScheduleTime(vmInstanceUUID);
		if (status == null && scheduleTime != null) {
			status = new MergeStatus();
		}
		if (status != null) {
			status.setScheduleTime(scheduleTime);
		}
		return status;
	}
}
