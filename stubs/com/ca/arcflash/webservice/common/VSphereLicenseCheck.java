package com.ca.arcflash.webservice.common;

import com.ca.arcflash.stubs.VMInventory;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;

import org.w3c.dom.Element;

/**
 * Stand-in for the licence source's view of the hypervisors: the host a VM's backups are licensed
 * on is the one the inventory (VMInventory) has the VM on (its attribute host, or the Hyper-V server);
 * a VM the inventory no longer has is on the host its cfg names (esxServerName).
 */
public class VSphereLicenseCheck {
	private static final VSphereLicenseCheck instance = new VSphereLicenseCheck();

	public static VSphereLicenseCheck getInstance() {
		return instance;
	}

	/**
	 * The host of the VM of the cfg.
	 */
	public HyperVisorInfo getHyperVisorInfo(VMBackupConfiguration configuration) {
		BackupVM vm = configuration.getBackupVM();
		Element found = VMInventory.findVM(vm.getEsxServerName(), vm.getInstanceUUID());
		HyperVisorInfo info = new HyperVisorInfo();
		info.hostname = found != null && found.hasAttribute("host") ? found.getAttribute("host") : vm.getEsxServerName();
		info.hyperV = vm.getVmType() != BackupVM.Type.VMware.ordinal();
		return info;
	}

	/**
	 * A host whose CPU sockets a licence counts.
	 */
	public static class HyperVisorInfo {
		private String hostname;
		private boolean hyperV;

		public String getHostname() {
			return hostname;
		}

		public boolean isHyperV() {
			return hyperV;
		}
	}
}
