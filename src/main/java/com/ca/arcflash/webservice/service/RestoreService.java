package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.service.internal.RecoveryPointConverter;

import java.util.Date;

/**
 * The recovery points of backup destinations.
 */
public class RestoreService extends BaseService {
	private static final RestoreService instance = new RestoreService();

	public static RestoreService getInstance() {
		return instance;
	}

	/**
	 * The backups the destination holds that were taken between start and end, newest first.
	 */
	public RecoveryPoint[] getRecoveryPoints(String destination, String domain, String userName, String password,
			Date start, Date end, boolean useBackupSet) throws ServiceException {
		if (StringUtil.isEmptyOrNull(destination)) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		return new RecoveryPointConverter().convert2RecoveryPointsFromBackupInfo(getNativeFacade()
				.getRecentBackupsByServerTime(destination, domain, userName, password, -1, -1, start, end, null), useBackupSet);
	}
}
