package com.ca.arcflash.webservice.service;

import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.AzureFailoverCommand;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.replication.CloudAzureReplicationCommand;
import com.ca.arcflash.webservice.util.EmailSender;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * The virtual standby of the nodes. Each node (AF GUID) has its folder in the HA configuration
 * folder, Configuration/HA/&lt;AF GUID&gt;/ of the install folder, holding its replication job script
 * (ReplicationJobScript.xml), its failover job script (FailoverJobScript.xml) and the markers of
 * its next replication. Also the start of the replication and failover jobs, the locks of their
 * sessions and their alert mails.
 */
public class HAService extends BaseService {
	private static final Logger logger = Logger.getLogger(HAService.class);
	private static final HAService instance = new HAService();
	private static final String REPLICATION_JOB_SCRIPT = "ReplicationJobScript.xml";
	private static final String FAILOVER_JOB_SCRIPT = "FailoverJobScript.xml";

	private HAService() {
	}

	public static HAService getInstance() {
		return instance;
	}

	/**
	 * The node's replication job script, or null when it has none.
	 */
	public ReplicationJobScript getReplicationJobScript(String afGuid) {
		File file = new File(getHAFolder(afGuid), REPLICATION_JOB_SCRIPT);
		return file.isFile() ? JAXB.unmarshal(file, ReplicationJobScript.class) : null;
	}

	/**
	 * Saves the replication job script as its node's.
	 */
	public void updateRepJobScript(ReplicationJobScript jobScript) {
		File folder = getHAFolder(jobScript.getAFGuid());
		folder.mkdirs();
		JAXB.marshal(jobScript, new File(folder, REPLICATION_JOB_SCRIPT));
	}

	/**
	 * Starts the replication of the node's sessions to the Azure destination of its job script, on
	 * its own thread; returns the job's ID. The node's job monitor (CommonService) follows the job
	 * and holds its result at the end.
	 */
	public long startReplication(String afGuid) throws ServiceException {
		ReplicationJobScript jobScript = afGuid == null ? null : getReplicationJobScript(afGuid);
		if (jobScript == null || !afGuid.equals(jobScript.getAFGuid()) || jobScript.getReplicationDestination().isEmpty()
				|| !(jobScript.getReplicationDestination().get(0) instanceof MSAzureReplicationDestination)) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		RepJobMonitor monitor = CommonService.getInstance().getRepJobMonitorInternal(afGuid);
		synchronized (monitor) {
			if (monitor.isRunning()) {
				throw new ServiceException(FlashServiceErrorCode.Common_OtherJobIsRunning);
			}
			monitor.setId(getNativeFacade().newJobID());
			monitor.setRunning(true);
			monitor.setCancelled(false);
		}
		new Thread(() -> new CloudAzureReplicationCommand().executeReplication(jobScript), "Replication-" + afGuid).start();
		return monitor.getId();
	}

	/**
	 * Mails the alert to the alert address of the node's replication job script, if it has one.
	 */
	public void sendAlertMail(String afGuid, long jobID, AlertType type, String msg) {
		ReplicationJobScript jobScript = getReplicationJobScript(afGuid);
		if (jobScript != null && !StringUtil.isEmptyOrNull(jobScript.getAlertEmail())) {
			EmailSender.sendEmail(jobScript.getAlertEmail(), type + ": " + jobScript.getNodeName() + ", job " + jobID, msg);
		}
	}

	/**
	 * Whether the node's next replication merges all its new sessions into one conversion: its
	 * folder holds the marker ForceMergeAllSessions.
	 */
	public boolean isNextReplicationForcedToMergeAllSessions(String afGuid) {
		return new File(getHAFolder(afGuid), "ForceMergeAllSessions").exists();
	}

	/**
	 * Whether an incremental backup of the node completed its chain of sessions, so its replication
	 * merges them: the node's folder holds the marker IncrementalBackupComplete.
	 */
	public boolean isIncrmentalBackupComplete(ReplicationJobScript jobScript) {
		return new File(getHAFolder(jobScript.getAFGuid()), "IncrementalBackupComplete").exists();
	}

	/**
	 * Locks the sessions startNum to endNum of the backup destination sessionRoot while they are
	 * converted; the lock's handle, 0 when it is not taken.
	 */
	public long HALockD2DSessions(String sessionRoot, int startNum, int endNum, boolean isForRemoteVCM,
			List<Integer> resultCodes) {
		long handle = getNativeFacade().lockD2DSessions(sessionRoot, startNum, endNum, isForRemoteVCM, resultCodes);
		logger.info("Sessions " + startNum + " to " + endNum + " of " + sessionRoot + " locked with " + handle);
		return handle;
	}

	public void HAUnlockD2DSessions(long handle) {
		if (handle != 0) {
			getNativeFacade().unlockD2DSessions(handle);
		}
	}

	/**
	 * The node's failover job script, or null when it has none.
	 */
	public FailoverJobScript getFailoverJobScript(String afGuid) {
		File file = new File(getHAFolder(afGuid), FAILOVER_JOB_SCRIPT);
		return file.isFile() ? JAXB.unmarshal(file, FailoverJobScript.class) : null;
	}

	/**
	 * Fails the node over to an Azure VM of its failover job script, built from the session
	 * sessionGuid (the last converted one when null or automatic): 1 when the cloud cannot be
	 * reached, else 0 (the activity log and the alert mail tell the outcome).
	 */
	public int startFailover(String afGuid, String sessionGuid, boolean isAutoFailover) throws Exception {
		FailoverJobScript jobScript = afGuid == null ? null : getFailoverJobScript(afGuid);
		if (jobScript == null || !afGuid.equals(jobScript.getAFGuid()) || jobScript.getFailoverMechanism().isEmpty()
				|| !(jobScript.getFailoverMechanism().get(0) instanceof MSAzure)) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		return new AzureFailoverCommand().executeFailover(String.valueOf(getNativeFacade().newJobID()), jobScript,
				sessionGuid, isAutoFailover);
	}

	public boolean isHypervisorCloud(VirtualizationType type) {
		return type == VirtualizationType.AmazonEC2 || type == VirtualizationType.MSAzure;
	}

	/**
	 * The record of the VM made in the cloud for the node, the object afGuid under prefix of the
	 * cloud storage; null when there is none.
	 */
	public ProductionServerRoot ifVmOwnedByAgent(ICloudStorage storage, String afGuid, String prefix) throws Exception {
		try (InputStream in = VCMCloudManager.getFileFromStorage(storage, prefix, afGuid, null)) {
			return JAXB.unmarshal(in, ProductionServerRoot.class);
		} catch (CloudComputeException e) {
			if ("NoSuchKey".equals(e.getErrorCode())) {
				return null;
			}
			throw e;
		}
	}

	/**
	 * Records the node in the replica repository (Configuration/repository.xml).
	 */
	public void updateLocalRepository(ProductionServerRoot root) {
		RepositoryUtil.getInstance(CommonUtil.D2DInstallPath + "Configuration" + File.separator + "repository.xml")
				.saveProductionServerRoot(root);
	}

	private static File getHAFolder(String afGuid) {
		return new File(CommonUtil.D2DInstallPath + "Configuration" + File.separator + "HA", String.valueOf(afGuid));
	}
}
