package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.jobqueue.ExtendBackUpJobQueue;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;

/**
 * Runs one node's job: hands it to the recovery point server, or (when not handed, or launched
 * back by the server) queues it in the backup job queue, which runs it here unless its plan
 * changed since it was scheduled.
 */
public class BaseExtendJobTask<T extends BaseExtendJob> implements Runnable {
	private static final Logger logger = Logger.getLogger(BaseExtendJobTask.class);
	private final T job;
	private final boolean submitToRPS;
	private final boolean launchByRPS;
	private final JobExecutionContext context = BaseExtendJob.getFiringContext();

	public BaseExtendJobTask(T job, boolean submitToRPS, boolean launchByRPS) {
		this.job = job;
		this.submitToRPS = submitToRPS;
		this.launchByRPS = launchByRPS;
	}

	@Override
	public void run() {
		try {
			if (submitToRPS && !launchByRPS) {
				job.submitToRPS();
			} else {
				@SuppressWarnings("unchecked")
				ExtendBackUpJobQueue<T> queue = (ExtendBackUpJobQueue<T>) SharePointBackupService.getInstance().getBackupJobQueue();
				queue.addJob(new ExtendLocalJobQueueTask<T>(job, context, queue));
			}
		} catch (Throwable e) {
			logger.error("The job of node " + job.getNodeUUID() + " failed", e);
		}
	}
}
