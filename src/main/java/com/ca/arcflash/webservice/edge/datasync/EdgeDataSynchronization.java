package com.ca.arcflash.webservice.edge.datasync;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The node's data to send to the central console.
 */
public class EdgeDataSynchronization {
	private static final Logger logger = Logger.getLogger(EdgeDataSynchronization.class);

	/**
	 * Marks that the node's data must be sent at the next synchronization: the flag file
	 * Configuration/SyncData.flag of the install folder.
	 */
	public static void SetSyncDataFlag() {
		File flag = new File(CommonUtil.D2DInstallPath + "Configuration", "SyncData.flag");
		try {
			flag.getParentFile().mkdirs();
			flag.createNewFile();
		} catch (IOException e) {
			logger.error("Fail to mark the data to synchronize", e);
		}
	}
}
