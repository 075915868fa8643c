package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.stubs.VMInventory;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Stand-in for the VMware library's connections to vCenter and ESX servers: a server is one of the
 * inventory (VMInventory) with its view 1, and the trees of its views are read from there; the
 * credentials, protocol and port are not checked.
 */
public class CAVMwareInfrastructureManagerFactory {

	public static CAVirtualInfrastructureManager getCAVMwareVirtualInfrastructureManager(String server, String user,
			String password, String protocol, boolean ignoreCertificate, int port) throws ServiceException {
		VMInventory.view(server, 1);
		return new CAVirtualInfrastructureManager() {
			public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(String morId, boolean withVMs) throws Exception {
				return browse(server, 1, morId, withVMs);
			}

			public VMwareInfrastructureEntityInfo browseVMsAndTemplates(String morId, boolean withVMs) throws Exception {
				return browse(server, 2, morId, withVMs);
			}

			public VMwareInfrastructureEntityInfo browseDatastores(String morId, boolean withVMs, boolean withTemplates)
					throws Exception {
				return browse(server, 3, morId, withVMs);
			}

			public VMwareInfrastructureEntityInfo browseVMsAndTags(String morId, boolean withVMs) throws Exception {
				return browse(server, 4, morId, withVMs);
			}

			public void close() {
			}
		};
	}

	private static VMwareInfrastructureEntityInfo browse(String server, int view, String morId, boolean withVMs)
			throws Exception {
		return new VMwareInfrastructureEntityInfo(VMInventory.view(server, view), withVMs);
	}
}
