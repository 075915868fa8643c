/*
 * Pushes a SharePoint plan's current throttling to the jobs of each of its nodes when the Quartz
 * trigger fires. After the base execute, the plan config is looked up by plan guid and converted
 * to a BackupConfiguration so the inherited getCurrentThrottling can evaluate it; the resulting
 * value is then applied to every node in turn.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * SharePoint Backup Throttle Quartz Job
 */
public class SharePointBackupThrottleJob extends ExtendBackupThrottleJob {
	private static final Logger logger = Logger.getLogger(SharePointBackupThrottleJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);

		SharePointBackupConfig config = SharePointBackupService.getInstance().getSharePointBackupConfig(this.planGlobalGuid);
		// Without a config or nodes no throttling is computed or applied.
		if (config == null || config.getSharePointNodeList() == null || config.getSharePointNodeList().isEmpty()) {
			logger.error("Invalid parameter: SharePointBackupConfig or SharePointNodeList is null in plan " + planGlobalGuid);
			return;
		}

		BackupConfiguration backupConfig = SharePointBackupService.getInstance().convert2BackupConfiguration(config);
		long throttling = super.getCurrentThrottling(backupConfig);

		// Set throttling to all jobs under these nodes.
		for (SharePointNode node : config.getSharePointNodeList()) {
			try {
				logger.info("set current throttling " + throttling + " for SharePoint node " + node.getNodeUUID());
				// A failure for one node is logged and the loop goes on to the remaining nodes.
				CommonService.getInstance().updateThrottling4AllJobs(node.getNodeUUID(), throttling);
			} catch (ServiceException e) {
				logger.error("Failed to update throttling for SharePoint node " + node.getNodeUUID(), e);
			}
		}
	}
}
