package com.ca.arcflash.webservice.data;

import java.util.List;

/**
 * An advanced schedule. For a copy of recovery points it is the copy window: the days of the week
 * (1 Sunday to 7 Saturday) and the minutes of the day, from startMinute up to endMinute, in which
 * copies run.
 */
public class AdvanceSchedule {
	private boolean periodEnabled;
	private List<Integer> daysOfWeek;
	private int startMinute;
	private int endMinute;

	public boolean isPeriodEnabled() {
		return periodEnabled;
	}

	public void setPeriodEnabled(boolean periodEnabled) {
		this.periodEnabled = periodEnabled;
	}

	public List<Integer> getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(List<Integer> daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}
}
