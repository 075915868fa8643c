package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.jobqueue.ExtendBackUpJobQueue;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;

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
	private final JobExecutionContext context = ownCopy(BaseExtendJob.getFiringContext());

	public BaseExtendJobTask(T job, boolean submitToRPS, boolean launchByRPS) {
		this.job = job;
		this.submitToRPS = submitToRPS;
		this.launchByRPS = launchByRPS;
	}

	/**
	 * The firing with job data of the task's own (a copy of the firing's): the node tasks of one
	 * firing share its context, and a newer request merged into one waiting task must not reach
	 * the others.
	 */
	private static JobExecutionContext ownCopy(JobExecutionContext firing) {
		TriggerFiredBundle bundle = new TriggerFiredBundle((JobDetail) firing.getJobDetail().clone(),
				(OperableTrigger) firing.getTrigger(), firing.getCalendar(), firing.isRecovering(), firing.getFireTime(),
				firing.getScheduledFireTime(), firing.getPreviousFireTime(), firing.getNextFireTime());
		return new JobExecutionContextImpl(firing.getScheduler(), bundle, firing.getJobInstance());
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
