package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JJobScriptRestoreOptionSP;
import com.ca.arcflash.webservice.scheduler.BaseJob;
import com.ca.arcflash.webservice.util.EmailSender;

import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Base of the Quartz jobs restoring items of a recovery point of a node: set up from the job data
 * ("nodeUUID", "jobID", "sessionRootPath", "sessionNum", "itemUrls", "restoreOption",
 * "NativeFacade"), run by the engine while the job's monitor is kept, and mailed about at its end.
 */
public abstract class ExtendRestoreJob extends BaseJob {
	/**
	 * The job type of a restore.
	 */
	public static final long RESTORE_JOB_TYPE = 1;
	private static final long JOB_END_PHASE = 32;
	private static final long JOB_FINISHED = 10;
	private static final long JOB_FAILED = 3;
	private static final long MONITOR_INTERVAL = 1000;
	private static final Logger logger = Logger.getLogger(ExtendRestoreJob.class);
	protected String nodeUUID;

	/**
	 * Pauses what must not run beside a restore of the node, such as its merge job.
	 */
	protected abstract void pauseMergeJob(int jobType);

	/**
	 * The job's monitor kept in JobMonitorService, kept from now on.
	 */
	protected abstract JobMonitor getJobMonitorFromInternalMap(String nodeUuid, String jobType, Long jobId);

	/**
	 * Forgets the job's monitor in JobMonitorService.
	 */
	protected abstract void cleanJobMonitorFromInternalMap(JJobMonitor jJobmon);

	/**
	 * Where the mails of the node's jobs go; null for none.
	 */
	abstract BackupEmail getEmailSettings();

	@Override
	@SuppressWarnings("unchecked")
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap data = context.getMergedJobDataMap();
		nodeUUID = data.getString("nodeUUID");
		shrmemid = data.getLong("jobID");
		isManual = true;
		NativeFacade nativeFacade = (NativeFacade) data.get("NativeFacade");
		JJobScript jobScript = new JJobScript();
		jobScript.setUlJobID(shrmemid);
		jobScript.setUsJobType((int) RESTORE_JOB_TYPE);
		jobScript.setLauncherInstanceUUID(nodeUUID);
		jobScript.setPwszDestination(data.getString("sessionRootPath"));
		jobScript.setUlSessionNumber(data.getLong("sessionNum"));
		jobScript.setPRestoreItemList((List<String>) data.get("itemUrls"));
		jobScript.setPRestoreOptionSP((JJobScriptRestoreOptionSP) data.get("restoreOption"));

		JobMonitor jobMonitor = getJobMonitorFromInternalMap(nodeUUID, String.valueOf(RESTORE_JOB_TYPE), shrmemid);
		jobMonitor.setJobType(RESTORE_JOB_TYPE);
		pauseMergeJob((int) RESTORE_JOB_TYPE);
		JJobMonitor jJobMonitor = null;
		long ret = nativeFacade.restore(jobScript);
		if (ret != 0) {
			logger.error("The restore job " + shrmemid + " of node " + nodeUUID + " did not start, error " + ret);
		}
		try {
			while (ret == 0 && ((jJobMonitor = nativeFacade.getJobMonitor(shrmemid)) == null
					|| jJobMonitor.getUlJobPhase() != JOB_END_PHASE)) {
				Thread.sleep(MONITOR_INTERVAL);
			}
		} catch (InterruptedException e) {
			logger.warn("Stop watching the restore job " + shrmemid);
		}
		if (jJobMonitor == null || jJobMonitor.getUlJobPhase() != JOB_END_PHASE) {
			jJobMonitor = new JJobMonitor();
			jJobMonitor.setUlJobID(shrmemid);
			jJobMonitor.setUlJobType(RESTORE_JOB_TYPE);
			jJobMonitor.setUlJobPhase(JOB_END_PHASE);
			jJobMonitor.setUlJobStatus(JOB_FAILED);
			jJobMonitor.setVmInstanceUUID(nodeUUID);
		}
		jobMonitor.setJobPhase(jJobMonitor.getUlJobPhase());
		jobMonitor.setJobStatus(jJobMonitor.getUlJobStatus());
		afterComplete(jJobMonitor);
		cleanJobMonitorFromInternalMap(jJobMonitor);
		sendEmail(jobScript, jJobMonitor.getUlJobStatus() == JOB_FINISHED);
	}

	/**
	 * Mails the end of the job when the node's mail settings ask for it.
	 */
	private void sendEmail(JJobScript jobScript, boolean finished) {
		BackupEmail email = getEmailSettings();
		if (email == null || !(finished ? email.isEnableEmailOnSuccess() : email.isEnableEmailOnFailure())) {
			return;
		}
		JJobScriptRestoreOptionSP option = jobScript.getPRestoreOptionSP();
		String dest = option == null ? null : option.getPwszDestFolder() != null ? option.getPwszDestFolder()
				: option.getPwszDestNodeUrl();
		EmailSender.sendEmail(email.getRecipients(), email.getSubject(), "The restore job " + shrmemid + " of node "
				+ nodeUUID + (finished ? " finished" : " failed") + ": items " + jobScript.getPRestoreItemList()
				+ " of session " + jobScript.getUlSessionNumber() + " of " + jobScript.getPwszDestination() + " to " + dest
				+ ".");
	}
}
