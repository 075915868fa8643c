package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;

import java.io.File;

import javax.xml.bind.JAXB;

/**
 * The scheduled copies (exports) of the virtual machines' recovery points: one cfg
 * &lt;instance UUID&gt;.xml per VM or group in the vSphere schedule-export folder.
 */
public class VMCopyService extends BaseService {
	private static final VMCopyService instance = new VMCopyService();

	public static VMCopyService getInstance() {
		return instance;
	}

	/**
	 * Saves the copy settings as the VM's, in the plan.
	 */
	public void saveScheduledExportConfiguration(BackupVM vm, ScheduledExportConfiguration configuration,
			VSphereBackupConfiguration plan) {
		configuration.setVmInstanceUUID(vm.getInstanceUUID());
		configuration.setPlanUUID(plan.getPlanUUID());
		File folder = new File(ServiceContext.getInstance().getVsphereScheduleExportConfigurationFolderPath());
		folder.mkdirs();
		JAXB.marshal(configuration, new File(folder, vm.getInstanceUUID() + ".xml"));
	}
}
