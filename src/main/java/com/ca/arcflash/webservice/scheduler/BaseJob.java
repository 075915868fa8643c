package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.webservice.jni.model.JJobMonitor;

import java.util.Observable;

import org.quartz.Job;

/**
 * Base of the Quartz jobs of the web service: the manual flag, the job id and status, and the
 * observers, which are told with the engine's final job monitor when the job ends.
 */
public abstract class BaseJob extends Observable implements Job {
	protected boolean isManual;
	protected long shrmemid;
	private volatile long jobStatus;

	public boolean isManual() {
		return isManual;
	}

	public void setManual(boolean isManual) {
		this.isManual = isManual;
	}

	public long getJobID() {
		return shrmemid;
	}

	public long getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(long jobStatus) {
		this.jobStatus = jobStatus;
	}

	protected void afterComplete(JJobMonitor jJM) {
		setJobStatus(jJM.getUlJobStatus());
		setChanged();
		notifyObservers(jJM);
	}
}
