package com.ca.arcflash.webservice.scheduler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the jobs run for one virtual machine or node; it keeps which of them are running, by the
 * VM's (or node's) UUID and the job type.
 */
public abstract class BaseVSphereJob extends BaseJob {
	private static final Set<String> runningJobs = ConcurrentHashMap.newKeySet();

	public static boolean isJobRunning(String vmInstanceUUID, String jobType) {
		return runningJobs.contains(vmInstanceUUID + "/" + jobType);
	}

	/**
	 * Marks a job of the type as running for the UUID; false when one is already.
	 */
	public static boolean addRunningJob(String vmInstanceUUID, String jobType) {
		return runningJobs.add(vmInstanceUUID + "/" + jobType);
	}

	public static void removeRunningJob(String vmInstanceUUID, String jobType) {
		runningJobs.remove(vmInstanceUUID + "/" + jobType);
	}

	/**
	 * The job's type; for a backup, its method (full, incremental or resync).
	 */
	public abstract int getJobType();
}
