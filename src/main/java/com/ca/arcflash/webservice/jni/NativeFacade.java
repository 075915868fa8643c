package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.service.jni.model.JRestorePoint;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.webservice.data.LicInfo;
import com.ca.arcflash.webservice.data.activitylog.ActivityLog;
import com.ca.arcflash.webservice.data.merge.MergeStatus;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The calls into the native backup engine. Calls returning long give 0 on success and an error
 * code otherwise.
 */
public interface NativeFacade {

	/**
	 * Mounts the volume params.getVolGUID() of the session params.getSubPath() under
	 * params.getDest() onto the empty folder params.getMountPath().
	 */
	long mountRecoveryPointItem(JMountRecoveryPointParams params, boolean writable);

	/**
	 * The volume of the session mounted onto mountPath, or null when nothing of it is mounted
	 * there.
	 */
	MountedRecoveryPointItem getMountedRecoveryPointItem(String dest, String domain, String user, String pwd,
			String subPath, String mountPath);

	long disMountRecoveryPointItem(String mountPath, long diskSignature);

	/**
	 * The sessions of nodeUUID under dest taken between begin and end; a backupType or
	 * backupStatus below 0 takes every type or status.
	 */
	JBackupInfo[] getRecentBackupsByServerTime(String dest, String domain, String user, String pwd, int backupType,
			int backupStatus, Date begin, Date end, String nodeUUID);

	JBackupInfoSummary GetBackupInfoSummary(String dest, String domain, String user, String pwd, boolean detail,
			String nodeUUID);

	LicInfo getLicInfo();

	/**
	 * When the node's merge job runs next, "showManualMerge" when it only runs by hand, or null when
	 * it has no merge schedule.
	 */
	String getMergeScheduleTime(String nodeUUID);

	/**
	 * The root site of the SharePoint farm of url, opened with the user's credentials; the farm's
	 * browsing is then cached until cleanSharePointCache.
	 */
	JSharePointItem getSharePointRootSite(String url, String user, String pwd) throws ServiceException;

	/**
	 * The children of parent; for a null parent, the root sites opened so far.
	 */
	List<JSharePointItem> getSharePointChildren(JSharePointItem parent) throws ServiceException;

	void cleanSharePointCache(String url);

	/**
	 * 0 when the user and password log on to the farm of url, an error code otherwise.
	 */
	long verifySharePointUserPassword(String url, String user, String pwd);

	/**
	 * The SharePoint items a backup session recorded under parent; for a null parent, its root
	 * sites. Never null.
	 */
	List<JSharePointItem> getSharePointChildrenFromSession(String sessionRootPath, String user, String pwd,
			long sessionNum, String sessionPass, JSharePointItem parent) throws ServiceException;

	String encryptString(String text);

	String decryptString(String text);

	// Copy of recovery points (CRP). A scheduled copy of a node is counted per node and type (3 is a
	// SharePoint node); the recovery point copied is session job.getSessionNumber() of
	// job.getSessionPath().

	/**
	 * Turns the scheduled copy of the node on or off.
	 */
	long enabledScheduledExportExtend(boolean enable, String nodeUUID, int type);

	/**
	 * Counts one more succeeded backup of the node.
	 */
	long addSucceedBackupNumExtend(String nodeUUID, int type);

	/**
	 * Whether the node's scheduled copy is on and has interval succeeded backups counted since the
	 * last true answer; a true answer starts the count again.
	 */
	boolean checkScheduledExportIntervalExtend(int interval, String nodeUUID, int type);

	/**
	 * Throws when the user cannot write to the destination folder dest.
	 */
	void validateDestUser(String dest, String domain, String user, String pwd) throws ServiceException;

	/**
	 * Makes the destination folder dest ready to take copies.
	 */
	void initCopyDestination(String dest, String domain, String user, String pwd) throws ServiceException;

	/**
	 * Sets job.sessionNumber to the newest session of the node job.getVmInstanceUUID() under
	 * job.getSessionPath(), and job.submitCopy to whether it is not yet copied to
	 * job.getDestinationPath().
	 */
	long CanCopyJobBeSubmitted(CopyJob job);

	/**
	 * Connects to the folder path with the user's credentials.
	 */
	long NetConn(String user, String pwd, String path);

	long disconnectRemotePath(String path, String domain, String user, String pwd, boolean force);

	/**
	 * The password of the session, null for a session that is not encrypted.
	 */
	String getSessPwdFromKeyMgmtBySessNum(long sessionNumber, String sessionPath);

