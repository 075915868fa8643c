package com.ca.arcflash.webservice.service.rps;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.service.ServiceException;

import org.apache.log4j.Logger;

/**
 * The node's settings kept on recovery point servers.
 */
public class SettingsService {
	private static final Logger logger = Logger.getLogger(SettingsService.class);
	private static final SettingsService instance = new SettingsService();

	private SettingsService() {
	}

	public static SettingsService instance() {
		return instance;
	}

	/**
	 * Asks the server whether its data store can take a job of jobType, and refuses one whose
	 * health is red. Null when there is no server or data store, and also when the store can take
	 * it: the server's service gives no policy of a data store.
	 */
	public RpsPolicy4D2D checkDataStore4Job(RpsHost host, String dataStoreUUID, long jobType) throws ServiceException {
		if (host == null || StringUtil.isEmptyOrNull(dataStoreUUID)) {
			return null;
		}
		DataStoreHealthStatus health;
		try {
			health = RPSServiceProxyManager.getServiceByHost(host).getDataStoreHealthStatus(dataStoreUUID);
		} catch (Exception e) {
			logger.error("Fail to reach the recovery point server " + host.getRhostname(), e);
			throw new ServiceException(FlashServiceErrorCode.Common_ErrorOccursInService);
		}
		if (health == DataStoreHealthStatus.RED) {
			throw new ServiceException("The data store " + dataStoreUUID + " cannot take a job of type " + jobType + ".",
					FlashServiceErrorCode.Common_General_Message);
		}
		return null;
	}
}
