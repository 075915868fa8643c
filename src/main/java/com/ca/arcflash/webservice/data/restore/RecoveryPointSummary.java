package com.ca.arcflash.webservice.data.restore;

import java.util.Date;

/**
 * The recovery points of a node: how many, and the oldest and newest one's times.
 */
public class RecoveryPointSummary {
	private int count;
	private Date oldestTime;
	private Date newestTime;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Date getOldestTime() {
		return oldestTime;
	}

	public void setOldestTime(Date oldestTime) {
		this.oldestTime = oldestTime;
	}

	public Date getNewestTime() {
		return newestTime;
	}

	public void setNewestTime(Date newestTime) {
		this.newestTime = newestTime;
	}
}
