package com.ca.arcflash.webservice.util;

import java.util.Date;

import org.quartz.impl.triggers.SimpleTriggerImpl;

/**
 * Helpers to make Quartz triggers.
 */
public class ScheduleUtils {

	/**
	 * A trigger firing now and then repeatCount more times, repeatInterval milliseconds apart; the
	 * caller names it.
	 */
	public static SimpleTriggerImpl makeImmediateTrigger(int repeatCount, long repeatInterval) {
		SimpleTriggerImpl trigger = new SimpleTriggerImpl();
		trigger.setStartTime(new Date());
		trigger.setRepeatCount(repeatCount);
		trigger.setRepeatInterval(repeatInterval);
		return trigger;
	}
}
