package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;

/**
 * The DAO of the virtual machines' backup cfgs.
 */
public class VSphereBackupConfigurationXMLDAO extends XMLDAO {

	/**
	 * The plan of a VM's (or group's) cfg: its name and its GUID as the plan's UUID.
	 */
	public VSphereBackupConfiguration VMConfigToVSphereConfig(VMBackupConfiguration configuration) {
		VSphereBackupConfiguration plan = new VSphereBackupConfiguration();
		plan.setPlanName(configuration.getPlanName());
		plan.setPlanUUID(configuration.getPlanGUID());
		return plan;
	}
}
