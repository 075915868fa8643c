package com.ca.arcflash.webservice.service.rps;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;

import org.apache.log4j.Logger;

/**
 * Hands jobs to recovery point servers.
 */
public class JobService {
	private static final Logger logger = Logger.getLogger(JobService.class);
	private static final JobService instance = new JobService();

	public static JobService getInstance() {
		return instance;
	}

	/**
	 * Queues the backup at the server, which launches it back on this node; a failure is logged.
	 */
	public void submitBackup(BackupJobArg jobArg, RpsHost host) {
		try {
			RPSServiceProxyManager.getServiceByHost(host).submitBackupJob(jobArg);
		} catch (Exception e) {
			logger.error("Fail to submit the backup job " + jobArg.getJobId() + " to " + host.getRhostname(), e);
		}
	}
}
