package com.ca.arcflash.webservice.edge.policymanagement.policyapplyers;

import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.service.ServiceContext;

import java.io.File;

/**
 * Applies the console's plans of virtual machines to this node, and takes them off.
 */
public class VMBackupPolicyApplyer {

	/**
	 * Removes the VM's scheduled copy (export) cfg.
	 */
	public void unapplyScheduledExportSettings(BackupVM vm) {
		new File(ServiceContext.getInstance().getVsphereScheduleExportConfigurationFolderPath(), vm.getInstanceUUID() + ".xml").delete();
	}
}
