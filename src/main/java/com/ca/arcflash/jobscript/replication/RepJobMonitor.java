/*
 * Keeps a replication run's progress in plain fields with no checks of its own; each setter stores
 * its argument exactly as given, and many fields have a setter but no getter, so only this class's
 * own code reads them back.
 */
package com.ca.arcflash.jobscript.replication;

/**
 * The live state of a node's replication job; callers lock on it. While running is set the job
 * converts the session(s) repSessionName in phase repPhase; when it ends, repResult holds the
 * command's result (0 done, 1 failed, 2 cancelled, -1 no session, 6 sessions merging).
 */
public class RepJobMonitor {
	private long id;
	private boolean running;
	private boolean cancelled;
	private int repResult;
	private int repPhase;
	private String repJobID;
	private String repSessionName;
	private long repSessionBackupTime;
	private long repTotalSize;
	private long transferredSize;
	private long repStartTime;
	/**
	 * Set apart from repStartTime and the only start time with a getter here; the two are written
	 * by separate calls, so nothing in this class keeps them in step.
	 */
	private long repStartNanoTime;
	/**
	 * The array reference is kept as passed rather than copied, so later changes the caller makes
	 * to that array show through here.
	 */
	private String[] toRepSessions;
	private long toRepSessionsSize;
	private int totalSessionNumbers;
	private int maxSnapshotCount;
	private long throughput;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public int getRepResult() {
		return repResult;
	}

	public void setRepResult(int repResult) {
		this.repResult = repResult;
	}

	public void setRepPhase(int repPhase) {
		this.repPhase = repPhase;
	}

	public void setRepJobID(String repJobID) {
		this.repJobID = repJobID;
	}

	public void setRepSessionName(String repSessionName) {
		this.repSessionName = repSessionName;
	}

	public void setRepSessionBackupTime(long repSessionBackupTime) {
		this.repSessionBackupTime = repSessionBackupTime;
	}

	public void setRepTotalSize(long repTotalSize) {
		this.repTotalSize = repTotalSize;
	}

	public long getTransferredSize() {
		return transferredSize;
	}

	/**
	 * Zero is the only value this class ever writes to transferredSize; no method shown here adds
	 * to it, so the count starts at zero and returns to zero on each reset.
	 */
	public void resetTransferredSize() {
		transferredSize = 0;
	}

	public void setRepStartTime(long repStartTime) {
		this.repStartTime = repStartTime;
	}

	public long getRepStartNanoTime() {
		return repStartNanoTime;
	}

	public void setRepStartNanoTime(long repStartNanoTime) {
		this.repStartNanoTime = repStartNanoTime;
	}

	public void setToRepSessions(String[] toRepSessions) {
		this.toRepSessions = toRepSessions;
	}

	public void setToRepSessionsSize(long toRepSessionsSize) {
		this.toRepSessionsSize = toRepSessionsSize;
	}

	public void setTotalSessionNumbers(int totalSessionNumbers) {
		this.totalSessionNumbers = totalSessionNumbers;
	}

	public void setMaxSnapshotCount(int maxSnapshotCount) {
		this.maxSnapshotCount = maxSnapshotCount;
	}

	public void setThroughput(long throughput) {
		this.throughput = throughput;
	}
}
