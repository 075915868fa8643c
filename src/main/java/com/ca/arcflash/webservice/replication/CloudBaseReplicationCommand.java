package com.ca.arcflash.webservice.replication;

import com.arcserve.cloud.ICloudStorage;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.ha.model.ReplicaRoot;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Base of the commands that replicate a node's backup sessions to a cloud standby. It runs the job
 * (executeReplication) and gives the subclasses the sessions of the backup destination, their
 * numbers, the connection to the destination, the job monitor's cancel, snapshot count and
 * throughput, the activity log and the smart copy flag; each cloud converts the sessions itself
 * (doReplication).
 */
public abstract class CloudBaseReplicationCommand implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(CloudBaseReplicationCommand.class);
	protected static final long RESOURCE_ID = 1075445765L;
	private static final int BACKUP_FINISHED = 10;
	protected static final int SESSIONS_MERGING = -268435455;
	private static final Map<Long, BaseReplicationJobContext> jobContexts = new ConcurrentHashMap<Long, BaseReplicationJobContext>();
	private int maxSnapshotCount;
	private boolean smartCopy;
	private transient ReplicationJobScript jobScript;

	abstract void updateReplicationAndFailoverScript(String afGuid, String vmname, String vmid);

	abstract VCMCloudManager.CloudInfo getCloudInfo(String planID, ReplicationDestination rDest);

	protected abstract VirtualMachineInfo loadVMFromRepository(ReplicationJobScript jobScript, ICloudStorage cloudStorage,
			boolean fromLocal) throws Exception;

	protected abstract ReplicaRoot loadProductionServerRootFromRepository(ReplicationJobScript jobScript) throws Exception;

	/**
	 * Whether the job merges all its sessions into one conversion (smart copy).
	 */
	protected abstract boolean isForceMergeAllSessions(ReplicationJobScript jobScript);

	public abstract String[] getGuidsOfReplicatedSessions(ReplicationJobScript jobScript) throws Exception;

	/**
	 * Converts the node's sessions not yet converted to the destination; 0 done, 1 failed, 2
	 * cancelled, -1 no session, 6 sessions merging.
	 */
	protected abstract int doReplication(ReplicationJobScript jobScript, ReplicationDestination replicationDestination,
			BackupDestinationInfo backupDestinationInfo);

	/**
	 * The next sessions to convert, oldest first; none when all are converted.
	 */
	public abstract SessionInfo[] getNextReplicatedSessions(ReplicationJobScript jobScript, String lastSessionName,
			BaseReplicationJobContext jobContext, BackupDestinationInfo backupDestinationInfo) throws Exception;

	/**
	 * Records in the replica repository that the node's sessions up to latestSessGuid are converted.
	 */
	abstract boolean saveVMUUIDToRepository(VirtualMachineInfo vmInfo, String afguid, ReplicationJobScript jobScript,
			String latestSessGuid) throws Exception;

	/**
	 * Runs the job its node's monitor was started for (HAService.startReplication) to the job
	 * script's first destination; at the end the monitor holds doReplication's result and stops
	 * running.
	 */
	public int executeReplication(ReplicationJobScript jobScript) {
		RepJobMonitor monitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());
		long jobID = monitor.getId();
		this.jobScript = jobScript;
		jobContexts.put(jobID, new BaseReplicationJobContext());
		int ret = 1;
		try {
			jobScript.setReplicateTime(System.currentTimeMillis());
			setSmartCopyFlag(isForceMergeAllSessions(jobScript));
			BackupDestinationInfo backupDestinationInfo = getBackupDestinationInfo(jobScript, true, jobID);
			ret = doReplication(jobScript, jobScript.getReplicationDestination().get(0), backupDestinationInfo);
		} catch (Exception e) {
			log.error("The replication job " + jobID + " of " + jobScript.getAFGuid() + " failed", e);
		} finally {
			jobContexts.remove(jobID);
			synchronized (monitor) {
				monitor.setRepResult(ret);
				monitor.setRunning(false);
				monitor.notifyAll();
			}
		}
		log.info("The replication job " + jobID + " of " + jobScript.getAFGuid() + " ended with " + ret);
		return ret;
	}

	/**
	 * The backup destination of the job script, connected to when connect is set.
	 */
	public BackupDestinationInfo getBackupDestinationInfo(ReplicationJobScript jobScript, boolean connect, long jobID)
			throws ServiceException {
		if (StringUtil.isEmptyOrNull(jobScript.getBackupDestination())) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		BackupDestinationInfo info = new BackupDestinationInfo();
		info.setBackupDestination(jobScript.getBackupDestination().replaceFirst("[\\\\/]+$", ""));
		info.setNetConnUserName(jobScript.getBackupDestUserName());
		info.setNetConnPwd(jobScript.getBackupDestPassword());
		if (connect) {
			connectToRemote(info, jobScript.getAFGuid(), jobID);
		}
		return info;
	}

	/**
	 * The node's finished sessions of the destination, oldest first. A session that records no disk
	 * layout is not a backup of the whole machine and cannot be converted.
	 */
	public SessionInfo[] getSessionsFromBackupDestnation(String afGuid, BackupDestinationInfo info)
			throws ServiceException, NotFullMachineBackupSessionException {
		if (info == null) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		NativeFacade nativeFacade = BackupService.getInstance().getNativeFacade();
		String dest = info.getBackupDestination();
		List<SessionInfo> sessions = new ArrayList<SessionInfo>();
		for (JBackupInfo backup : nativeFacade.getRecentBackupsByServerTime(dest, null, info.getNetConnUserName(),
				info.getNetConnPwd(), -1, BACKUP_FINISHED, null, null, afGuid)) {
			SessionInfo session = new SessionInfo();
			session.sessionName = String.format("S%010d", backup.getSessionNumber());
			session.sessionFolder = dest + File.separator + "VStore" + File.separator + session.sessionName;
			if (!new File(session.sessionFolder, HACommon.ADR_CONFIGURE).isFile()) {
				throw new NotFullMachineBackupSessionException(session.sessionName);
			}
			session.sessionGuid = nativeFacade.getSessionGuid(dest, backup.getSessionNumber());
			session.backupTime = backup.getTime().getTime();
			session.full = backup.getBackupType() == 0;
			File[] files = new File(session.sessionFolder).listFiles(File::isFile);
			for (File file : files == null ? new File[0] : files) {
				session.sessionDataSize += file.length();
			}
			sessions.add(session);
		}
		sessions.sort(Comparator.comparing(SessionInfo::getSessionName));
		return sessions.toArray(new SessionInfo[0]);
	}

	/**
	 * The sessions of a manual conversion: those the user chose, or all when selectedOnly is not set.
	 */
	public SessionInfo[] getSessionsForManualConversion(String afGuid, boolean selectedOnly,
			BaseReplicationJobContext jobContext, BackupDestinationInfo info)
			throws ServiceException, NotFullMachineBackupSessionException {
		List<String> names = jobContext.getManualConversionUtility().getSessionNames();
		List<SessionInfo> sessions = new ArrayList<SessionInfo>();
		for (SessionInfo session : getSessionsFromBackupDestnation(afGuid, info)) {
			if (!selectedOnly || names.contains(session.getSessionName())) {
				sessions.add(session);
			}
		}
		return sessions.toArray(new SessionInfo[0]);
	}

	public void setMaxSnapshotCount(int maxSnapshotCount) {
		this.maxSnapshotCount = maxSnapshotCount;
	}

	public void setJobMonitorSnapshotCount(String afGuid) {
		RepJobMonitor monitor = CommonService.getInstance().getRepJobMonitorInternal(afGuid);
		synchronized (monitor) {
			monitor.setMaxSnapshotCount(maxSnapshotCount);
		}
	}

	public boolean isVirtualStandbyCancelled(RepJobMonitor monitor) {
		return monitor.isCancelled();
	}

	/**
	 * Whether the job's destination can take the node's sessions: an Azure destination needs its
	 * storage account and container.
	 */
	public boolean validatePlatformDestination(String afGuid, long jobID, ReplicationJobScript jobScript,
			VirtualMachineInfo vmInfo) {
		ReplicationDestination dest = jobScript.getReplicationDestination().get(0);
		if (dest instanceof MSAzureReplicationDestination
				&& !StringUtil.isEmptyOrNull(((MSAzureReplicationDestination) dest).getStorageAccount())
				&& !StringUtil.isEmptyOrNull(((MSAzureReplicationDestination) dest).getContainer())) {
			return true;
		}
		HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_UninitResKey,
				new String[] {ReplicationMessage.getResource("REPLICATION_INVALID_DESTINATION"), "", "", "", ""}, afGuid);
		return false;
	}

	public BaseReplicationJobContext getJobContext(long jobID) {
		return jobContexts.get(jobID);
	}

	public void addActivityLog(String afGuid, long level, MessageIDEnum msgID, String resourceKey) {
		HACommon.addActivityLogByAFGuid(level, CommonService.getInstance().getRepJobMonitorInternal(afGuid).getId(),
				RESOURCE_ID, msgID, new String[] {ReplicationMessage.getResource(resourceKey), "", "", "", ""}, afGuid);
	}

	public boolean isVSBWithoutHASupport() {
		return jobScript != null && ManualConversionUtility.isVSBWithoutHASupport(jobScript);
	}

	/**
	 * Whether the engine is merging some of the sessions: it says so when they are locked.
	 */
	public boolean checkIfSessionMerging(ReplicationJobScript jobScript, SessionInfo[] sessions, long jobID) {
		List<Integer> resultCodes = new ArrayList<Integer>();
		String root = new File(sessions[0].getSessionFolder()).getParentFile().getParent();
		long handle = HAService.getInstance().HALockD2DSessions(root,
				convertSessionNameToSessionNumber(sessions[0].getSessionName()),
				convertSessionNameToSessionNumber(sessions[sessions.length - 1].getSessionName()), true, resultCodes);
		HAService.getInstance().HAUnlockD2DSessions(handle);
		return !resultCodes.isEmpty() && resultCodes.get(0) == SESSIONS_MERGING;
	}

	/**
	 * Bytes per second transferred since the conversion of the monitor's session started.
	 */
	public void calculateThroughput(RepJobMonitor monitor, String afGuid) {
		synchronized (monitor) {
			long nanos = System.nanoTime() - monitor.getRepStartNanoTime();
			monitor.setThroughput(monitor.getRepStartNanoTime() == 0 || nanos <= 0 ? 0
					: monitor.getTransferredSize() * 1000000000L / nanos);
		}
	}

	public boolean getSmartCopyFlag() {
		return smartCopy;
	}

	public void setSmartCopyFlag(boolean smartCopy) {
		this.smartCopy = smartCopy;
	}

	/**
	 * The number of a session name: S0000000005 gives 5.
	 */
	public int convertSessionNameToSessionNumber(String sessionName) {
		return Integer.parseInt(sessionName.substring(1));
	}

	public void connectToRemote(BackupDestinationInfo info, String afGuid, long jobID) throws ServiceException {
		if (BackupService.getInstance().getNativeFacade().NetConn(info.getNetConnUserName(), info.getNetConnPwd(),
				info.getBackupDestination()) != 0) {
			log.error("Cannot connect to the backup destination " + info.getBackupDestination() + " of " + afGuid);
			throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidSessionPath);
		}
	}

	public void closeRemoteConnect(BackupDestinationInfo info) {
		BackupService.getInstance().getNativeFacade().disconnectRemotePath(info.getBackupDestination(), null,
				info.getNetConnUserName(), info.getNetConnPwd(), false);
	}

	/**
	 * The host name of the job's node.
	 */
	public String getHostNameByUUId(String afGuid) {
		return jobScript != null && afGuid.equals(jobScript.getAFGuid()) ? jobScript.getNodeName() : null;
	}
}
