package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.service.extend.ExtendServiceUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Base of the Quartz jobs that apply a plan's throttle schedule, run at each of its boundaries: the
 * plan is the job data's "planGlobalGuid", and the limit is the one of the schedule now.
 */
public abstract class ExtendBackupThrottleJob implements Job {
	protected String planGlobalGuid;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		planGlobalGuid = context.getMergedJobDataMap().getString("planGlobalGuid");
	}

	/**
	 * The throughput limit (KB per minute, 0 for none) the configuration's throttle schedule sets
	 * now, as new backups of the plan get it.
	 */
	protected long getCurrentThrottling(BackupConfiguration configuration) {
		return ExtendServiceUtil.getCurrentThrottling(configuration.getThrottleSchedule());
	}
}
