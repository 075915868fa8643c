/*
 * Replicates a node's backup sessions to Microsoft Azure as bootable disks and keeps a bounded set
 * of blob snapshots per node. doReplication opens the cloud connection and builds the snapshot
 * manager in the two shared fields. It then loops: getNextReplicatedSessions picks the sessions
 * newer than the last converted one, and replicateSessions handles each batch. A batch is locked,
 * its disks are uploaded through a native call driven by an XML parameter file, and a snapshot is
 * taken. An instant VHD job then produces a bootable disk, which is uploaded and snapshotted
 * before old snapshots are trimmed and the latest session GUID is saved to repository.xml.
 * Cancellation is checked on the shared job monitor between steps; results use 0 for success, 1
 * for failure and 2 for cancelled.
 */
package com.ca.arcflash.webservice.replication;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.AzureReplicaRoot;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.ReplicaRoot;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.model.manager.CloudAzureSnapshotManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.instantvm.InstantVHDInfo;
import com.ca.arcflash.instantvm.InstantVHDResult;
import com.ca.arcflash.instantvm.InstantVMConfig;
import com.ca.arcflash.instantvm.InstantVMNode;
import com.ca.arcflash.instantvm.TestMethod;
import com.ca.arcflash.instantvm.VMInfo;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.replication.AzureJobParameter;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.InstantVMService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * Azure-specific replication command. Several base-class hooks are overridden to do nothing or
 * return null/false. Progress is instead tracked through the snapshot manager's last converted
 * session GUID and the AzureReplicaRoot written by saveVMUUIDToRepository.
 */
public class CloudAzureReplicationCommand extends CloudBaseReplicationCommand
{    
    private static final long serialVersionUID = 594215283216689L;
    
    private static final Logger log = Logger.getLogger(CloudAzureReplicationCommand.class);              	
	
    /**
     * Folder for the upload parameter XML files. It ends with a separator, so a file name can be
     * appended directly.
     */
    public static final String AZURE_PARAMETER_PATH = CommonUtil.D2DInstallPath + "Configuration" + File.separator + "UploadToCloud" + File.separator;     
    /**
     * Placeholders are node name, end session number and job ID, e.g. node "srv1", session 5, job
     * 77 gives "UploadToAzure_srv1_5_77.xml". The bootable-disk upload for a session reuses the
     * same name, after the session's own script has already been deleted.
     */
    public static final String UPLOAD_TO_AZURE_PARAMETER_FILE_NAME = "UploadToAzure_%s_%s_%s.xml";    
    
    /**
     * Folder for XML files written by saveBootUpdateScript; it ends with a separator so the
     * returned path is folder plus file name.
     */
    public static final String BOOT_UPDATE_CONFIG = CommonUtil.D2DInstallPath + "Configuration" + File.separator + "AzureBootUpdate" + File.separator; 
    
    /**
     * Placeholders are node name, session name and job ID.
     */
    public static final String BOOT_UPDATE_FILE_NAME = "BootUpdate_%s_%s_%s.xml";    
    
    /**
     * Fallback folder for instant VHD output when the VSBAzureVHDDIR registry switch is empty or
     * unreadable; unlike the other folder constants it has no trailing separator.
     */
    public static final String INSTANT_VHD_TEMP_PATH = CommonUtil.D2DInstallPath + "Temp";
    
    /**
     * Passed as the wait limit to getInstantVHD when fetching the bootable disks.
     */
    private static final int   WAIT_IVHD_READY_TIMEOUT            =  900000;
    
    /**
     * Display name placed in activity-log messages and alert mails about the cloud connection.
     */
    public static final String AZURE_NAME = "Microsoft Azure";
    
    /**
     * Cloud compute connection shared by all methods. getGuidsOfReplicatedSessions creates it only
     * when it is null, while doReplication replaces it on every run. replicateSessions reads the
     * storage account connection string from it.
     */
    ICloudCompute cloudOBJ = null;
    
    /**
     * Snapshot manager bound to cloudOBJ and the node GUID. getNextReplicatedSessions and
     * replicateSessions dereference it, so doReplication or getGuidsOfReplicatedSessions must have
     * set it first.
     */
    CloudAzureSnapshotManager azureSnapshotMgr = null;
    
    /**
     * Native return value that both the upload step and createBootableDisk translate into result
     * 2, the cancelled code, instead of a failure.
     */
    public static final int AZURE_UPLOAD_CANCELLED = 1778384903;

	/**
	 * Azure replication keeps no replication or failover script to update here, so this hook does
	 * nothing.
	 */
	@Override
	void updateReplicationAndFailoverScript(String afGuid, String vmname,
			String vmid) {
	}

	@Override
	VCMCloudManager.CloudInfo getCloudInfo(String planID,
			com.ca.arcflash.jobscript.replication.ReplicationDestination rDest) {
		// No cloud info is supplied for Azure; replicateSessions is called with a null CloudInfo.
		return null;
	}

	@Override
	protected VirtualMachineInfo loadVMFromRepository(
			ReplicationJobScript jobScript,
			ICloudStorage cloudStorage,
			boolean fromLocal) throws Exception {
		// The VM is not loaded from the repository for Azure; the base class gets null.
		return null;
	}

	@Override
	protected ReplicaRoot loadProductionServerRootFromRepository(
			ReplicationJobScript jobScript) throws Exception {
		// No replica root is read back here; saveVMUUIDToRepository writes an AzureReplicaRoot
		// instead.
		return null;
	}

	@Override
	protected boolean isForceMergeAllSessions(ReplicationJobScript jobScript) {
		// Merging of all sessions is decided per destination in replicateSessions, via
		// isForceMergeAllSessions on the destination, not through this hook.
		return false;
	}
	
	@Override
	public String[] getGuidsOfReplicatedSessions(ReplicationJobScript  jobScript) throws Exception
	{
		// Refreshes the snapshot cap for the node before sessions are enumerated.
		setMaxSnapshotCount(HACommon.getMaxSnapshotCountForCloud(jobScript.getAFGuid()));
        
		// Connection and snapshot manager are created lazily, so this method can run before
		// doReplication. If the connection fails, the manager is still built around whatever
		// cloudOBJ holds, which may be null.
		if(cloudOBJ == null)
		{
			try 
			{
				cloudOBJ = VCMCloudManager.getCloudManger(jobScript);
			} catch (Exception e)
			{
				log.error("Failed to get cloud connection.", e);
			}
		}
		
        if(azureSnapshotMgr == null)
        {
        	azureSnapshotMgr = new CloudAzureSnapshotManager(cloudOBJ, jobScript.getAFGuid());
        }
        
        // Only the first replication destination of the job script is used.
        MSAzureReplicationDestination dest = (MSAzureReplicationDestination) jobScript.getReplicationDestination().get(0);
        String lastGuid = azureSnapshotMgr.getLastConvertedSessionGuid(dest);
        
        // Empty default: if the session lookup fails, an empty GUID array is returned.
        SessionInfo[] backupSessions = new SessionInfo[0];
        
        BackupDestinationInfo backupDestinationInfo = null;
        
        try 
        {
    		// A failure here is only logged, and the null destination info is still passed to the
    		// session lookup below.
    		backupDestinationInfo = getBackupDestinationInfo(jobScript, true, -1L);        	
        }
        catch (Exception e)
        {
            log.error((new StringBuilder()).append("Error getting backup configuration.").append(e.getMessage()).toString(), e); 
        }
        
        try
        {	        
	        backupSessions = getSessionsFromBackupDestnation(jobScript.getAFGuid(), backupDestinationInfo);
        }
        catch (ServiceException e) 
        {
        	log.error(e.getMessage(), e);
        }
        
    	List<String> guids = new ArrayList<String>();
    	
    	// Collects GUIDs in array order and stops after the one equal to lastGuid, giving the
    	// prefix ending at the last converted session. E.g. sessions S1,S2,S3 with lastGuid of S2
    	// give [S1,S2]. If lastGuid is absent, every GUID is returned. The match is case-sensitive
    	// here, while getNextReplicatedSessions ignores case.
    	for(SessionInfo s: backupSessions)
    	{
    		guids.add(s.sessionGuid);
    		if(s.sessionGuid.equals(lastGuid))
    		{
    			break;
    		}
    	}
        return guids.toArray(new String[0]);
	}
	
