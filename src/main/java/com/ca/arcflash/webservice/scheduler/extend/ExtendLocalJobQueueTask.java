package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.jobqueue.ExtendBackUpJobQueue;
import com.ca.arcflash.webservice.jobqueue.LocalJobQueueTask;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

/**
 * One node's job waiting in an ExtendBackUpJobQueue. When the queue runs it, the job runs here
 * (unless its plan changed) and holds its place among the running jobs until the engine's job
 * ends, which the job tells its observers (afterComplete).
 */
public class ExtendLocalJobQueueTask<J extends BaseExtendJob> extends LocalJobQueueTask<J> implements Observer {
	private static final Logger logger = Logger.getLogger(ExtendLocalJobQueueTask.class);
	private static final long JOB_END_PHASE = 32;
	private static final long JOB_CANCELED = 2;
	private static final long WAIT_INTERVAL = 1000;
	private final ExtendBackUpJobQueue<J> queue;
	private final long createTime = System.currentTimeMillis();

	public ExtendLocalJobQueueTask(J job, JobExecutionContext context, ExtendBackUpJobQueue<J> queue) {
		super(job, context);
		this.queue = queue;
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public String getTaskIndentification() {
		return job.getJobIndentification();
	}

	/**
	 * A newer request merged into the job data while the task waited gives the job its backup type.
	 */
	@Override
	protected void afterUpdate() {
		JobDataMap data = context.getJobDetail().getJobDataMap();
		if (job instanceof SharePointBackupJob && data.containsKey("backupType")) {
			((SharePointBackupJob) job).setBackupType(data.getInt("backupType"));
		}
	}

	@Override
	public void run() {
		queue.addJobToRunningQueue(job);
		try {
			job.addObserver(this);
			if (job.isContinueJob()) {
				job.doJob();
			} else {
				job.getNativeFacade().addJobHistory(job.generateJJobHistory());
			}
			synchronized (queue.addingToQueueLock) {
				while (queue.isJobRunning(job) && BaseExtendJob.isNodeJobRunning(job.getNodeUUID())) {
					queue.addingToQueueLock.wait(WAIT_INTERVAL);
				}
			}
		} catch (InterruptedException e) {
			logger.info("Stop waiting for the job of node " + job.getNodeUUID());
		} catch (Throwable e) {
			logger.error("The job of node " + job.getNodeUUID() + " failed", e);
		} finally {
			job.deleteObserver(this);
			queue.removeJobFromRunningQueue(job);
		}
	}

	/**
	 * The engine's job ended: the job leaves the running jobs and the task waiting for it wakes.
	 */
	@Override
	public void update(Observable observable, Object monitor) {
		queue.removeJobFromRunningQueue(job);
		queue.addJobToRunningQueue(null);
	}

	/**
	 * The job was launched back by the recovery point server: it waits in the queue again to run here.
	 */
	public void remusePhase() {
		queue.addJob(this);
	}

	/**
	 * The job, removed from the waiting jobs, ends as cancelled (status 2): its monitor says so and
	 * the engine's job history keeps it.
	 */
	public void reportCancelJobMonitor() {
		JobMonitor monitor = new JobMonitor();
		monitor.setJobID(job.getJobID());
		monitor.setJobType(job.getDefaultJobType());
		monitor.setJobPhase(JOB_END_PHASE);
		monitor.setJobStatus(JOB_CANCELED);
		monitor.setVmInstanceUUID(job.getNodeUUID());
		job.setJobStatus(JOB_CANCELED);
		job.updateSpecialJobMonitor(monitor);
		job.getNativeFacade().addJobHistory(job.generateJJobHistory());
	}
}
