package com.ca.arcflash.webservice.data.backup;

/**
 * How missed and failed backups are run again: whether at all, how near (minutes) the next scheduled
 * backup may be for a missed one to be made up, how often a failed one is retried and how long
 * (minutes) after it failed.
 */
public class RetryPolicy {
	private boolean enabled;
	private int nearToNextEvent;
	private int maxTimes;
	private int interval;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getNearToNextEvent() {
		return nearToNextEvent;
	}

	public void setNearToNextEvent(int nearToNextEvent) {
		this.nearToNextEvent = nearToNextEvent;
	}

	public int getMaxTimes() {
		return maxTimes;
	}

	public void setMaxTimes(int maxTimes) {
		this.maxTimes = maxTimes;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
