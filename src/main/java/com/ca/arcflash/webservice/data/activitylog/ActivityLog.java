/*
 * Carries one activity log entry: its time, level, job, node and text, stored and returned
 * unchanged.
 */
package com.ca.arcflash.webservice.data.activitylog;

import java.util.Date;

/**
 * An entry of the activity log: level 0 information, 1 warning, 2 error; job 0 for none.
 */
public class ActivityLog {
	private Date time;
	private int level;
	/**
	 * Defaults to 0, the value for no job, until setJobID is called.
	 */
	private long jobID;
	private String nodeUUID;
	private String message;

	public Date getTime() {
		return time;
	}

	/**
	 * Stores the Date reference itself, so a later change to that Date shows in this entry.
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getJobID() {
		return jobID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
