package com.ca.arcflash.webservice.jobqueue;

import org.quartz.JobExecutionContext;

/**
 * The unit of work of a LocalJobQueue: one job and the Quartz context that fired it.
 */
public abstract class LocalJobQueueTask<J> implements Runnable {
	protected final J job;
	protected JobExecutionContext context;

	public LocalJobQueueTask(J job, JobExecutionContext context) {
		this.job = job;
		this.context = context;
	}

	public J getJob() {
		return job;
	}

	public JobExecutionContext getContext() {
		return context;
	}

	/**
	 * Called when the queue has updated the waiting task's job data with a newer request.
	 */
	protected void afterUpdate() {
	}

	/**
	 * Two tasks of the same identification are requests for the same job.
	 */
	public abstract String getTaskIndentification();
}
