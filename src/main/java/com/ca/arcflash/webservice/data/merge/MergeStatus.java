package com.ca.arcflash.webservice.data.merge;

/**
 * The state of a node's merge job (its status and progress in percent) and when it runs next.
 */
public class MergeStatus {
	private String status;
	private int progress;
	private String scheduleTime;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
}
