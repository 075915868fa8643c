package com.ca.arcflash.webservice.service.validator;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Checks advanced schedules.
 */
public class AdvanceScheduleValidator {

	/**
	 * With copy, checks the copy window: days from 1 to 7, and a start before the end within the
	 * day's 1440 minutes. A backup schedule holds only its period flag, which needs no check.
	 */
	public static void validateAdvanceSchedule(AdvanceSchedule schedule, boolean copy, boolean backup)
			throws ServiceException {
		if (!copy || schedule == null || schedule.getDaysOfWeek() == null) {
			return;
		}
		for (Integer day : schedule.getDaysOfWeek()) {
			if (day == null || day < 1 || day > 7) {
				throw new ServiceException("The day " + day + " of the copy schedule is not a day of the week.",
						FlashServiceErrorCode.Common_General_Message);
			}
		}
		if (schedule.getStartMinute() < 0 || schedule.getStartMinute() >= schedule.getEndMinute()
				|| schedule.getEndMinute() > 1440) {
			throw new ServiceException("The copy window must start before it ends, within a day.",
					FlashServiceErrorCode.Common_General_Message);
		}
	}
}
