package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.data.JobMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * The monitors of the running jobs, kept in memory under the node's (or VM's) UUID, the job type as
 * a decimal string and the job id.
 */
public class JobMonitorService {
	private static final JobMonitorService instance = new JobMonitorService();
	private final Map<String, JobMonitor> jobMonitors = new HashMap<String, JobMonitor>();

	public static JobMonitorService getInstance() {
		return instance;
	}

	/**
	 * The monitor kept under the keys, or null when there is none.
	 */
	public synchronized JobMonitor getJobMonitorByNodeUUID(String nodeUuid, String jobType, long shrmemid) {
		return jobMonitors.get(nodeUuid + "/" + jobType + "/" + shrmemid);
	}

	/**
	 * The monitor kept under the keys; when there is none, a new one of the node and job id, kept
	 * from now on.
	 */
	public synchronized JobMonitor getJobMonitorByNodeUUIDInternal(String nodeUuid, String jobType, long shrmemid) {
		return jobMonitors.computeIfAbsent(nodeUuid + "/" + jobType + "/" + shrmemid, key -> {
			JobMonitor jobMonitor = new JobMonitor();
			jobMonitor.setJobID(shrmemid);
			jobMonitor.setVmInstanceUUID(nodeUuid);
			return jobMonitor;
		});
	}

	public synchronized void removeVMJobMonitor(String vmOrNodeUUID, String jobType, long shrmemid) {
		jobMonitors.remove(vmOrNodeUUID + "/" + jobType + "/" + shrmemid);
	}
}
