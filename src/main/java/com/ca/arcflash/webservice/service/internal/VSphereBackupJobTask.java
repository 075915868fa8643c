package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.scheduler.BaseVSphereJob;

/**
 * The backup job of a virtual machine as a job queue runs it.
 */
public abstract class VSphereBackupJobTask implements Runnable {

	public abstract String getVMInstanceUUID();

	public abstract BaseVSphereJob getVMBackupJob();

	public abstract VirtualMachine getVirtualMachine();
}
