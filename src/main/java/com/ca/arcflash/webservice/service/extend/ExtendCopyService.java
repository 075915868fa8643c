package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.data.job.rps.JobDependencySource;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.BaseService;

import java.util.Observer;

import org.quartz.JobDetail;

/**
 * Base of the services copying the recovery points of a plan's nodes: they observe the backup
 * jobs, say whether a job they depend on needs to run, and give what CRPUtil schedules with.
 */
public abstract class ExtendCopyService extends BaseService implements Observer {

	/**
	 * Whether the plan of source has a copy to run after its job.
	 */
	public abstract boolean needRun(JobDependencySource source);

	/**
	 * Fills the job of nodeUUID from the plan's settings; false when they cannot be read.
	 */
	public abstract boolean setCopyJobDetails(CopyJob job, String nodeUUID);

	/**
	 * A new job detail of the advanced schedule of nodeUUID.
	 */
	public abstract JobDetail createJobDetail(String nodeUUID);

	/**
	 * Keeps the name of an advanced-schedule job, so it can be removed later.
	 */
	public abstract void addJobNames(String name);

	public abstract String getTriggerName();

	public abstract String getTriggerGroupName();

	/**
	 * The destination with the source server's folder appended, then the VM's folder when vmName
	 * is given. A backup destination and an RPS data store (isD2dOrRPSDestType) are named alike.
	 */
	protected String appendVMInfoIfNeeded(String destPath, String sourceServer, String vmName,
			boolean isD2dOrRPSDestType) {
		String dest = BackupService.getInstance().appendHostNameIfNeeded(destPath, sourceServer, null, null, 1);
		if (StringUtil.isEmptyOrNull(vmName)) {
			return dest;
		}
		return BackupService.getInstance().appendHostNameIfNeeded(dest, vmName, null, null, 1);
	}
}
