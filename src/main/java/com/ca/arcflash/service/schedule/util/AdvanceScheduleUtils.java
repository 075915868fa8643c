package com.ca.arcflash.service.schedule.util;

import com.ca.arcflash.service.schedule.trigger.ArcserveTrigger;
import com.ca.arcflash.webservice.data.AdvanceSchedule;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.quartz.CronExpression;

/**
 * Turns advanced schedules into Quartz triggers.
 */
public class AdvanceScheduleUtils {

	/**
	 * The triggers that start copies: one firing when the copy window opens on each of its days;
	 * none without days.
	 */
	public static List<ArcserveTrigger> getCopyTriggers(AdvanceSchedule schedule) {
		List<ArcserveTrigger> triggers = new ArrayList<ArcserveTrigger>();
		if (schedule == null || schedule.getDaysOfWeek() == null || schedule.getDaysOfWeek().isEmpty()) {
			return triggers;
		}
		String days = schedule.getDaysOfWeek().stream().map(String::valueOf).collect(Collectors.joining(","));
		try {
			triggers.add(new ArcserveTrigger(new CronExpression(
					"0 " + schedule.getStartMinute() % 60 + " " + schedule.getStartMinute() / 60 + " ? * " + days)));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Bad copy window: " + e.getMessage(), e);
		}
		return triggers;
	}

	private static final String[] PERIODS = {"daily", "weekly", "monthly", "annually"};

	/**
	 * Whether the flag names one period of an advanced schedule: 1 daily, 2 weekly, 4 monthly,
	 * 8 annually.
	 */
	public static boolean isPeriod(int period) {
		return period > 0 && period <= 8 && (period & (period - 1)) == 0;
	}

	/**
	 * The name of the period ("daily", "weekly", "monthly", "annually"); empty for another flag.
	 */
	public static String getIdentity(int period) {
		return isPeriod(period) ? PERIODS[Integer.numberOfTrailingZeros(period)] : "";
	}
}
