package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.scheduler.BaseJob;
import com.ca.arcflash.webservice.scheduler.BaseVSphereJob;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Base of the Quartz jobs copying a recovery point of a plan's node: set up from the job data, run
 * by the engine when the subclass finds a scheduled copy due, and handed to afterComplete with the
 * engine's final monitor on a thread of its own, so that the Quartz job (its key and its worker)
 * ends at once.
 */
public abstract class ExtendCopyJob extends BaseJob {
	/**
	 * The job type of a copy; a running copy is kept under its node and this type.
	 */
	static final String COPY_JOB_TYPE = "2";
	protected final Logger logger = Logger.getLogger(getClass());
	protected CopyJob job;
	protected String planGlobalGuid;
	protected String nodeUUID;

	/**
	 * Where the mails of the plan's jobs go.
	 */
	abstract BackupEmail getEmailSettings();

	/**
	 * Whether a recovery point of the node is due to be copied now; fills the job's session.
	 */
	abstract boolean canCopyJobBeSubmitted(CopyJob job, String nodeUUID);

	/**
	 * What follows the end of a copy, once the observers are told.
	 */
	protected abstract void afterComplete();

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap data = context.getMergedJobDataMap();
		job = (CopyJob) data.get("Job");
		planGlobalGuid = data.getString("planGlobalGuid");
		nodeUUID = data.getString("nodeUUID");
		NativeFacade nativeFacade = (NativeFacade) data.get("NativeFacade");
		isManual = data.containsKey("manualFlag") && data.getBoolean("manualFlag");
		boolean launchByRPS = data.containsKey("launchByRPS") && data.getBoolean("launchByRPS");
		if (data.containsKey("jobID")) {
			shrmemid = data.getLong("jobID");
		}
		if (job == null || nativeFacade == null) {
			logger.error("No copy job or engine in " + context.getJobDetail().getKey());
			return;
		}
		if (job.getPlanGlobalUUID() == null) {
			job.setPlanGlobalUUID(planGlobalGuid);
		}
		if (job.getVmInstanceUUID() == null) {
			job.setVmInstanceUUID(nodeUUID);
		}
		// a copy asked for by hand, ad hoc or by a recovery point server runs as it is given
		if (!isManual && !job.isAdhoc() && !launchByRPS && !canCopyJobBeSubmitted(job, nodeUUID)) {
			logger.info("No recovery point of node " + nodeUUID + " to copy now");
			return;
		}
		String uuid = job.getVmInstanceUUID();
		if (!BaseVSphereJob.addRunningJob(uuid, COPY_JOB_TYPE)) {
			logger.warn("A copy of node " + uuid + " is running already");
			return;
		}
		JJobMonitor monitor;
		try {
			monitor = nativeFacade.copyRecoveryPoint(job);
		} finally {
			BaseVSphereJob.removeRunningJob(uuid, COPY_JOB_TYPE);
		}
		Thread end = new Thread(() -> afterComplete(monitor), "CopyJobEnd-" + uuid);
		end.setDaemon(true);
		end.start();
	}
}
