package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.activitylog.ActivityLog;
import com.ca.arcflash.webservice.data.activitylog.ActivityLogResult;
import com.ca.arcflash.webservice.data.node.ArcNodeInfo;
import com.ca.arcflash.webservice.data.node.ArcNodeStatus;
import com.ca.arcflash.webservice.scheduler.extend.BaseExtendJob;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Services of this node as a whole.
 */
public class CommonService extends BaseService {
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
		if (jobID > 0 && getNativeFacade().updateThrottling(jobID, throttling) != 0) {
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

	// The activity log, the statuses the central console gives nodes (kept in
	// Configuration/NodesStatus.properties), and the decryption of the engine's strings.

	/**
	 * The status of a node the console has given none.
	 */
	public static final String UNKNOWN_NODE_STATUS = "UNKNOWN";

	/**
	 * Entries start to start + count - 1 of the activity log, newest first, with how many there are;
	 * only those of the job jobID when it is above 0.
	 */
	public ActivityLogResult getActivityLogs(long jobID, int start, int count) throws ServiceException {
		if (start < 0 || count <= 0) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		List<ActivityLog> logs = getNativeFacade().getActivityLogs(jobID);
		int from = Math.min(start, logs.size());
		ActivityLogResult result = new ActivityLogResult();
		result.setLogs(new ArrayList<ActivityLog>(logs.subList(from, from + Math.min(count, logs.size() - from))));
		result.setTotalCount(logs.size());
		return result;
	}

	/**
	 * Gives the nodes the status, from the console updatedBy; returns how many nodes it set.
	 */
	public synchronized int setNodesStatus(List<ArcNodeInfo> nodes, String updatedBy, ArcNodeStatus status)
			throws ServiceException {
		if (nodes == null || status == null || StringUtil.isEmptyOrNull(status.getStatus())) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		Properties statuses = loadNodesStatus();
		for (ArcNodeInfo node : nodes) {
			statuses.setProperty(node.getNodeUUID(), String.join("\t", status.getStatus(),
					updatedBy == null ? "" : updatedBy, String.valueOf(System.currentTimeMillis())));
		}
		try (OutputStream out = Files.newOutputStream(getNodesStatusFile())) {
			statuses.store(out, null);
		} catch (IOException e) {
			logger.error("Fail to keep the nodes' statuses", e);
			throw new ServiceException(FlashServiceErrorCode.Common_ErrorOccursInService);
		}
		return nodes.size();
	}

	public synchronized ArcNodeStatus getNodeStatus(ArcNodeInfo node) {
		String[] value = loadNodesStatus().getProperty(String.valueOf(node.getNodeUUID()), UNKNOWN_NODE_STATUS).split("\t");
		ArcNodeStatus status = new ArcNodeStatus();
		status.setStatus(value[0]);
		if (value.length == 3) {
			status.setUpdatedBy(value[1]);
			status.setTime(new Date(Long.parseLong(value[2])));
		}
		return status;
	}

	public List<ArcNodeStatus> getNodesStatus(List<ArcNodeInfo> nodes) {
		List<ArcNodeStatus> statuses = new ArrayList<ArcNodeStatus>();
		for (ArcNodeInfo node : nodes) {
			statuses.add(getNodeStatus(node));
		}
		return statuses;
	}

	private Path getNodesStatusFile() throws IOException {
		return Files.createDirectories(Paths.get(CommonUtil.D2DInstallPath, "Configuration"))
				.resolve("NodesStatus.properties");
	}

	private Properties loadNodesStatus() {
		Properties statuses = new Properties();
		try (InputStream in = Files.newInputStream(getNodesStatusFile())) {
			statuses.load(in);
		} catch (NoSuchFileException e) {
			// no status given yet
		} catch (IOException e) {
			logger.error("Fail to read the nodes' statuses", e);
		}
		return statuses;
	}

	/**
	 * The text the engine's encryptString encrypted, in clear; a text it did not encrypt is refused.
	 */
	public String deCryptString(String text) throws ServiceException {
		String clear = getNativeFacade().decryptString(text);
		if (clear == null && text != null) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		return clear;
	}
}
