/*
 * Adapts the generic extended restore job to SharePoint nodes. Merge pausing is a no-op, and job
 * monitors are looked up and removed by node UUID, job type and shrmemid.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.service.JobMonitorService;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;

public class SharePointRestoreJob extends ExtendRestoreJob{
	
	@Override
	protected void pauseMergeJob(int jobType) {
		//do nothing
	}

	/**
	 * The jobId argument is unused; shrmemid identifies the monitor instead.
	 */
	@Override
	protected JobMonitor getJobMonitorFromInternalMap(String nodeUuid,
			String jobType, Long jobId) {
		return JobMonitorService.getInstance().getJobMonitorByNodeUUIDInternal(
				nodeUuid, String.valueOf(jobType),
				shrmemid);
	}

	@Override
	protected void cleanJobMonitorFromInternalMap(JJobMonitor jJobmon) {
		JobMonitorService.getInstance().removeVMJobMonitor(
				jJobmon.getVmInstanceUUID(),
				String.valueOf(jJobmon.getUlJobType()),
				shrmemid);
	}

	/**
	 * Returns null when no SharePoint backup config exists for this node.
	 */
	@Override
	protected BackupEmail getEmailSettings() {
		SharePointBackupConfig config = SharePointBackupService.getInstance().getSharePointBackupConfigByNodeUUID(nodeUUID);
		if(config!=null){
			return config.getEmail();
		}
		return null;
	}

}
