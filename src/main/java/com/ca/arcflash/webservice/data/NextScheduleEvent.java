package com.ca.arcflash.webservice.data;

import java.util.Date;

/**
 * When a plan's next scheduled backup runs.
 */
public class NextScheduleEvent {
	private Date date;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