    @Override
    protected int doReplication(ReplicationJobScript jobScript, com.ca.arcflash.jobscript.replication.ReplicationDestination replicationDestinaiton, BackupDestinationInfo backupDestinationInfo)
    {
        // Returns 0 when all batches are done, 1 on failure, 2 when cancelled, -1 when the first
        // pass finds nothing to replicate, and 6 when sessions are being merged. Throughput is
        // computed in the finally block for every exit inside the try, but not for the empty-GUID
        // exit just below.
        setMaxSnapshotCount(HACommon.getMaxSnapshotCountForCloud(jobScript.getAFGuid()));
        
        if(StringUtil.isEmptyOrNull(jobScript.getAFGuid()))
        {
            log.error("afGUid is null");
            return 1;
        }

        // The job monitor is shared with other threads, so every cancellation check and phase
        // change below runs inside synchronized(jobMonitor).
        RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());
        long jobID = jobMonitor.getId();
        
        try 
        {                       
        	setJobMonitorSnapshotCount(jobScript.getAFGuid());
            
            String msg = "";    
            synchronized(jobMonitor)
            {
            	if(isVirtualStandbyCancelled(jobMonitor))
                {
                	return 2;
                }
                jobMonitor.setRepPhase(11);
            }
            
            try 
			{
            	// The connection is re-acquired on every run. If the call throws, cloudOBJ keeps
            	// the value it held before, so the null check below fails only when no connection
            	// is stored.
            	cloudOBJ = VCMCloudManager.getCloudManger(jobScript);
			} catch (Exception e)
			{
				log.error("Failed to get cloud connection.", e);
			}
            
            if(cloudOBJ == null)
            {
            	// A missing connection is reported three ways: as an error-level activity log, as
            	// a host-not-reachable alert mail, and as return code 1.
            	msg = ReplicationMessage.getResource("REPLICATION_FAIL_GET_CLOUD_CONN", AZURE_NAME);
            	HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_fail_get_cloud_conn, new String[] {msg, "", "", "", ""}, jobScript.getAFGuid());
            	HAService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.VMHostNotReachable, AZURE_NAME);
            	return 1;
            }
            
            // Builds a fresh snapshot manager on the connection just obtained, so later snapshot
            // calls use this run's connection.
            azureSnapshotMgr = new CloudAzureSnapshotManager(cloudOBJ, jobScript.getAFGuid());
            
            if(!validatePlatformDestination(jobScript.getAFGuid(), jobID, jobScript, null))
            {
            	return 1;
            }

            SessionInfo[] sessions =  null;
            
            // replicateTime counts loop passes. On the first pass lastSessionName is null and
            // sessions has not been fetched yet.
            int replicateTime = 0;
            String lastSessionName = null;
            
        	BaseReplicationJobContext jobContext = getJobContext(jobID);
        	// Only the first batch may use smart copy; replicateSessions receives this flag, and
        	// it is cleared after a batch succeeds.
        	boolean isFirst = true;
			while(true)
			{
				synchronized(jobMonitor)
				{
					if(isVirtualStandbyCancelled(jobMonitor))
					{
						return 2;
					}
				}
				replicateTime++;
				if(replicateTime>1)
				{
					// From the second pass on, the previous batch's last session name is passed
					// along. The override in this class computes the next batch from the snapshot
					// manager's last converted GUID, which the previous batch's successful
					// snapshots have advanced.
					lastSessionName = sessions[sessions.length-1].getSessionName();
					sessions = null;
				}				
            	try {
					sessions = getNextReplicatedSessions(jobScript, lastSessionName, jobContext, backupDestinationInfo);
					// An empty result on the first pass means nothing needs converting (logged,
					// -1). On a later pass it means every pending batch is done (0).
					if(sessions==null || sessions.length==0)
					{
						if(replicateTime==1)
						{
							addActivityLog(jobScript.getAFGuid(), 0L, MessageIDEnum.MsgID_replication_no_backup_session, "REPLICATION_NO_BACKUP_SESSION");
							return -1;
						}
						return 0;
					}
				} catch (Exception e) {
					// A NotFullMachineBackupSessionException is logged at level 2 under
					// replication error code 16387; other errors are logged at level 1. On the
					// first pass the failure also raises a conversion-failed alert and returns 1.
					// Later passes return 0 because earlier batches already succeeded.
					log.error("Unable to get next sessions.",e);	
					long logLevel = 1L;
					MessageIDEnum msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
					if(e instanceof NotFullMachineBackupSessionException){
						logLevel = 2L;
						msg = ReplicationMessage.getResource("AFRES_AFREPC_16387"); 
						msgIDEnum = MessageIDEnum.getEnumByReplcationErrCode(String.valueOf(16387L));
					}else{
						msg = ReplicationMessage.getResource("REPLICATION_GET_NEXT_SESSION");				
						msgIDEnum = MessageIDEnum.MsgID_replication_get_next_session;
					}
					HACommon.addActivityLogByAFGuid(logLevel, jobID, RESOURCE_ID, msgIDEnum, new String[] {msg, "", "", "", ""}, jobScript.getAFGuid());
					if(replicateTime>1){
						return 0;
					}else{
						msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",e.getMessage());
						HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_ret_msg, new String[] {msg, "", "", "", ""}, jobScript.getAFGuid());
						HAService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
		            	return 1;
					}
				} 
            	            		    				
				// The merge check only applies to virtual standby without HA support when the
				// backup does not go to an RPS; merging sessions end the job with 6.
				if(isVSBWithoutHASupport() && !jobScript.getBackupToRPS() && checkIfSessionMerging(jobScript,sessions, jobID))
				{
					return 6;
				}
            	
            	try 
            	{
            		String mess = "";
                    MessageIDEnum msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
                    // One session is logged by name; a batch is logged as a range from its first
                    // to its last session.
                    if (sessions.length == 1)
                    {                		
	    				mess = ReplicationMessage.getResource("REPLICATION_SESSION", sessions[0].getSessionName());	  
	    				msgIDEnum = MessageIDEnum.MsgID_replication_session;
                    }
                    else
                    {                    	
                		mess = ReplicationMessage.getResource("REPLICATION_SESSIONS", sessions[0].getSessionName(), sessions[sessions.length-1].getSessionName());	
                		msgIDEnum = MessageIDEnum.MsgID_replication_sessions;
                    }
                    
                    HACommon.addActivityLogByAFGuid(0L, jobID, RESOURCE_ID, msgIDEnum, new String[]{mess, "", "", "", ""}, jobScript.getAFGuid());
                    
                    // CloudInfo and VM info are not used on the Azure path, so null is passed for
                    // both.
                    int ret = replicateSessions(sessions, jobScript, null, jobID, backupDestinationInfo, null, isFirst);
	                if(ret!=0)
	                {
	                	// Cancellation (2) is returned without an alert. Any other nonzero code is
	                	// logged, mailed as a conversion failure and returned unchanged.
	                	if(ret==2)
	                	{
	                		return ret;
	                	} 
	                	else
	                	{
	                		log.error("replicateSessions return error! return code: " + ret);
			            	msg = ReplicationMessage.getResource("REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED", jobScript.getNodeName());
			            	HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_conver_cloud_fail_unexpected, new String[]{msg, "", "", "", ""}, jobScript.getAFGuid());
			            	HAService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
			            	return ret;
	                	}
	                }
	                isFirst = false;
	            } 
            	catch (Exception e) 
            	{
            		log.error("Catch replicateSessions error!", e);
            		msg = ReplicationMessage.getResource("REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED", jobScript.getNodeName());
	            	HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_conver_cloud_fail_unexpected, new String[]{msg, "", "", "", ""}, jobScript.getAFGuid());
	            	HAService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
	            	return 1;
                }
            } 
        }
        catch (Throwable e)
        {
        	// Any Throwable escaping the loop, including errors, ends the job with 1.
        	log.error(e);
        	return 1;
        }
        finally 
        {
        	// Runs on every exit from the try, including the cancel and success returns inside the
        	// loop.
        	calculateThroughput(jobMonitor, jobScript.getAFGuid());
        }            
    }

    @Override
    public  SessionInfo[] getNextReplicatedSessions(ReplicationJobScript jobScript, String lastSessionName, BaseReplicationJobContext jobContext,  BackupDestinationInfo backupDestinationInfo) throws Exception
    {    		
    	// Returns the oldest-first list of sessions to convert next, taken from the newest
    	// sessions back to (not including) the last converted one. The walk also stops at and
    	// keeps the first full session met. E.g. [F1,I2,I3,F4,I5] with lastGuid I2: walking back
    	// adds I5, then F4, which is full, so the result is [F4,I5]. With lastGuid I5 the result
    	// is empty.
    	MSAzureReplicationDestination dest = (MSAzureReplicationDestination) jobScript.getReplicationDestination().get(0);
        String lastGuid = azureSnapshotMgr.getLastConvertedSessionGuid(dest);
        
        SessionInfo[] backupSessions = new SessionInfo[0];
        
        try
        {
        	// With a manual conversion utility present in the job context (virtual standby without
        	// HA support), sessions come from the manual conversion list instead of the backup
        	// destination.
        	if(isVSBWithoutHASupport() && jobContext != null && jobContext.getManualConversionUtility() != null)
        	{
        		backupSessions = getSessionsForManualConversion(jobScript.getAFGuid(), true, jobContext, backupDestinationInfo);
        	}
        	else
        	{
        		backupSessions = getSessionsFromBackupDestnation(jobScript.getAFGuid(), backupDestinationInfo);
        	}		        	
        }
        catch (ServiceException e) 
        {
        	// A ServiceException leaves the empty array, so the caller sees no sessions. Other
        	// exceptions propagate to doReplication's handler.
        	log.error(e.getMessage(), e);
        }
        
        List<SessionInfo> needConvertedSessions = new ArrayList<SessionInfo>();
        for(int i=backupSessions.length-1;i>=0;i--) 
        {
        	// The GUID comparison ignores case; the matching session is excluded because it was
        	// already converted.
        	if(backupSessions[i].sessionGuid.equalsIgnoreCase(lastGuid))
        	{
        		break;
        	}       	        	
        	needConvertedSessions.add(backupSessions[i]);
        	log.info(String.format("Session %s is added to the list. Node = %s", backupSessions[i].sessionName, jobScript.getNodeName()));
        	if(backupSessions[i].ifFull())
        	{
        		break;
        	}
        }
        // The walk collected newest first; reversing gives the oldest-first order that
        // replicateSessions expects, with sessions[0] as the start and the last element as the
        // end.
        Collections.reverse(needConvertedSessions);
        return needConvertedSessions.toArray(new SessionInfo[0]);
    }   
    
    /*
     * Write jobscript.
     */
    private String saveBootUpdateScript(ReplicationJobScript jobScript, BackupDestinationInfo backupDestinationInfo, SessionInfo sess, long jobID)
    {
    	// Builds a one-node InstantVMConfig carrying the session and its backup-destination
    	// credentials, and writes it as XML under BOOT_UPDATE_CONFIG. Returns the full file path,
    	// or null if writing fails.
    	InstantVMConfig bootUpdateScript = new InstantVMConfig();
    	bootUpdateScript.setCurrentNodeUUID(jobScript.getAgentUUID());
    	bootUpdateScript.setIVMJobUUID(jobScript.getJobUUID());
    	bootUpdateScript.setJobID(jobID);
    	bootUpdateScript.setJobType(40);
    	bootUpdateScript.setNeedInstallNFSFeature(false);
    	bootUpdateScript.setNodeUUID(jobScript.getAgentUUID());
    	bootUpdateScript.setVmConfigPath(BOOT_UPDATE_CONFIG);
    	
    	InstantVMNode node = new InstantVMNode();
    	
    	TestMethod testMethod = new TestMethod();
    	testMethod.setTestMethod(1L); 
    	ArrayList<TestMethod> testMethods = new ArrayList<TestMethod>();
    	testMethods.add(testMethod);
    	
    	node.setArTestMethods(testMethods);
    	
    	com.ca.arcflash.instantvm.SessionInfo sessInfo = new com.ca.arcflash.instantvm.SessionInfo();
    	sessInfo.setBackupDestination(backupDestinationInfo.getBackupDestination());
    	sessInfo.setSessionUUID(sess.getSessionGuid());
    	sessInfo.setSessionNum(sess.getSessionName());
    	// The session password is set from the session's encryption password hash, while the
    	// network credentials come from the backup destination info.
    	sessInfo.setSessionPassword(sess.getEncryptPasswordHash());
    	sessInfo.setUserName(backupDestinationInfo.getNetConnUserName());
    	sessInfo.setPassword(backupDestinationInfo.getNetConnPwd());
    	
    	node.setSessionInfo(sessInfo);
    	
    	ArrayList<InstantVMNode> nodes = new ArrayList<InstantVMNode>();
    	nodes.add(node);
    	bootUpdateScript.setInstantVMNodes(nodes);
    	
    	FileOutputStream fos = null;
		try 
		{
			File bootUpdateLocation = new File(BOOT_UPDATE_CONFIG);
			if (!bootUpdateLocation.exists()) 
			{
				bootUpdateLocation.mkdirs();
			}
			
			// The file name is unique per node, session and job, so runs for different sessions do
			// not overwrite each other.
			String xmlName = String.format(BOOT_UPDATE_FILE_NAME, jobScript.getNodeName(), sess.getSessionName(), jobID);
		
			fos = new FileOutputStream(new File(bootUpdateLocation, xmlName));		
			JAXB.marshal(bootUpdateScript, fos);
			// The close in the finally block covers the path where marshalling throws before this
			// close is reached.
			fos.close();
			log.info("Save to xml file " + xmlName);
			
			return BOOT_UPDATE_CONFIG + xmlName;
			
		} catch(Exception e) 
		{
			log.error("Fail to upload script.", e);
			return null;
		} finally
		{
			if (fos != null) 
				try {
					fos.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
		}
    }
    
    /**
     * Cuts the folder at the last "VStore" and drops the character before it. E.g.
     * "D:\dest\VStore\S5" gives "D:\dest". If "VStore" is absent or sits at index 0, the input is
     * returned unchanged with a warning.
     */
    private String getSessionRootPath(String sessionFolder) {
    	int index = sessionFolder.lastIndexOf("VStore");
    	if (index > 0) {
    		return sessionFolder.substring(0, index - 1);
    	}
    	
    	log.warn("Failed to get session root");
    	return sessionFolder;
    }
    
    private boolean d2dFileExist(SessionInfo session, String d2dFile) {
    	// A null session or an empty file name counts as missing, so the caller skips that disk.
    	if (session == null || StringUtil.isEmptyOrNull(d2dFile)) {
    		return false;
    	}
    	
    	String folder = session.getSessionFolder();
    	// Adds a separator only when the folder lacks one, so "X" and "X\" both give
    	// "X\disk1.D2D".
    	if (folder != null && !folder.endsWith(File.separator)) {
    		folder = folder + File.separator;
    	}
    	
    	String fullPath = folder + d2dFile;
    	
    	try {
    		File f = new File(fullPath);
    		if (f.exists()) {
    			return true;
    		} else {
    			return false;
    		}
    	} catch (SecurityException e) {
    		// When the check itself is not permitted, the disk is treated as present so it is not
    		// silently dropped from the upload.
    		log.warn("Fail to check if D2D file eixsts for security exception is thrown. Assume it exists.", e);
    		return true;
    	}
    }
    
    private boolean isManualCheckVHDEnabled() {
    	boolean isManualCheckEnalbed = false;
    	try
    	{
    		// The switch is on only when the registry value is exactly 1; its default is 0. Any
    		// read error also counts as off.
    		int manualCheckValue = FlashSwitch.getSwitchIntFromReg("WaitForManualCheck", 0, FlashSwitchDefine.VSB_REG_ROOT);
        	isManualCheckEnalbed = (manualCheckValue == 1);
    	}
    	catch (Exception e)
    	{
    		log.warn("Fail to retrieve WaitForManualCheck from registry.", e);
    	}
    	
    	return isManualCheckEnalbed;
    }
    
    private void waitForManualCheckVHD() {
    	log.info("Check if the register key WaitForManualCheck is set.");
    	// Blocks the job thread, polling every 10 seconds, until the WaitForManualCheck switch is
    	// cleared. An interrupt is logged and the wait continues; no cancellation check is made
    	// here.
    	while(isManualCheckVHDEnabled()) {
    		try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
    	}
     	log.info("Returned from WaitForManualCheck.");
    }
    
    /**
     * 
     * @return
     * 0: success
     * 2: cancelled
     * 1: failed
     * @throws Exception 
     */
    private int replicateSessions(SessionInfo[] sessions, 
    		ReplicationJobScript jobScript, 
    		VCMCloudManager.CloudInfo cloudInfo, 
    		long jobID,
    		BackupDestinationInfo backupDestinationInfo,
    		VirtualMachineInfo vmInfo,
    		boolean isFirst) throws Exception
    {
    	
    	// Locks the session range and fills the parameter object shared by every upload in this
    	// call. It then uploads either the whole batch as one smart copy or each session in turn.
    	// Each upload is followed by a snapshot, a bootable disk with its own snapshot, and a trim
    	// of the snapshot count. On success the latest session is recorded in the repository.
    	AzureJobParameter param = new AzureJobParameter();

    	// A new uppercase job UUID is generated for each batch and stored in the job script, which
    	// saveVMUUIDToRepository later passes to updateRepJobScript.
    	String jobUUID = UUID.randomUUID().toString().toUpperCase();
    	jobScript.setJobUUID(jobUUID);
    	
    	NativeFacade nativeFacade = BackupService.getInstance().getNativeFacade();
    	
    	MSAzureReplicationDestination dest = (MSAzureReplicationDestination) jobScript.getReplicationDestination().get(0);
    	
    	param.setJobID(jobID);
		param.setJobUUID(jobUUID);
		param.setNodeName(jobScript.getNodeName());
		param.setNodeUUID(jobScript.getAFGuid());
		// The data store root gets a trailing backslash. The password is encrypted by the native
		// layer, with null sent as an empty string; startInstantVHDJob decrypts it again.
		param.setDataStoreRoot(backupDestinationInfo.getBackupDestination() + "\\");
		param.setDataStoreUser(backupDestinationInfo.getNetConnUserName());
		String password = backupDestinationInfo.getNetConnPwd() == null ? "" : backupDestinationInfo.getNetConnPwd();
		param.setDataStorePwd(nativeFacade.EncryptDNSPassword(password));
		param.setJobType(40);
		param.setConvertSession(true);
		
		boolean isSmartCopy = getSmartCopyFlag();
		boolean isCombineAll = dest.isForceMergeAllSessions();
		// Smart copy is forced when HAService requests a full merge for the next replication or
		// reports a completed incremental backup.
		boolean forceSmartCopy = HAService.getInstance().isNextReplicationForcedToMergeAllSessions(jobScript.getAFGuid());
		if(!forceSmartCopy){
			forceSmartCopy = HAService.getInstance().isIncrmentalBackupComplete(jobScript);
		}
		
		log.info(new StringBuilder().append("Combine all flag is").append(isCombineAll).toString());
		log.info(new StringBuilder().append("forceSmartCopy flag is").append(forceSmartCopy).toString());
		
		//If there's only one session to be converted or this is not the first batch, no matter 'smart copy' is on or off, flag of isSmartCopy will be set to false
		if(sessions.length == 1 || !isFirst)
		{
			isSmartCopy = false;
		}
		else
		{
			if(forceSmartCopy)
			{
				isSmartCopy = true;
			}
			else
			{
				isSmartCopy = isSmartCopy || isCombineAll;
			}
		}
		
		param.setIsSmartCopy(isSmartCopy);
		
		param.setBackupDescType(jobScript.getBackupDestType());
		// The destination storage account's connection string comes from the shared cloud
		// connection and is encrypted before it is written into the parameter file.
		param.setAzureStorConnString(nativeFacade.EncryptDNSPassword(cloudOBJ.getStorageAccountConnectionString(dest.getStorageAccount())));
		param.setParallelNumber(dest.getParallelNumber());
		
		AzureJobParameter.WebProxy proxy = new AzureJobParameter.WebProxy();
		// A null proxy password is sent as an empty string before encryption.
		proxy.setPassword(nativeFacade.EncryptDNSPassword(dest.getProxyPassword() == null ? "" : dest.getProxyPassword()));
		proxy.setPort(dest.getProxyServerPort());
		proxy.setServer(dest.getProxyServerName());
		proxy.setUser(dest.getProxyUserName());
		
		param.setWebProxy(proxy);
		
		RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());
		// Holds the native result codes. The finally block reads it to decide whether to clean up,
		// so every failure path sets it nonzero before leaving through break.
		long ret = 0;
		// 0 means no lock is held. The finally block always calls unlock with the current value.
		long lockHandle = 0;
		boolean isForRemoteVCM = ManualConversionUtility.isVSBWithoutHASupport(jobScript);
		List<Integer> resultCodeList = new ArrayList<Integer>();
		
		SessionInfo start = sessions[0];
		SessionInfo end = sessions[sessions.length-1];
		
		boolean isCreateSessionSnapshot = false;
		// GUID of the session being uploaded. On failure, clean deletes the blob snapshot for this
		// GUID.
		String sessGuid = "";
		
		// Every parameter file written in this call; clean deletes them all when the result is
		// nonzero.
		ArrayList<String> scriptPaths = new ArrayList<String>();
    	try 
    	{
    		log.info(String.format("Begin to lock sessions from %s to %s", start.sessionName, end.sessionName));
    		// One lock covers the whole range, from the first session number to the last, under
    		// the root derived from the first session's folder. Only a zero handle counts as
    		// failure; a merging result code is just logged.
    		lockHandle = HAService.getInstance().HALockD2DSessions(getSessionRootPath(sessions[0].getSessionFolder()), 
        			convertSessionNameToSessionNumber(start.sessionName), 
        			convertSessionNameToSessionNumber(end.sessionName),
        			isForRemoteVCM,
        			resultCodeList);
    		if(resultCodeList.size() >= 1)
    		{
    			int resultCode = resultCodeList.get(0);
    			if(resultCode == SESSIONS_MERGING)
    			{
    				log.info(new StringBuilder().append("Some sessions of node ").
    						append(jobScript.getAFGuid()).append(" are being merged.").toString());
    			}
    		}
    		
    		
        	String msg = "";
        	// A failed lock returns 1 while ret is still 0, so the finally block skips clean but
        	// still reconnects and calls unlock.
        	if (lockHandle == 0)
        	{
        		log.error("Failed to lock.");
        		msg = ReplicationMessage.getResource("REPLICATION_FAILED_LOCK_SESSIONS", start.sessionName, end.sessionName);
        		String errorMsg = String.format("Failed to lock the sessions: from session [%s] to session [%s]", start.sessionName, end.sessionName) ;
        		HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_failed_lock_sessions, new String[]{msg, "", "", "", ""}, jobScript.getAFGuid());
        		HAService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
        		log.error(errorMsg);
        		return 1;
        	}
        	
        	// Remaining session names and their total size feed the monitor's to-do display in the
        	// per-session path; e.g. sizes 10, 20 and 30 start the total at 60.
        	List<String> sessionNames = new ArrayList<String>();
        	long toTransferSize = 0;
        	for(SessionInfo s : sessions)
        	{
        		sessionNames.add(s.sessionName);
        		toTransferSize += s.sessionDataSize;
        	}
        	
        	// Labeled block: each break conversion leaves the smart-copy branch with ret already
        	// set and jumps to the result handling after both branches.
        	conversion:
        	if(isSmartCopy) 
        	{
        		
                synchronized(jobMonitor)
                {
                	if(isVirtualStandbyCancelled(jobMonitor))
                    {
                        return 2;
                    }
                }
                
                StringBuilder smartCopySessions = new StringBuilder();
                for(int i =0;i<sessions.length;i++)
                {
                	smartCopySessions.append(sessions[i].getSessionName() + " ");
                }
                
            	log.info(String.format("SmartCopy is enabled, start session: %s, end session: %s", start.getSessionName(), end.getSessionName()));
            	msg = ReplicationMessage.getResource("VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START", start.getSessionName(), end.getSessionName(), jobScript.getNodeName());
            	HACommon.addActivityLogByAFGuid(0L, jobID, RESOURCE_ID, 
            			MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_start, 
            			new String[]{msg, "", "", "", ""}, jobScript.getAFGuid());
	            
            	// A batch starting with a full session is sent with start number 0; otherwise the
            	// first session's number is used. E.g. incrementals S3..S5 give start 3 and end 5.
            	if(start.ifFull())
	            {
	            	param.setStartSessNum(0);
	            } else 
	            {
	            	param.setStartSessNum(convertSessionNameToSessionNumber(start.getSessionName()));
	            }
	            
	            param.setEndSessNum(convertSessionNameToSessionNumber(end.getSessionName()));
	            
	            sessGuid = end.sessionGuid;
	            
	            //uploading vhd file
	            connectToRemote(backupDestinationInfo, jobScript.getAFGuid(), jobID);
            		            	                		            			
			   	// The disk layout comes from the last session only. Disks without a matching
			   	// disk<signature>.D2D file are skipped. The system volume sets the OS disk and its
			   	// size; the other disks feed the largest data disk size for checkDiskSize.
			   	ADRConfigure adrConfigure = HACommon.getAdrConfigure(end);
			   	SortedSet<Disk> disks = adrConfigure.getDisks();
			   	
			   	List<AzureJobParameter.D2DFile> d2dFiles = new ArrayList<AzureJobParameter.D2DFile>();
			   	String osVhdFile = ""; 
			   	
			   	long osDiskSize = 0, maxDataDiskSize = 0;
			   	for(Disk d: disks) 
			   	{
			   	   long currentSize = 0;
			   	   
			   	   String d2dFileName = "disk" + d.getSignature() + ".D2D";
			   	   if (!d2dFileExist(end, d2dFileName)) {
			   		   log.warn(String.format("%s doesn't exist. skip it", d2dFileName));
			   		   continue;
			   	   }
	   		
			   	   AzureJobParameter.D2DFile d2d = new AzureJobParameter.D2DFile();
			       if(d.isSystemVolume())
			       {
			          osVhdFile = "disk" + d.getSignature() +".vhd";
			          d2d.setOSDisk(true);
			          osDiskSize = d.getSize();
			       } 
			       else 
			       {
			    	   d2d.setOSDisk(false);
			    	   currentSize = d.getSize();
			    	   if(currentSize > maxDataDiskSize)
			    	   {
			    		   maxDataDiskSize = currentSize;
			    	   }    			          
			       }
			         d2d.setDiskName(d2dFileName);
			         d2d.setVhdName("disk" + d.getSignature() +".vhd");
			         d2d.setDiskSize(d.getSize());
			         d2dFiles.add(d2d);
			   	}
	            
	            param.setD2DFiles(d2dFiles);
	            // The script is written before the size check, so it is already in scriptPaths if
	            // that check fails.
	            String path = saveUploadScript(param); 
	            scriptPaths.add(path);
	            if(!checkDiskSize(osDiskSize, maxDataDiskSize, jobScript.getAFGuid(), jobID))
	            {
	            	ret = 1;
	            	break conversion;
	            }
	            
	            // Resets the monitor's progress fields for this combined upload, labelled with the
	            // ending session's GUID and the space-separated session names.
	            synchronized(jobMonitor)
	            {
		            jobMonitor.setRepJobID(end.getSessionGuid() +"_" + jobID);
		            jobMonitor.setRepSessionName(smartCopySessions.toString().trim());
		            jobMonitor.setRepSessionBackupTime(end.getBackupTime());
		
		            jobMonitor.setRepTotalSize(0);
		            jobMonitor.resetTransferredSize();
		            jobMonitor.setRepStartTime(System.currentTimeMillis());
		            jobMonitor.setRepStartNanoTime(System.nanoTime());
	            }
	
	            // Revert to the latest blob snapshot here.
	            if(!azureSnapshotMgr.revertToLatestBeforeVSB(dest, param.getNodeName(), jobID))
	            {
	            	ret = 1;
	            	log.error("Failed to revert to latest snapshot before VSB job, job ID = " + jobID);
	            	break conversion;
	            }
	            
	            synchronized(jobMonitor)
	            {
		            if(isVirtualStandbyCancelled(jobMonitor))
		            {
		                return 2;
		            }
	            }
	            
	            // The native upload reads the parameter file at path. The final true marks a
	            // session-conversion upload, unlike the bootable-disk upload in
	            // createBootableDisk.
	            ret = nativeFacade.startVsbToAzure(jobScript.getAFGuid(), 40, jobID, jobUUID, path, true);
	            
	            if(ret != 0)
	            {
                	if(ret == AZURE_UPLOAD_CANCELLED)
	                {
                		ret = 2;
	                }
	                else
	                {	                	
	                	log.error("Failed to upload vhd file.");
	                }
	                break conversion;
	            }

            	msg = ReplicationMessage.getResource("VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH", start.getSessionName(), end.getSessionName(), jobScript.getNodeName()); 
            	HACommon.addActivityLogByAFGuid(0L, jobID, RESOURCE_ID, 
            			MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_finish, 
            			new String[]{msg, "", "", "", ""}, jobScript.getAFGuid());
	            
            	// The script file is deleted only after a successful upload; on failure clean
            	// removes it.
            	new File(path).delete();
        	
	            if(ret != 0) 
	            {
	            	log.error("Failed to upload session start session = " + param.getStartSessNum() + ", end session=" + param.getEndSessNum() + " AFGuid:" + jobScript.getAFGuid());
	            	ret = 1;
	            	return (int)ret;
	            } 
	            
	            synchronized(jobMonitor)
	            {
		            if(isVirtualStandbyCancelled(jobMonitor))
		            {
		            	return 2;
		            }
		            // Order after the upload: set phase 9, take the plain snapshot, build and
		            // upload the bootable disk, set phase 12, then take the bootable snapshot.
		            jobMonitor.setRepPhase(9);
	            }
	            
	            if(!azureSnapshotMgr.takeBlobSnapshot(param, false, dest))
	            {
	            	ret = 1;
	            	log.error("Failed to take blob snapshot, job ID = " + jobID);
	            	break conversion;
	            }
	            
                // A cancel code from the bootable-disk step becomes 2; any other nonzero code is
                // logged and ends the branch.
                ret = createBootableDisk(param, end, jobID);
	            if(ret != 0)
	            {
                	if(ret == AZURE_UPLOAD_CANCELLED)
	                {
                		ret = 2;
	                }
	                else
	                {	                	
	                	log.error("Failed to do driver injection.");
	                }
	                break conversion;
	            }
			
				synchronized(jobMonitor)
	            {
					if(isVirtualStandbyCancelled(jobMonitor))
					{
		                return 2;
		            }
		            
		            jobMonitor.setRepPhase(12);
	            }
				// createBootableDisk replaced the disk list with the single boot disk. Restoring
				// the full list here means the bootable snapshot covers every disk.
				param.setD2DFiles(d2dFiles);
				
				if(!azureSnapshotMgr.takeBlobSnapshot(param, true, dest))
	            {
	            	ret = 1;
	            	log.error("Failed to take bootable blob snapshot, job ID = " + jobID);
	            	break conversion;
	            }
	            
	            /*
	             * Remove the oldest snapshot
	             */
	            int snapshotCount = azureSnapshotMgr.getSnapshotCount(osVhdFile, dest, param.getNodeName(), param.getJobID());
				// Deletes the oldest snapshot and recounts until the count is at most the
				// configured standby snapshot number; e.g. count 6 with limit 5 deletes once.
				while(snapshotCount > jobScript.getStandbySnapshots())
				{
					azureSnapshotMgr.deleteOldestSnapshot(dest, param.getNodeName(), param.getJobID());
					log.info(String.format("The snapshot count is %d, the standby snapshot number is %d, delete the oldest snapshot.", 
							snapshotCount, jobScript.getStandbySnapshots()));
					
					snapshotCount = azureSnapshotMgr.getSnapshotCount(osVhdFile, dest, param.getNodeName(), param.getJobID());
				}
        } 
    	else
        {
    		// Without smart copy, each session is uploaded on its own, oldest first, always with
    		// start number 0. A failure breaks the loop with ret set, so later sessions are not
    		// attempted.
    		param.setStartSessNum(0);
			
    		log.info("SmartCopy is disabled.");
            for(SessionInfo s : sessions)
            {   
            	sessGuid = s.sessionGuid;
            	synchronized(jobMonitor)
            	{
            		if(isVirtualStandbyCancelled(jobMonitor))
            		{
            			return 2;
            		}
            	}
                log.info("Upload session: " + s.getSessionName());
	            
				param.setEndSessNum(convertSessionNameToSessionNumber(s.getSessionName()));
	            
				// Reset on every pass because the previous pass's createBootableDisk set it to
				// false.
				param.setConvertSession(true);                
	            //uploading vhd file
	            connectToRemote(backupDestinationInfo, jobScript.getAFGuid(), jobID);
	            
	            // Each session uses its own disk layout, so disk sizes are checked per session.
	            ADRConfigure adrConfigure = HACommon.getAdrConfigure(s);
				SortedSet<Disk> disks = adrConfigure.getDisks();
				
				String osVhdFile = "";
				long osDiskSize = 0, currentSize = 0, maxDataDiskSize = 0;
				List<AzureJobParameter.D2DFile> d2dFiles = new ArrayList<AzureJobParameter.D2DFile>();
				           
				for(Disk d: disks) 
				{
					String d2dFileName = "disk" + d.getSignature() +".D2D";
					if (!d2dFileExist(s, d2dFileName)) {
						log.warn(String.format("%s doesn't exist. skip it", d2dFileName));
						continue;
					}
					AzureJobParameter.D2DFile d2d = new AzureJobParameter.D2DFile();
					
					if(d.isSystemVolume())
					{
						osVhdFile = "disk" + d.getSignature() +".vhd";
						d2d.setOSDisk(true);
						osDiskSize = d.getSize();
					} 
					else 
					{
						d2d.setOSDisk(false);
						currentSize = d.getSize();
						if(currentSize > maxDataDiskSize)
						{
							maxDataDiskSize = currentSize;
						}
					}
					d2d.setDiskName(d2dFileName);
					d2d.setVhdName("disk" + d.getSignature() +".vhd");
					d2d.setDiskSize(d.getSize());
					d2dFiles.add(d2d);
				}
				
				param.setD2DFiles(d2dFiles);
				
				// Here the size check runs before the script is written, so an oversize session
				// leaves no file behind.
				if(!checkDiskSize(osDiskSize, maxDataDiskSize, jobScript.getAFGuid(), jobID))
				{
				   	ret = 1;
					break;
				}
				
	            synchronized(jobMonitor)
	            {
	            	jobMonitor.setRepJobID(s.getSessionGuid() +"_" + jobID);
		            jobMonitor.setRepSessionName(s.getSessionName());
		            jobMonitor.setRepSessionBackupTime(s.getBackupTime());
		            
		            jobMonitor.setRepTotalSize(0);
		            jobMonitor.resetTransferredSize();
		            jobMonitor.setRepStartTime(System.currentTimeMillis());
		            jobMonitor.setRepStartNanoTime(System.nanoTime());
		            
		            
		            //remove first item in list
		            sessionNames.remove(0);
		            toTransferSize -= s.sessionDataSize;

		            //pre-set, will decrease itself after uploading this vhd
		            jobMonitor.setToRepSessions(sessionNames.toArray(new String[0]));
		            jobMonitor.setToRepSessionsSize(toTransferSize);
		            jobMonitor.setTotalSessionNumbers(sessions.length);
	            }
	            String path = saveUploadScript(param);
	            scriptPaths.add(path);
				// Revert to the latest blob snapshot here.
	            if(!azureSnapshotMgr.revertToLatestBeforeVSB(dest, param.getNodeName(), jobID))
	            {
	            	ret = 1;
	            	log.error("Failed to revert to latest snapshot before VSB job, job ID = " + jobID);
	            	break;
	            }
	            
	            synchronized(jobMonitor)
	            {
		            if(isVirtualStandbyCancelled(jobMonitor))
		            {
		            	return 2;
		            }
	            }
	            
	            ret = nativeFacade.startVsbToAzure(jobScript.getAFGuid(), 40, jobID, jobUUID, path, true);
	            
	            if(ret != 0)
	            {
                	if(ret == AZURE_UPLOAD_CANCELLED)
	                {
                		ret = 2;
	                }
	                else
	                {	                	
	                	log.error("Failed to upload vhd file.");
	                }
	                break;
	            }
            	
            	// On success the per-session script is deleted right away. Files left after a
            	// failure stay in scriptPaths for clean.
            	new File(path).delete();
	            
	            if(ret != 0) 
	            {
	            	log.error("Failed to upload session start session = " + param.getStartSessNum() + ", end session=" + param.getEndSessNum() + " afguid=" + jobScript.getAFGuid());
	            	ret = 1;
	            	return (int)ret;
	            }
	            
	            synchronized(jobMonitor)
	            {
		            if(isVirtualStandbyCancelled(jobMonitor))
		            {
						return 2;
		            }
		            jobMonitor.setRepPhase(9);
	            }
	            
	            if(!azureSnapshotMgr.takeBlobSnapshot(param, false, dest))
	            {
	            	ret = 1;
	            	log.error("Failed to take blob snapshot, job ID = " + jobID);
	            	break;
	            }
	            
                ret = createBootableDisk(param, s, jobID);
	            if(ret != 0)
	            {
                	if(ret == AZURE_UPLOAD_CANCELLED)
	                {
                		ret = 2;
	                }
	                else
	                {	                	
	                	log.error("Failed to do driver injection.");
	                }
	                break;
	            }
				
				synchronized(jobMonitor)
	            {
					if(isVirtualStandbyCancelled(jobMonitor))
					{
	                    return 2;
				     }

					jobMonitor.setRepPhase(12);
	            }
				// Restores this session's full disk list after createBootableDisk replaced it with
				// the boot disk, before the bootable snapshot is taken.
				param.setD2DFiles(d2dFiles);
				
				if(!azureSnapshotMgr.takeBlobSnapshot(param, true, dest))
	            {
	            	ret = 1;
	            	log.error("Failed to take bootable blob snapshot, job ID = " + jobID);
	            	break;
	            }
	            
	            /*
	             * Remove the oldest snapshot
	             */
	            int snapshotCount = azureSnapshotMgr.getSnapshotCount(osVhdFile, dest, param.getNodeName(), jobID);
				// Same trim as in the smart-copy branch, applied after each session; the count is
				// taken for the OS disk's VHD name.
				while(snapshotCount > jobScript.getStandbySnapshots())
				{
					azureSnapshotMgr.deleteOldestSnapshot(dest, param.getNodeName(), param.getJobID());
					log.info(String.format("The snapshot count is %d, the standby snapshot number is %d, delete the oldest snapshot.", 
							snapshotCount, jobScript.getStandbySnapshots()));
					
					snapshotCount = azureSnapshotMgr.getSnapshotCount(osVhdFile, dest, param.getNodeName(), param.getJobID());
				}
            }
        }
        
        if (ret == 0)
        {
            // Only a fully successful batch records its last session's GUID in the repository.
            saveVMUUIDToRepository(null, jobScript.getAFGuid(), jobScript, sessions[sessions.length-1].getSessionGuid());
        } 
        else if (ret == 2)
        {
        	log.warn("VSB to Azure job is cancelled. Job ID = " + jobID);
        }
        else
        {
        	log.error("Failed to convert sessions.");
        }
        
        return (int)ret;
        
	}
    	catch (Throwable e)
    	{
    		// Any Throwable from the steps above turns into 1.
    		log.error(e);
    		return 1;
    	}
    	finally
    	{
    		// The smart copy flag is cleared on every exit, so the next batch starts with it off.
    		// Any nonzero result, cancellation included, triggers clean.
    		setSmartCopyFlag(false);
    		if (ret != 0) {
    			clean(dest, sessGuid, scriptPaths, isCreateSessionSnapshot, jobScript.getNodeName(), jobID);
    		}
    		try {
    			// Reconnects before unlocking because the lock lives on the backup destination;
    			// the connection is closed afterwards even when unlocking fails.
    			connectToRemote(backupDestinationInfo, jobScript.getAFGuid(), jobID);
    			HAService.getInstance().HAUnlockD2DSessions(lockHandle);
    			lockHandle = 0;
    		} catch (Exception e) {
    			log.warn("Failed to connect to configuration destination " + backupDestinationInfo.getBackupDestination(), e);
    		} finally {
        		closeRemoteConnect(backupDestinationInfo);
        	}
    	}
    }
 
    private void clean(MSAzureReplicationDestination dest, String sessGuid, ArrayList<String> scriptFiles, 
    		    boolean isCreateSessionSnapshot, String source, long jobID) {
    	log.info("Clean env");
    	log.info("Delete snapshot, isCreateSessionSnapshot is " + isCreateSessionSnapshot);
    	// Deletes the blob snapshot for the given session GUID first, then every parameter file
    	// listed.
    	azureSnapshotMgr.deleteBlobSnapshot(dest, sessGuid, isCreateSessionSnapshot, source, jobID);
    	
    	//delete script file
    	log.info("Delete script file");
    	for(String p : scriptFiles)
    	{
    		new File(p).delete();
    	}
    }
    
    private boolean checkDiskSize(long osDiskSize, long dataDiskSize, String afguid, long jobID)
    {
    	// Limits are in GB, read from the registry with defaults 2048 for the OS disk and 4095 for
    	// data disks.
    	int azureSupportedOSDiskSize = FlashSwitch.getSwitchIntFromReg("OSDiskSize", 2048, FlashSwitchDefine.VSB_REG_ROOT);
    	int azureSupportedDataDiskSize = FlashSwitch.getSwitchIntFromReg("DataDiskSize", 4095, FlashSwitchDefine.VSB_REG_ROOT);
    	
    	String msg = "";
    	
    	// The limit is cast to long before shifting by 30 (GB to bytes); 2048 << 30 overflows an
    	// int but as a long gives 2199023255552. Disk sizes above it fail the check.
    	if (((long)azureSupportedOSDiskSize << 30) < osDiskSize) 
    	{
        	msg = ReplicationMessage.getResource("REPLICATION_FAIL_AZURE_OS_DISK_SIZE_EXCEED", azureSupportedOSDiskSize+"");
        	HACommon.addActivityLogByAFGuid(0L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_exceed_azure_os_disk_size, new String[] {msg, "", "", "", ""}, afguid);
    		log.error(String.format("Microsoft Azure does not support a os disk size that is larger than %s GB", azureSupportedOSDiskSize));
        	return false;
    	}
    	
    	// Only the largest data disk is passed in, so one oversized data disk fails the whole
    	// check.
    	if(((long)azureSupportedDataDiskSize << 30) < dataDiskSize)
    	{
        	msg = ReplicationMessage.getResource("REPLICATION_FAIL_AZURE_DATA_DISK_SIZE_EXCEED", azureSupportedDataDiskSize+"");
        	HACommon.addActivityLogByAFGuid(0L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_exceed_azure_data_disk_size, new String[] {msg, "", "", "", ""}, afguid);
    		log.error(String.format("Microsoft Azure does not support a data disk size that is larger than %s GB", azureSupportedDataDiskSize));
    		return false;
    	}
    	return true;
    }
    
    public  String saveUploadScript(AzureJobParameter param) 
	{

		// Writes the parameter object as XML. Its name is built from node, end session number and
		// job ID, so a later call with the same values overwrites the file.
		FileOutputStream fos = null;
		try 
		{
			File azureParamLocation = new File(AZURE_PARAMETER_PATH);
			
			if (!azureParamLocation.exists()) 
			{
				azureParamLocation.mkdirs();
			}

			String xmlName = String.format(UPLOAD_TO_AZURE_PARAMETER_FILE_NAME, param.getNodeName(), param.getEndSessNum(), param.getJobID());
			
			fos = new FileOutputStream(new File(azureParamLocation, xmlName));		
			JAXB.marshal(param, fos);
			fos.close();
			
			log.info("Save to xml file " + xmlName);
			
			// The folder constant already ends with a separator. Null is returned on any write
			// failure.
			return AZURE_PARAMETER_PATH + xmlName;
		} 
		catch(Exception e) 
		{
			log.error("Fail to upload script.", e);
			return null;
		} 
		finally
		{
			if (fos != null) 
				try {
					fos.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
		}
	}
    
    @Override
    boolean saveVMUUIDToRepository(VirtualMachineInfo vmInfo, String afguid, ReplicationJobScript jobScript, String latestSessGuid) throws Exception
    {
    	// The job script, now carrying this batch's job UUID, is saved before the repository entry
    	// is updated.
    	HAService.getInstance().updateRepJobScript(jobScript);
		ProductionServerRoot prodRoot = null;
		String xml  = CommonUtil.D2DInstallPath + "Configuration" + File.separator + "repository.xml";
		try
		{
			// A failed lookup leaves prodRoot null.
			prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afguid);
		}
		catch(Exception e)
		{
			// a missing entry is created below
		}
		
		try
		{
			if(prodRoot == null)
			{
				prodRoot = new ProductionServerRoot();
			}
			prodRoot.setProductionServerAFUID(afguid);
			prodRoot.setProductionServerHostname(getHostNameByUUId(afguid));
			
			// A new AzureReplicaRoot replaces any existing replica root, holding the replicate
			// time and, when given, the latest replicated session GUID.
			AzureReplicaRoot azureRoot = new AzureReplicaRoot();
			azureRoot.setReplicaTime(jobScript.getReplicateTime());
			if(latestSessGuid!=null)
			{
				azureRoot.setLatestReplicatedSession(latestSessGuid);
			}
			prodRoot.setReplicaRoot(azureRoot);
			
			// A positive replicate time clears the most recent replica information stored on the
			// root.
			if(jobScript.getReplicateTime() > 0)
			{
				prodRoot.clearMostRecentReplic();
			}
			
			RepositoryUtil.getInstance(xml).saveProductionServerRoot(prodRoot);
			
			return true;
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
			// Logged and rethrown, so replicateSessions' Throwable handler turns a repository
			// failure into 1.
			throw e;
		}
    }
    
    private int createBootableDisk(AzureJobParameter param, SessionInfo sessionInfo, long jobID)
    {
    	// Starts an instant VHD job for the session and rejects UEFI results. It uploads the first
    	// VHD flagged as boot, alone and as a non-conversion upload, then stops the instant VHD
    	// job. Returns the upload result, the instant VHD error code, or 1.
    	log.info(String.format("Start to IVHD job %d for Session Name %s", jobID, sessionInfo.getSessionName()));
    	
    	int ret = 1;
    	try
    	{
    		InstantVHDResult result = startInstantVHDJob(param, sessionInfo, jobID);
    		if (result == null)
    		{
    			return 1;
    		}
			
    		// A nonzero instant VHD error code is returned as-is without stopping the job, and is
    		// then handled by the caller's nonzero path.
    		ret = result.getErrCode();
    		if (result.getErrCode() == 0)
    		{
    			log.info("IVHD job has started successfully.");
    			log.info("Fetch the created boot VHD disk.");
    			
    			// A UEFI result is rejected and the instant VHD job is stopped before returning 1.
    			if (result.isUEFI())
    			{
    				log.error("UEFI Disk does not support " + jobID);
    				stopInstantVHDJob(param, result.getJobUUID(), jobID);
    				return 1;
    			}
    			
				String bootDiskPath = null;
				long diskSize = 0;
    			// Only the first VHD flagged as boot is taken; its file and size become the single
    			// uploaded disk.
    			for (InstantVHDInfo info : result.getVhdList())
    			{
    				if(info.isBootVhd())
    				{
    					bootDiskPath = info.getVhdFile();
    					diskSize = info.getDiskSize();
    					break;
    				}
    			}
    			
				if (bootDiskPath == null)
				{
					String msg = ReplicationMessage.getResource("REPLICATION_CONVERT_FAILED_TO_FIND_BOOTABLE_DISKS");
					HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_convert_failed_to_find_bootable_disks, new String[]{msg, "", "", "", ""}, param.getNodeUUID());
					stopInstantVHDJob(param, result.getJobUUID(), jobID);
					log.error("JobUUID = " + result.getJobUUID() + " has not found bootable disk.");
					return 1;
		        }

				log.info(String.format("Start to upload the disk %s", bootDiskPath));
				
				List<AzureJobParameter.D2DFile> d2dFiles = new ArrayList<AzureJobParameter.D2DFile>();
				AzureJobParameter.D2DFile d2d = new AzureJobParameter.D2DFile();
				d2d.setDiskName(bootDiskPath);
				d2d.setDiskSize(diskSize);
				d2d.setOSDisk(true);
				d2dFiles.add(d2d);
				
				// Overwrites the caller's disk list and conversion flag; replicateSessions
				// restores the list afterwards, and the per-session loop restores the flag.
				param.setD2DFiles(d2dFiles);
				param.setConvertSession(false);
				
	            String path = saveUploadScript(param); 

				NativeFacade nativeFacade = BackupService.getInstance().getNativeFacade();
				// The false flag marks a bootable-disk upload rather than a session conversion.
				ret = (int)nativeFacade.startVsbToAzure(param.getNodeUUID(), 40, jobID, param.getJobUUID(), path, false);
	            
				if(ret != 0) 
				{
					log.error(String.format("Failed to upload disk file %s.", bootDiskPath));
				}
				else
				{
					log.info(String.format("Succeeded to upload the disk %s.", bootDiskPath));
				}
				
				// The instant VHD job is stopped whatever the upload returned; the stop result is
				// only logged.
				long res = stopInstantVHDJob(param, result.getJobUUID(), jobID);
                log.info(String.format("Stop to ivhd job return %d.", res));
                return ret;
    		}
    		
    		return ret;
    	}
		catch (Exception e)
		{
			log.error(e);
			return 1;
		}
    }
    
    private InstantVHDResult startInstantVHDJob(AzureJobParameter para, SessionInfo sessionInfo, long jobID) throws Exception
	{
    	InstantVHDResult result = null;
    	try
    	{
    		// Configures a Hyper-V instant VHD job without power-on for the one session, writing
    		// into the temp folder. It waits out any manual check and then fetches the result.
    		// Returns null on any failure, after logging an activity message when the start or
    		// fetch fails.
    		String vhdTmpDir = getDefaultVHDFolder();
    		
    		log.info("vhd tmp dir " + vhdTmpDir);
    		
            InstantVMConfig config = new InstantVMConfig();
            config.setJobType(40);
            config.setJobID(jobID);
            config.setNeedPowerOn(false);
            
            String nodeName = para.getNodeName();
            String nodeUUID = para.getNodeUUID();

            NativeFacade nativeFacade = BackupService.getInstance().getNativeFacade();
            
            InstantVMNode node = new InstantVMNode();
            
            node.setNodeName(nodeName);
            node.setNodeHostname(nodeName);
            node.setNodeUUID(nodeUUID);
            node.getSessionInfo().setBackupDestination(para.getDataStoreRoot());
            node.getSessionInfo().setUserName(para.getDataStoreUser());

            // The parameter object holds the data store password encrypted, so it is decrypted for
            // the instant VHD session.
            node.getSessionInfo().setPassword(nativeFacade.DecryptDNSPassword(para.getDataStorePwd()));
            
            node.getSessionInfo().setSessionNum(sessionInfo.getSessionName());
            node.getSessionInfo().setSessionUUID(sessionInfo.getSessionGuid());
            node.getSessionInfo().setRPSSession(false);

            VMInfo vmInfo = new VMInfo();
            File vhdDir = new File(vhdTmpDir);
            if(!vhdDir.exists()) 
            {
                // mkdir creates only the last folder level, so the parent of the temp folder must
                // already exist.
                vhdDir.mkdir();
            }
            vmInfo.setVmPath(vhdTmpDir);
     
            config.setVmConfigPath(vhdTmpDir);
            
            node.setVmInfo(vmInfo);

            ArrayList<InstantVMNode> nodes = new ArrayList<InstantVMNode>();
            nodes.add(node);
            config.setInstantVMNodes(nodes);
                        
            config.setHypervisorType(HypervisorType.HYPERV);
            
            config.setDiskType(0);
            
			String instantVMUUID = InstantVMService.getInstance().startInstantVHD(config);
        
			if (instantVMUUID == null)
			{		
				String msg = ReplicationMessage.getResource("REPLICATION_CONVERT_FAILED_TO_START_BOOTABLE_PROCESS");
				HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_convert_failed_to_start_bootable_process, new String[]{msg, "", "", "", ""}, para.getNodeUUID());
				log.error("Failed to start the process to prepare the bootable virutal disks, jobId = " + jobID);			
			}
			else
			{	
				// The manual-check wait runs after the job starts and before the result is
				// fetched.
				waitForManualCheckVHD();
				
				result = InstantVMService.getInstance().getInstantVHD(instantVMUUID, WAIT_IVHD_READY_TIMEOUT);
				if (result == null)
				{	
					String msg = ReplicationMessage.getResource("REPLICATION_CONVERT_FAILED_TO_PREPARE_BOOTABLE_PROCESS");
					HACommon.addActivityLogByAFGuid(2L, jobID, RESOURCE_ID, MessageIDEnum.MsgID_replication_convert_failed_to_prepare_bootable_process, new String[]{msg, "", "", "", ""}, para.getNodeUUID());
					log.error("Failed to start the get the bootable virutal disks, jobId = " + jobID);		
				}
				else
				{
					// The instant VHD job UUID is stored on the result so createBootableDisk can
					// stop that job later.
					result.setJobUUID(instantVMUUID);					
				}
			}    
    	} catch(Throwable t)
    	{
    		log.error(t.getStackTrace());
    		log.error("Failed to start instant VHD.");
    	}
        
		return result;
	}
    
    private long stopInstantVHDJob(AzureJobParameter para, String instantVMJobUUID, long jobID) throws Exception
    {
        // Stops the instant VHD job identified by the UUID saved in startInstantVHDJob.
        return InstantVMService.getInstance().stopInstantVHD(instantVMJobUUID, true);            
    }
    
    private String getDefaultVHDFolder()
	{
    	String defaultValue = INSTANT_VHD_TEMP_PATH;
		try
		{
			// Reads the VSBAzureVHDDIR registry switch; an empty value or a read error falls back
			// to the built-in temp path.
			String value = FlashSwitch.getSwitchStringFromReg("VSBAzureVHDDIR", INSTANT_VHD_TEMP_PATH, FlashSwitchDefine.VSB_REG_ROOT);	
			return StringUtil.isEmptyOrNull(value) ? defaultValue : value;
		}
		catch(Exception e)
		{
			log.warn("Fail to retrieve the value of taking-snapshot from registry.", e);
		}	
		
		return defaultValue;
	}

}
