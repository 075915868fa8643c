package com.ca.arcflash.webservice.common;

import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;

import org.apache.log4j.Logger;

/**
 * Stand-in for the licence source, which always refuses: a VM backup on any host is UNLICENSED,
 * requiring the socket licence of its hypervisor.
 */
public class LicenseCheckManager {
	private static final Logger logger = Logger.getLogger(LicenseCheckManager.class);
	private static final LicenseCheckManager instance = new LicenseCheckManager();

	public static LicenseCheckManager getInstance() {
		return instance;
	}

	/**
	 * The licence of the host's VM backups; with consume a granted licence would be taken.
	 */
	public LICENSEDSTATUS checkVSphereBackupLicense(VSphereLicenseCheck.HyperVisorInfo host, boolean consume,
			LicenseCheckResultV2 result) throws LicenseCheckException {
		result.setLic_required(host.isHyperV() ? LicenseCheckResultV2.License.HYPERV_SOCKET
				: LicenseCheckResultV2.License.VSPHERE_SOCKET);
		logger.info("No licence of VM backups on " + host.getHostname());
		return LICENSEDSTATUS.UNLICENSED;
	}
}
