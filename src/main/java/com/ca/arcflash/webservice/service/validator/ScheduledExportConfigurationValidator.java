package com.ca.arcflash.webservice.service.validator;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Checks the settings of scheduled copies.
 */
public class ScheduledExportConfigurationValidator {

	/**
	 * The destination must be given, and with the folder of sourceServer appended still leave room
	 * for the copied sessions.
	 */
	public void validateDestination(ScheduledExportConfiguration configuration, String sourceServer)
			throws ServiceException {
		String destination = configuration.getDestination();
		if (StringUtil.isEmptyOrNull(destination)) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		int max = CopyJobValidator.MAX_PATH - CopyJobValidator.SESSION_PATH_LENGTH;
		if (destination.length() + 1 + sourceServer.length() > max) {
			new CopyJobValidator().generatePathExeedLimitException(max, sourceServer);
		}
	}
}
