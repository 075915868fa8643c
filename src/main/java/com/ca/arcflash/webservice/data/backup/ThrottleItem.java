package com.ca.arcflash.webservice.data.backup;

/**
 * One window of a plan's throttle schedule: from fromMinute to toMinute of the day (local time; a
 * window whose toMinute comes before its fromMinute runs over midnight), the plan's backups copy at
 * most throughput KB per minute.
 */
public class ThrottleItem {
	private int fromMinute;
	private int toMinute;
	private long throughput;

	public int getFromMinute() {
		return fromMinute;
	}

	public void setFromMinute(int fromMinute) {
		this.fromMinute = fromMinute;
	}

	public int getToMinute() {
		return toMinute;
	}

	public void setToMinute(int toMinute) {
		this.toMinute = toMinute;
	}

	public long getThroughput() {
		return throughput;
	}

	public void setThroughput(long throughput) {
		this.throughput = throughput;
	}
}
