package com.ca.arcflash.webservice.service.validator;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Checks copy jobs given by hand.
 */
public class CopyJobValidator {
	/**
	 * The longest path Windows opens.
	 */
	static final int MAX_PATH = 260;
	/**
	 * What a copy adds under its destination: "\\VStore\\S" and the session number in 10 digits.
	 */
	static final int SESSION_PATH_LENGTH = "\\VStore\\S0000000001".length();

	/**
	 * A job needs a session (its folder and number) and a destination, a folder or the cloud.
	 */
	public void validate(CopyJob job) throws ServiceException {
		if (job == null || StringUtil.isEmptyOrNull(job.getSessionPath()) || job.getSessionNumber() <= 0
				|| job.getCloudInfo() == null && StringUtil.isEmptyOrNull(job.getDestinationPath())) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
	}

	/**
	 * The longest the destination may be, its host name folder included, so the copied session
	 * still fits in MAX_PATH; refuses a destination longer than that already.
	 */
	public int validateDestPath(CopyJob job, String sourceServer) throws ServiceException {
		int max = MAX_PATH - SESSION_PATH_LENGTH;
		if (job.getDestinationPath() != null && job.getDestinationPath().length() > max) {
			generatePathExeedLimitException(max, sourceServer);
		}
		return max;
	}

	/**
	 * Always throws: the destination with the folder of sourceServer is longer than max.
	 */
	public void generatePathExeedLimitException(int max, String sourceServer) throws ServiceException {
		throw new ServiceException("The destination path with the folder " + sourceServer + " is longer than " + max
				+ " characters.", FlashServiceErrorCode.Common_General_Message);
	}
}
