package com.ca.arcflash.webservice.data.backup;

/**
 * When a plan's backups of one type run: from the plan's start time, every interval minutes.
 */
public class BackupSchedule {
	private boolean enabled;
	private int interval;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
