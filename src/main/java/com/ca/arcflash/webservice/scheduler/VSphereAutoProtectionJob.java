package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.webservice.service.ServiceException;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The Quartz job of an auto-protection pass of a group of VMs. Its job data: "vm", the group (a
 * VirtualMachine of the group's instance UUID); "jobType", the Integer backup type of its members'
 * backups; "manualFlag" and, optionally, "periodRetentionIdentity".
 */
public class VSphereAutoProtectionJob implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			VSPhereJobLauncherForGroupOrSingleVM.startBackendCheckingThread(context);
		} catch (ServiceException e) {
			throw new JobExecutionException(e);
		}
	}
}
