package com.ca.arcflash.webservice.data.activitylog;

import java.util.List;

/**
 * A page of the activity log's entries, and how many entries there are in all.
 */
public class ActivityLogResult {
	private List<ActivityLog> logs;
	private int totalCount;

	public List<ActivityLog> getLogs() {
		return logs;
	}

	public void setLogs(List<ActivityLog> logs) {
		this.logs = logs;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
