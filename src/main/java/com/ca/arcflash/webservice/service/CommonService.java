package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.scheduler.extend.BaseExtendJob;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Services of this node as a whole.
 */
public class CommonService {
	private static final Logger logger = Logger.getLogger(CommonService.class);
	private static final CommonService instance = new CommonService();
	private String nodeUUID;

	public static CommonService getInstance() {
		return instance;
	}

	/**
	 * The node's UUID is made at the first call and kept in Configuration/NodeUUID, so it stays the
	 * same across restarts.
	 */
	public synchronized String getNodeUUID() {
		if (nodeUUID == null) {
			Path file = Paths.get(CommonUtil.D2DInstallPath, "Configuration", "NodeUUID");
			try {
				if (Files.exists(file)) {
					nodeUUID = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
				} else {
					nodeUUID = UUID.randomUUID().toString();
					Files.createDirectories(file.getParent());
					Files.write(file, nodeUUID.getBytes(StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				logger.error("Fail to keep the node UUID in " + file, e);
			}
		}
		return nodeUUID;
	}

	public String getServiceError(String errorCode, Object[] args) {
		return WebServiceMessages.getResource(errorCode, args);
	}

	/**
	 * The retry policy of backups: the settings retry.backup.*.
	 */
	public static final String RETRY_BACKUP = "retry.backup";

	/**
	 * Sets the throttle (KB per minute, 0 for none) of the node's running jobs in the engine.
	 */
	public void updateThrottling4AllJobs(String nodeUUID, long throttling) throws ServiceException {
		long jobID = BaseExtendJob.getRunningJobID(nodeUUID, null);
		if (jobID > 0 && new BaseService().getNativeFacade().updateThrottling(jobID, throttling) != 0) {
			throw new ServiceException(FlashServiceErrorCode.Common_ErrorOccursInService);
		}
	}

	private final ConcurrentHashMap<String, RepJobMonitor> repJobMonitors = new ConcurrentHashMap<String, RepJobMonitor>();

	/**
	 * The monitor of the node's replication jobs, the same object on every call.
	 */
	public RepJobMonitor getRepJobMonitorInternal(String afGuid) {
		return repJobMonitors.computeIfAbsent(afGuid, key -> new RepJobMonitor());
	}
}
