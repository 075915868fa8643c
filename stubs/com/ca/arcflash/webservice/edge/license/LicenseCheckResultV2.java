package com.ca.arcflash.webservice.edge.license;

/**
 * Stand-in for the licence source's details of a check: the licence a refused check requires.
 */
public class LicenseCheckResultV2 {
	private License lic_required;

	/**
	 * The licences of VM backups.
	 */
	public enum License {
		VSPHERE_SOCKET("Host-based VM backup for VMware, per CPU socket"),
		HYPERV_SOCKET("Host-based VM backup for Hyper-V, per CPU socket");

		private final String displayName;

		License(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	public License getLic_required() {
		return lic_required;
	}

	public void setLic_required(License lic_required) {
		this.lic_required = lic_required;
	}
}
