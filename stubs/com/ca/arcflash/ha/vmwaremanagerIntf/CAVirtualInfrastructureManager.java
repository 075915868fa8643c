package com.ca.arcflash.ha.vmwaremanagerIntf;

import com.ca.arcflash.ha.vmwaremanager.VMwareInfrastructureEntityInfo;

/**
 * Stand-in for the VMware library's session with a vCenter or ESX server: the trees of its
 * inventory's views, with or without the VMs; the stand-in always gives the whole tree (morId
 * null).
 */
public interface CAVirtualInfrastructureManager {

	VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(String morId, boolean withVMs) throws Exception;

	VMwareInfrastructureEntityInfo browseVMsAndTemplates(String morId, boolean withVMs) throws Exception;

	/**
	 * The datastores; the stand-in has no templates, so withTemplates changes nothing.
	 */
	VMwareInfrastructureEntityInfo browseDatastores(String morId, boolean withVMs, boolean withTemplates) throws Exception;

	VMwareInfrastructureEntityInfo browseVMsAndTags(String morId, boolean withVMs) throws Exception;

	void close();
}