	/**
	 * The key that checks the encryption password of the data store shared at sharedPath.
	 */
	String getRPSDataStoreHashKey(String sharedPath, String user, String pwd, int flag, String encryptionPassword);

	/**
	 * Copies the job's recovery point to its destination and gives the final monitor of the job
	 * (status 10 finished, 3 failed). The session stays locked while it is copied, and after it for
	 * an ad hoc job, until removeAdhocLock.
	 */
	JJobMonitor copyRecoveryPoint(CopyJob job);

	void removeAdhocLock(CopyJob job);

	/**
	 * Removes every copy lock on the sessions of job.getSessionPath().
	 */
	void deleteCRPLocks(CopyJob job);

	/**
	 * A new job id.
	 */
	long newJobID();

	/**
	 * Starts the job of the script; 0 when it started. getJobMonitor follows it.
	 */
	long backup(JJobScript jobScript);

	/**
	 * The monitor of a job the engine runs or ran, or null when it knows no such job.
	 */
	JJobMonitor getJobMonitor(long jobID);

	void addJobHistory(JJobHistory history);

	/**
	 * Starts the restore of the items jobScript.getPRestoreItemList() (SharePoint item URLs) of
	 * session jobScript.getUlSessionNumber() of the backup destination jobScript.getPwszDestination(),
	 * with the options jobScript.getPRestoreOptionSP(); 0 when it started. getJobMonitor follows it.
	 */
	long restore(JJobScript jobScript);

	// Throttling and the makeup of missed backups.

	/**
	 * Sets the throughput limit (KB per minute, 0 for none) of a running job; 0 when it was set.
	 */
	long updateThrottling(long jobID, long throttling);

	/**
	 * The backups of dest taken between start and end.
	 */
	JRestorePoint[] getRestorePoints(String dest, String domain, String user, String pwd, Date start, Date end,
			boolean detail);

	/**
	 * Adds an entry to the node's activity log: the message and its arguments.
	 */
	void addVMLogActivity(long subser, long resid, MessageIDEnum msgID, String[] args, String nodeUUID);

	// Virtual standby: sessions of a backup destination converted to a cloud standby.

	/**
	 * Adds an entry of the job (level 0 information, 1 warning, 2 error) to the node's activity log.
	 */
	void addLogActivityWithJobID(long level, long jobID, long resourceID, MessageIDEnum msgID, String[] args,
			String nodeUUID);

	String EncryptDNSPassword(String text);

	String DecryptDNSPassword(String text);

	/**
	 * The GUID of session sessionNumber of the backup destination dest, null when there is no such
	 * session.
	 */
	String getSessionGuid(String dest, long sessionNumber);

	/**
	 * Runs the upload to Azure that the script scriptPath (an AzureJobParameter) describes, for the
	 * node's replication job; 0 when it is done.
	 */
	long startVsbToAzure(String nodeUUID, int jobType, long jobID, String jobUUID, String scriptPath,
			boolean convertSession);

	/**
	 * Locks the sessions start to end of the backup destination sessionRoot against merges and
	 * deletion; returns the lock's handle, 0 when it is not taken, and adds the result code to
	 * resultCodes.
	 */
	long lockD2DSessions(String sessionRoot, long start, long end, boolean forRemoteVCM, List<Integer> resultCodes);

	void unlockD2DSessions(long handle);

	// Hyper-V servers, opened with a handle, and the activity log of jobs of no node.

	long OpenHypervHandle(String server, String user, String pwd) throws ServiceException;

	/**
	 * The server's VMs: name by VM GUID.
	 */
	Map<String, String> GetHyperVVmList(long handle) throws ServiceException;

	String GetHyperVVmNotes(long handle, String vmGuid) throws ServiceException;

	void CloseHypervHandle(long handle) throws ServiceException;

	/**
	 * Adds an entry (level 0 information, 1 warning, 2 error) to the activity log: the message and
	 * its arguments.
	 */
	void addLogActivity(long level, long resourceID, MessageIDEnum msgID, String msg, String arg2, String arg3,
			String arg4, String arg5);

	// The activity log, catalogs and merge jobs.

	/**
	 * The entries of the activity log, newest first; only those of the job jobID when it is above 0.
	 */
	List<ActivityLog> getActivityLogs(long jobID);

	/**
	 * The status of the catalog of session sessionNumber of dest, 0 when it has none.
	 */
	int getCatalogStatus(String dest, long sessionNumber);

	/**
	 * The state of the node's merge job, or null when the engine knows none.
	 */
	MergeStatus getMergeStatus(String nodeUUID);
}
