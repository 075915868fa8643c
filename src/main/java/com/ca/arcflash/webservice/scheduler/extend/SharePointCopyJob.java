/*
 * Runs copy jobs for SharePoint backup plans, with plan email settings and submission checks taken
 * from the SharePoint services. On completion, the monitor-based afterComplete runs the base
 * handling and then the no-argument afterComplete, which either releases an ad hoc lock or
 * resubmits the copy job so the next copy is scheduled. Resubmission happens only after statuses
 * other than 3 and 7, and for advanced schedules only inside their time range.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;
import com.ca.arcflash.webservice.service.extend.SharePointCopyService;
import com.ca.arcflash.webservice.util.CRPUtil;

import java.util.Observer;

public class SharePointCopyJob extends ExtendCopyJob {
	/**
	 * No observers are registered for SharePoint copy jobs.
	 */
	public static final Observer[] observers = new Observer[] {};

	@Override
	BackupEmail getEmailSettings() {
		// Email settings come from the plan config; an unknown plan yields null.
		SharePointBackupConfig config = SharePointBackupService.getInstance().getSharePointBackupConfig(planGlobalGuid);

		if (config != null) {
			return config.getEmail();
		} else {
			return null;
		}
	}

	@Override
	boolean canCopyJobBeSubmitted(CopyJob job, String nodeUUID) {
		return SharePointCopyService.getInstance().canCopyJobBeSubmitted(job, nodeUUID);
	}

	@Override
	protected void afterComplete(JJobMonitor jJM) {
		super.afterComplete(jJM);
		afterComplete();

	}

	@Override
	protected void afterComplete() {
		// Ad hoc copies only release their lock, errors logged, and are never resubmitted.
		if (job.isAdhoc()) {
			try {
				SharePointCopyService.getInstance().getNativeFacade().removeAdhocLock(job);
			} catch (Throwable e) {
				logger.error("Failed to remove Adhoc Lock for SharePoint Copy Job", e);
			}
			return;
		}

		// Statuses 3 and 7 end the cycle without resubmission.
		if (getJobStatus() != 7L && getJobStatus() != 3L) {
			// With an advanced schedule, resubmission happens only while still inside its time
			// range; otherwise it always happens.
			if (CRPUtil.hasAdvanceSchedule(job.getSchedule())) {
				if (CRPUtil.isInScheduleTimeRange(job.getSchedule())) {
					submitAgain();
				} else {
					logger.info("Copy Job is successful, ScheduleTimeRange is pass, so doesn't call submitCopyJob() for next trigger");
				}
			} else {
				submitAgain();
			}
		}
	}

	public void submitAgain() {
		try {
			// Blocks the calling thread for 60 seconds before resubmitting; an interrupt is logged
			// and submission still proceeds.
			Thread.sleep(60000L);
		} catch (InterruptedException e) {
			logger.error("sleep error after one job" + e);
		}

		logger.info("Copy Job is successful so calling submitCopyJob() again for next trigger");
		SharePointCopyService.getInstance().submitCopyJob(
				job.getPlanGlobalUUID(),
				job.getVmInstanceUUID());
	}
}
