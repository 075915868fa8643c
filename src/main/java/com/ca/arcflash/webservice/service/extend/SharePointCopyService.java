/*
 * Keeps the copy-recovery-point settings of SharePoint backup plans and turns them into Quartz
 * copy jobs. saveCopyConfiguration makes one copy node for each backup node and checks or prepares
 * the cloud or share destination. It then writes the settings, encrypted, to a per-plan XML file
 * and registers one triggered job per node when an enabled plan has an advanced schedule. Most
 * later steps reread that file through getScheduledExportConfiguration: update queues a copy after
 * a counted scheduled backup, resumeCopyJobs rebuilds schedules at startup, and the ad-hoc and
 * manual submit methods queue one-off runs. Advanced-schedule jobs share the scheduler field and
 * jobNames4Adv; immediate jobs use the scheduler fetched from SharePointBackupService on each
 * call.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.service.common.ActivityLogSyncher;
import com.ca.arcflash.service.schedule.trigger.ArcserveTrigger;
import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.SharePointCopyNode;
import com.ca.arcflash.webservice.data.export.extend.SharePointScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.job.rps.CopyJobArg;
import com.ca.arcflash.webservice.data.job.rps.JobDependencySource;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.scheduler.BaseJob;
import com.ca.arcflash.webservice.scheduler.BaseVSphereJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointCopyJob;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.BrowserService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.internal.RemoteFolderConnCache;
import com.ca.arcflash.webservice.service.rps.SettingsService;
import com.ca.arcflash.webservice.service.validator.AdvanceScheduleValidator;
import com.ca.arcflash.webservice.service.validator.CopyJobValidator;
import com.ca.arcflash.webservice.service.validator.ScheduledExportConfigurationValidator;
import com.ca.arcflash.webservice.util.CRPUtil;
import com.ca.arcflash.webservice.util.ScheduleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.triggers.SimpleTriggerImpl;

/**
 * getNativeFacade, generateInternalErrorAxisFault, generateAxisFault and appendVMInfoIfNeeded are
 * not declared here and are inherited through ExtendCopyService, as is the Observer-style update
 * signature this class overrides.
 */
public class SharePointCopyService extends ExtendCopyService
{
    private static final Logger logger = Logger.getLogger(SharePointCopyService.class);

    /**
     * Combined in getCopyConfigFileName: for plan guid abc the file is the SharePoint config
     * folder path followed directly by SharePointCopy_abc.xml. No separator is inserted, so the
     * folder path must already end with one.
     */
    public final static String CONFIG_PREFIX = "SharePointCopy_";
    public final static String CONFIG_SUFFIX = ".xml";
    
/**
 * Set once in the constructor from SharePointBackupService.getOtherScheduler.
 * createAdvanceSchedule, cleanSchedule, configureAdvanceSchedule and destory use this field. The
 * immediate-job paths call getOtherScheduler again and check that result for null.
 */
private Scheduler scheduler;
    
    /**
     * Names of advanced-schedule jobs registered through createAdvanceSchedule. cleanSchedule
     * deletes a Quartz job only when its name is held here. The set lives only in this instance's
     * memory, so it starts empty and tracks only jobs added since the instance was built.
     */
    private Set<String> jobNames4Adv = new HashSet<String> ();
    /**
     * Eagerly created, so the constructor, and with it the scheduler start, runs when the class is
     * first loaded rather than on the first getInstance call.
     */
    private static SharePointCopyService INSTANCE = new SharePointCopyService();

    /**
     * Private so that INSTANCE is the only object. A SchedulerException is logged and not
     * rethrown, so the singleton is still created. The scheduler field may then be null or an
     * unstarted scheduler, depending on which of the two calls failed.
     */
    private SharePointCopyService()
    {
        try
        {
            scheduler = SharePointBackupService.getInstance().getOtherScheduler();
            scheduler.start();
        }
        catch (SchedulerException e)
        {
            // Logs the message text, or the exception object itself when the message is null, so
            // the entry is never the bare string null.
            logger.error(e.getMessage() == null ? e: e.getMessage());
        }
    }
    
    public static SharePointCopyService getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * Stops the shared scheduler only when it exists and reports isStarted, so calling this twice
     * or after a failed start does nothing. A shutdown failure is logged as a warning and
     * swallowed.
     */
    public void destory()
    {
        try
        {
            if (scheduler != null && scheduler.isStarted())
            {
                scheduler.shutdown();
            }
        }
        catch (SchedulerException e)
        {
            logger.warn("destory error, "
                    + "Fail to stop Quartz Scheduler: " + e.getMessage());
        }
    }
    

    public void removeCopyConfiguration(String planGlobalGuid) throws ServiceException
    {
        // Read before the plan XML below is deleted, because getScheduledExportConfiguration loads
        // exactly that file. Reversing the order would leave the per-node .ini files behind.
        SharePointScheduledExportConfiguration config = getScheduledExportConfiguration(planGlobalGuid);
        if (config != null && config.getSharePointNodes() != null) {
            
            String cfgPath = ServiceContext.getInstance().getSharePointScheduleExportConfigurationFolderPath();
            for (SharePointCopyNode node : config.getSharePointNodes())
            {
                // Per-node file: folder + File.separator + nodeUUID + ".SHExportCfg.ini". A failed delete of
                // this file is not checked.
                String cfgFilePath = cfgPath + File.separator + node.getNodeUUID() + ".SHExportCfg.ini";
                File cfgFile = new File(cfgFilePath);
                if (cfgFile.exists())
                {
                    logger.info("deleting scheduled export config file: " + cfgFilePath);
                    cfgFile.delete();
                }
            }
        }
        
        // The path is rebuilt from getCopyConfigFileName on each use. A missing file is skipped
        // without logging, and a failed delete is only logged at info level.
        File file = new File(getCopyConfigFileName(planGlobalGuid));
        if (file.exists())
        {
            logger.info("deleting scheduled export config file: " + getCopyConfigFileName(planGlobalGuid));
            boolean flag = file.delete();
            if (flag)
            {
                logger.info("Success to remove plan: " + getCopyConfigFileName(planGlobalGuid));
            }
            else
            {
                logger.info("Fail to remove plan: " + getCopyConfigFileName(planGlobalGuid));
            }
            
        }
        
        // This CopyJob only carries credentials and the backup session path to deleteCRPLocks. It
        // is never scheduled.
        CopyJob job = new CopyJob();
        try
        {
            SharePointBackupConfig backupConfig = SharePointBackupService.getInstance().getSharePointBackupConfig(planGlobalGuid);
            if (backupConfig == null)
            {
                logger.error("Failed to check. Please configure the backup settings.");
            }
            // The pre/post user and password become the job's source credentials, and the backup
            // user and password become its destination credentials. An exception while reading the
            // backup config is logged, and deleteCRPLocks still runs with whatever fields were set
            // before it.
            job.setUserName(backupConfig.getPrePostUserName());
            job.setPassword(backupConfig.getPrePostPassword());
            job.setDestinationUserName(backupConfig.getUserName());
            job.setDestinationPassword(backupConfig.getPassword());
            job.setSessionPath(backupConfig.getDestination());
        }
        catch (Exception e)
        {
            logger.error("Failed to get backup configuration", e);
        }
        // Throwable is caught so that errors thrown from the native lock removal, not only
        // exceptions, are logged. The method then returns normally after the files are gone.
        try
        {
            getNativeFacade().deleteCRPLocks(job);
        }
        catch (Throwable e)
        {
            logger.error("Failed to delete Office365 CRP locks: ", e);
        }
    }

    /**
     * Example: if the folder path is C:\cfg\ and planGlobalGuid is p1, the result is
     * C:\cfg\SharePointCopy_p1.xml. Every read, write and delete of a plan's copy settings goes
     * through this name.
     */
    public String getCopyConfigFileName(String planGlobalGuid) {
        return (ServiceContext.getInstance().getSharePointConfigFolderPath()) + CONFIG_PREFIX
                + planGlobalGuid + CONFIG_SUFFIX;
    }
    
   
    /**
     * Copies the export settings field by field. The plan's global UUID comes from the backup
     * config and not from copyConfig, so the saved file is keyed by the same guid as the file
     * name. Schedule, cloud info and credentials pass through unchanged.
     */
    private  SharePointScheduledExportConfiguration convertToCopyConfig(ScheduledExportConfiguration copyConfig, 
            SharePointBackupConfig backupConfig) {
        SharePointScheduledExportConfiguration spCopyConfig = new SharePointScheduledExportConfiguration();
        spCopyConfig.setCloudInfo(copyConfig.getCloudInfo());
        spCopyConfig.setCompressionLevel(copyConfig.getCompressionLevel());
        spCopyConfig.setCopyToCloud(copyConfig.isCopyToCloud());
        spCopyConfig.setDestination(copyConfig.getDestination());
        spCopyConfig.setDestPassword(copyConfig.getDestPassword());
        spCopyConfig.setDestUserName(copyConfig.getDestUserName());
        spCopyConfig.setEnableScheduledExport(copyConfig.isEnableScheduledExport());
        spCopyConfig.setEncryptionAlgorithm(copyConfig.getEncryptionAlgorithm());
        spCopyConfig.setEncryptionKey(copyConfig.getEncryptionKey());
        spCopyConfig.setExportInterval(copyConfig.getExportInterval());
        spCopyConfig.setKeepRecoveryPoints(copyConfig.getKeepRecoveryPoints());
        spCopyConfig.setPlanUUID(copyConfig.getPlanUUID());
        spCopyConfig.setPlanGlobalUUID(backupConfig.getPlanGlobalGuid());
        spCopyConfig.setSchedule(copyConfig.getSchedule());
        
        List<SharePointCopyNode> copyList = new ArrayList<SharePointCopyNode>();
        // each node copies into a sub folder named after its backup folder
        String path = copyConfig.getDestination()+ File.separator;
        // Builds one copy node per backup node, in the backup node order. Example: destination
        // \\srv\copy and node destination D:\bk\NodeA\ give NodeA after the trailing separator is
        // dropped, so the copy node goes to \\srv\copy\NodeA. A folder such as NodeA[2] is reduced
        // to NodeA by getLastFolderName.
        for (SharePointNode node: backupConfig.getSharePointNodeList()) {
            SharePointCopyNode copyNode = new SharePointCopyNode();
            copyNode.setNodeUUID(node.getNodeUUID());
            String subPath = getLastFolderName(node.getDestination());
            copyNode.setDestination(path+subPath);
            copyList.add(copyNode);
        }
        spCopyConfig.setCopyNodes(copyList);
        
        return spCopyConfig;
    }
    
    /**
     * Persists or removes a plan's copy settings. A null backup config ends the call with only a
     * log entry. A null copy config means copying was turned off, so the plan's files and CRP
     * locks are removed instead.
     */
    public void saveCopyConfiguration(ScheduledExportConfiguration copyConfig, SharePointBackupConfig backupConfig) throws Exception {
        if (backupConfig == null)
        {
            logger.error("saveCopyConfiguration: Office365BackupConfig is NULL from plan ");
            return;
        }
        
        if (copyConfig == null)
        {
            logger.info("ScheduledExportConfiguration is NULL, remove Copy Configuration.");
            removeCopyConfiguration(backupConfig.getPlanGlobalGuid());
            return;
        }
        logger.info("start to  save Share Point Copy Configuration for plan " + backupConfig.getPlanGlobalGuid());

        SharePointScheduledExportConfiguration spCopyConfig = convertToCopyConfig(copyConfig, backupConfig);
        
        boolean hasAdvanceSchedule = CRPUtil.hasAdvanceSchedule(spCopyConfig.getSchedule());
        // With an advanced schedule present, the interval is stored as 0. That stored value is
        // what update later passes to checkScheduledExportIntervalExtend, while the schedule's own
        // triggers are created below.
        spCopyConfig.setExportInterval(hasAdvanceSchedule ? 0 : spCopyConfig.getExportInterval());
        
        // The destination work runs before JAXB.marshal for two reasons. A validation failure
        // throws before anything is written, so the previous file stays in place.
        // handleCRPToNetworkShare also reads the still-unchanged old file to see which node
        // destinations changed.
        if (spCopyConfig.isCopyToCloud()) {
            handleCRPToCloud(spCopyConfig);
        }
        else
        {
            handleCRPToNetworkShare(backupConfig, spCopyConfig);
        }
        
        // Runs on spCopyConfig just before it is written. getScheduledExportConfiguration applies
        // the matching ExtendServiceUtil.decrypt after reading, so callers of that method see
        // decoded values.
        ExtendServiceUtil.encrypt(spCopyConfig);
        JAXB.marshal(spCopyConfig, new File(getCopyConfigFileName(backupConfig.getPlanGlobalGuid())));
        // Advanced-schedule jobs are registered only for enabled plans, one per copy node.
        // createAdvanceSchedule rereads the file just written through setCopyJobDetails, so the
        // marshal call must come first.
        if (hasAdvanceSchedule && !backupConfig.isDisablePlan())
        {
            for (SharePointCopyNode copyNode :spCopyConfig.getSharePointNodes()) {
                createAdvanceSchedule(spCopyConfig, copyNode);
            }
        }
    }
    
    /**
     * Cloud branch: validates the bucket with this service as context, then switches scheduled
     * export on or off for each node according to the saved flag. The constant 3 is the same one
     * passed to every Extend native call in this class.
     */
    private void handleCRPToCloud(
            SharePointScheduledExportConfiguration spCopyConfig) throws ServiceException
    {
        try
        {
            CRPUtil.validateBucket(spCopyConfig, this);
            
            for (SharePointCopyNode node :spCopyConfig.getSharePointNodes()) {
                getNativeFacade().enabledScheduledExportExtend(spCopyConfig.isEnableScheduledExport(), node.getNodeUUID(), 3);
            }
        }
        catch (Exception e)
        {
            // ServiceExceptions, such as bucket validation errors, reach the caller unchanged. Any
            // other failure is replaced by the generic internal-error fault after logging.
            logger.error("saveScheduledExportConfiguration()", e);
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            }
            throw generateInternalErrorAxisFault();
        }
    }

    /**
     * Share branch: checks the destination credentials once against the root destination, then
     * prepares each node's subfolder when needed and sets each node's scheduled-export flag.
     */
    private void handleCRPToNetworkShare(
            SharePointBackupConfig backupConfig,
            SharePointScheduledExportConfiguration spCopyConfig) throws ServiceException
    {
        String username = spCopyConfig.getDestUserName();
        String password = spCopyConfig.getDestPassword();

        if (username == null)
        {
            username = "";
        }

        if (password == null)
        {
            password = "";
        }
        String domain = "";
        int indx = username.indexOf('\\');
        if (indx > 0 && indx < username.length() - 1)
        {
            domain = username.substring(0, indx);
            username = username.substring(indx + 1);
        }

        BrowserService.getInstance().getNativeFacade().validateDestUser(
                spCopyConfig.getDestination(), domain, username, password);
        
        for (SharePointCopyNode node: spCopyConfig.getSharePointNodes()) {

            String destination = node.getDestination();
            boolean isNeedInitCopyDestination = false;

            // Reads the old settings from disk on each node iteration. Because
            // saveCopyConfiguration writes only after this method returns, the file still holds
            // the previous save.
            SharePointScheduledExportConfiguration scheduledExportConfiguration = 
                getScheduledExportConfiguration(backupConfig.getPlanGlobalGuid());

            // The destination is initialized when there is no old file, when the node is not in
            // the old list, or when scheduled export is now disabled. For an existing node with
            // export enabled, it is initialized only if its destination changed or was previously
            // null. Node matching uses SharePointCopyNode.equals.
            if (scheduledExportConfiguration != null 
                    && scheduledExportConfiguration.getSharePointNodes().contains(node) 
                    && spCopyConfig.isEnableScheduledExport())
            {
                for (SharePointCopyNode oldNode: scheduledExportConfiguration.getSharePointNodes())
                {
                    if (oldNode.equals(node))
                    {
                        if (oldNode.getDestination() != null 
                                && !node.getDestination().equals(oldNode.getDestination()))
                        {
                            isNeedInitCopyDestination = true;
                            continue;
                        }
                        else if (oldNode.getDestination() == null && node.getDestination() != null)
                        {
                            isNeedInitCopyDestination = true;
                        }
                    }
                }
            }
            else
            {
                isNeedInitCopyDestination = true;
            }

            if (isNeedInitCopyDestination)
            {
                // Initializes the node's own subfolder with the split domain and user, not the
                // root destination validated above.
                getNativeFacade().initCopyDestination(destination, domain, username, password);
            }
            
            // Runs for every node whether or not its destination was initialized, so the native
            // per-node enable flag always follows the saved setting.
            getNativeFacade().enabledScheduledExportExtend(spCopyConfig.isEnableScheduledExport(), node.getNodeUUID(), 3);
        }
    }
    
    /**
     * Rereads and decrypts the plan file on every call; nothing is cached. A missing file returns
     * null, meaning the plan has no copy settings. Any parse or decrypt failure is logged and
     * turned into the generic internal-error fault.
     */
    public SharePointScheduledExportConfiguration getScheduledExportConfiguration(String planGlobalGuid)
            throws ServiceException 
    {
        logger.debug("getScheduledExportConfiguration() - start");
        try
        {
            if (! StringUtil.isExistingPath(getCopyConfigFileName(planGlobalGuid)))
            {
                return null;
            }
            SharePointScheduledExportConfiguration scheduledExportConfiguration = JAXB.unmarshal(
                    new File(getCopyConfigFileName(planGlobalGuid)),
                    SharePointScheduledExportConfiguration.class);
            ExtendServiceUtil.decrypt(scheduledExportConfiguration);
            return scheduledExportConfiguration;
        }
        catch (Exception e)
        {
            logger.error("getScheduledExportConfiguration()", e);
            throw generateInternalErrorAxisFault();
        }
    }
    
    /**
     * True only when the plan file exists and scheduled export is enabled. A lookup failure counts
     * as no.
     */
    @Override
    public boolean needRun(JobDependencySource source)
    {
        try
        {
            SharePointScheduledExportConfiguration scheduledExportConfiguration = 
                getScheduledExportConfiguration(source.getPlanGlobalGuid());
            if (scheduledExportConfiguration == null)
            {
                return false;
            }

            boolean isEnabled = scheduledExportConfiguration.isEnableScheduledExport();
            if (! isEnabled)
            {
                return false;
            }
            return true;
        }
        catch (ServiceException e)
        {
            logger.error("getScheduledExportConfiguration()", e);
            return false;
        }
        
    }
    
    
    /**
     * Extends the enabled check with the advanced-schedule window. When the saved schedule has
     * advanced settings and the current time is outside its range, the copy is skipped. A plain
     * interval schedule passes.
     */
    private boolean needSubmitJob(SharePointScheduledExportConfiguration scheduledExportConfiguration, String d2duuid) throws Exception 
    {
    	if (scheduledExportConfiguration == null)
        {
        	return false;
        }
    	
    	boolean isEnabled = scheduledExportConfiguration.isEnableScheduledExport();
        if (! isEnabled)
        {
            return false;
        }
        
        AdvanceSchedule schedule  = scheduledExportConfiguration.getSchedule();
        if (schedule!= null && CRPUtil.hasAdvanceSchedule(schedule) && !CRPUtil.isInScheduleTimeRange(schedule))
        {
            logger.info("Schedule not in time range... So skipping to run CRP Job");
            return false;
        }

        return true;
    }
    
    /**
     * Queues one immediate copy run. The job name adds the current milliseconds, so every
     * submission is unique. Example: node n1 at 123 ms gives SHAREPOINTCopyJobn1123 in the group
     * SHAREPOINTCopyJobGroup.
     */
    private void submitCopyJob(CopyJob job, 
            Scheduler scheduler, String planGlobalGuid, String nodeUUID) throws ServiceException
    {
        try
        {
            String jobName = getJobName() + nodeUUID + System.currentTimeMillis();
            JobDetail jobDetail = JobBuilder.newJob(SharePointCopyJob.class)
                    .withIdentity(jobName, getJobGroupName())
                    .storeDurably(true)
                    .usingJobData("jobType", Long.valueOf(2L))
                    .build();
            SharePointBackupConfig conf = SharePointBackupService.getInstance().getSharePointBackupConfig(planGlobalGuid, nodeUUID);
            // Only an ad-hoc job, marked by submitAdhocCrpJob, is kept as given. A null or
            // scheduled job is replaced by a fresh CopyJob filled from the saved settings through
            // setCopyJobDetails.
            if(job == null || !job.isAdhoc()){
                job = new CopyJob();
                setCopyJobDetails(job, nodeUUID);
            }
            jobDetail.getJobDataMap().put("launchByRPS", false);
            jobDetail.getJobDataMap().put("Job", job);
            jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());
            jobDetail.getJobDataMap().put("planGlobalGuid", conf.getPlanGlobalGuid());
            jobDetail.getJobDataMap().put("nodeUUID", nodeUUID);
            // The server name always comes from the plan's first SharePoint node, so the backup
            // config for this plan and node must have a non-empty node list.
            jobDetail.getJobDataMap().put("D2DServerName", ExtendServiceUtil.getNodeName(conf.getSharePointNodeList().get(0)));
            jobDetail.getJobDataMap().put("onDemandJob", false);
            
            // The trigger is named after the unique job name and scheduled on the scheduler passed
            // in. Any Throwable, including a null backup config, is logged and reported as the
            // internal-error fault.
            SimpleTriggerImpl trigger = ScheduleUtils
                    .makeImmediateTrigger(0, 0);
            trigger.setName(jobName + "Trigger");
            scheduler.scheduleJob(jobDetail, trigger);
            logger.debug("submitSharePointCopyJob - end");
        }
        catch (Throwable e)
        {
            logger.error("submitCopyJob()", e);
            throw generateInternalErrorAxisFault();
        }
    }
    
    /**
     * Runs the gates in order: plan enabled, copy settings present, needSubmitJob, then backup
     * details. It then fills the RPS and schedule data and asks the native layer about the job.
     * The result is job.isSubmitCopy after that call. Every failure or Throwable yields false.
     */
    public boolean canCopyJobBeSubmitted(CopyJob job, String nodeUUID)
    {
    	Lock lock = null;
        try
        {
        	
            BackupConfiguration conf = SharePointBackupService.getInstance().getBackupConfiguration(job.getPlanGlobalUUID());
            if (conf.isDisablePlan())
            {
                logger.info("The plan is disabled, do not run copy recovery point job");
                return false;
            }
        	SharePointScheduledExportConfiguration scheduledExportConfiguration = 
                getScheduledExportConfiguration(job.getPlanGlobalUUID());
            
            if (scheduledExportConfiguration == null)
            {
            	logger.info("no copy settings, do not run copy recovery point job");
            	return false;
            }
                        
        	if (!needSubmitJob(scheduledExportConfiguration, nodeUUID)) 
        	{
        		logger.info("Don't need to start the copy now.");
                return false;
        	}
        	
        	if (!setBackupDetails(job))
            {
                return false;
            }
        	
            setRpsDetails(job);
            job.setSchedule(scheduledExportConfiguration.getSchedule());
            
            // The per-path lock from RemoteFolderConnCache serializes the connect and
            // session-password lookup with other users of the same backup path. A null lock means
            // the steps run without locking.
            lock = RemoteFolderConnCache.getInstance().getLockByPath(job.getSessionPath());
            if (lock != null)
            {
            	lock.lock();
            }
            NativeFacade nativeFacade = getNativeFacade();
            nativeFacade.CanCopyJobBeSubmitted(job);
            nativeFacade.NetConn(job.getUserName(), job.getPassword(),
                    job.getSessionPath());
            
            // Fetches the session's encryption password for the job's session number, using the
            // connection opened by NetConn just above.
            String encryptPwd = nativeFacade.getSessPwdFromKeyMgmtBySessNum(
                    job.getSessionNumber(), job.getSessionPath());
            job.setEncryptPassword(encryptPwd);
            if (job.isSubmitCopy())
            {
            	logger.info("copy job can be submitted for the session : " + job.getSessionNumber());
            	return true;
            }
        }
        catch (Throwable e)
        {
            logger.error("Failed in canCopyJobBeSubmitted()", e);
            
        }
        finally
        {
        	// Runs on every return path, including the early false returns that happen before any
        	// connection was made. The lock is released first, then a disconnect of the session
        	// path is attempted and any error is only logged.
        	if (lock != null)
        	{
        		lock.unlock();
        	}
        	try
        	{
        		getNativeFacade().disconnectRemotePath(
        				job.getSessionPath(),
        				null,
        				job.getUserName(), job.getPassword(), false);
        	}
        	catch(Exception e)
        	{
        		logger.error("Disconnection " + job.getSessionPath() + " failed");
        	}
        }
        return false;
    }

    /**
     * Observer callback from SharePoint backup jobs. It is synchronized on the singleton, so
     * notifications from concurrent backups are handled one at a time. A ServiceException while
     * checking the plan is logged and processing continues to the job-monitor checks.
     */
    @Override
    public synchronized void update(Observable o, Object arg) {
        
        
        SharePointBackupJob job = null;
        if (o instanceof SharePointBackupJob)
        {
            job = (SharePointBackupJob) o;
        } 
        
        try
        {
            BackupConfiguration conf = SharePointBackupService.getInstance().getBackupConfiguration(job.getPlanGlobalGuid());
            if (conf.isDisablePlan())
            {
                logger.info("The plan is disabled, do not run copy recovery ponit job");
                return;
            }
            SharePointScheduledExportConfiguration scheduledExportConfiguration = 
                getScheduledExportConfiguration(job.getPlanGlobalGuid());
            if (scheduledExportConfiguration == null)
            {
                logger.info("no copy settings, do not run copy recovery ponit job");
                return;
            }
        }
        catch (ServiceException e)
        {
            logger.error("Can not get backup configuration");
        }
        if (arg == null)
        {
            return;
        }
        try
        {
            JJobMonitor jobMonitor = null;
            boolean checkSchedule = false;
            
            if (!(arg instanceof JJobMonitor)) {
                 logger.error("arg is not JJobMonitor instance " + arg);
                 return;
            }
            jobMonitor = (JJobMonitor) arg;
            // Only this one job-type and status pair leads to the copy check. Every other monitor
            // state is logged as a warning and ignored.
            if (jobMonitor.getUlJobType() == 0x5F
                    && jobMonitor.getUlJobStatus() == 0xA)
            {
                checkSchedule = true;
                logger.info("Current job is " + jobMonitor.getUlJobType()
                        + " status is " + jobMonitor.getUlJobStatus()
                        + " need to check whether run copy job");
            }
            
            if (!checkSchedule)
            {
                logger.warn("Current job is " + jobMonitor.getUlJobType()
                        + " status is " + jobMonitor.getUlJobStatus()
                        + " no need to check wehether run copy job");
                return;
            }
            // Manual backups, and observables that are not BaseJob, are not counted toward the
            // copy interval and never start a copy here.
            if (!(o instanceof BaseJob) || ((BaseJob)o).isManual())
            {
                return;
            }
 
            // The finished backup is counted in native state first, so the interval check below
            // already includes it. A non-zero return aborts through the catch block and only the
            // message is logged.
            long addBackupRet = 
                getNativeFacade().addSucceedBackupNumExtend(job.getNodeUUID(), 3);
            
            if (addBackupRet != 0)
            {
                throw new Exception("adding Scucceed backup number error.");
            }
            
            // The interval is reread from the saved file. For plans with an advanced schedule it
            // is 0, as stored by saveCopyConfiguration.
            int exportInterval = getScheduledExportConfiguration(job.getPlanGlobalGuid())
                    .getExportInterval();
            
            boolean ret = getNativeFacade().checkScheduledExportIntervalExtend(exportInterval, job.getNodeUUID(), 3);
            if (ret)
            {
                submitCopyJob(job.getPlanGlobalGuid(),
                        job.getNodeUUID());
                return;
            }
            logger.info("checkScheduledExportInterval - " + exportInterval
                    + " return false. Don't need schedule");
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
        }
    }
    
    /**
     * Entry used after backups and at resume. It fetches the scheduler from
     * SharePointBackupService, silently does nothing when that is null, and logs instead of
     * throwing, so callers such as update never see a failure.
     */
    public void submitCopyJob(String planGlobalGuid, String nodeUUID)
    {
        try
        {
            Scheduler scheduler = SharePointBackupService.getInstance().getOtherScheduler();
            if (scheduler == null)
            {
                return;
            }
            submitCopyJob(null, scheduler, planGlobalGuid, nodeUUID);
        }
        catch (ServiceException e)
        {
            logger.error(e.getMessage(), e);
        
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
    }
    
    /**
     * Deletes the Quartz job only when its name is recorded in jobNames4Adv. Quartz's deleteJob
     * also removes the job's triggers, which frees their trigger keys for reuse. The group literal
     * must stay equal to getJobGroupName.
     */
    public void cleanSchedule(String deleteName)
    {
        for(String name : jobNames4Adv)
        {
            if (name.equals(deleteName)) {
                try
                {
                    scheduler.deleteJob(new JobKey(name,
                            "SHAREPOINTCopyJobGroup"));
                }
                catch (SchedulerException e)
                {
                    logger.error("Failed to remove job " + name);
                }
            }
        }
        // The name is dropped from the set even when the delete above failed, so a later call will
        // not retry it.
        if ( jobNames4Adv.contains(deleteName)) {
            jobNames4Adv.remove(deleteName);
        }
        logger.debug("The old copy schedule has been removed");
    }
    
    public void addJobNames(String name)
    {
        jobNames4Adv.add(name);
    }
    
    /**
     * These fixed names build every job and trigger key in this class. Changing one orphans jobs
     * already stored under the old name.
     */
    public String getJobName()
    {
        return "SHAREPOINTCopyJob";
    }

    public String getJobGroupName()
    {
        return "SHAREPOINTCopyJobGroup";
    }

    public String getTriggerName()
    {
        return "SHAREPOINTCopyJobTrigger";
    }

    public String getTriggerGroupName()
    {
        return "SHAREPOINTCopyJobTriggerGroup";
    }

    /**
     * Builds a job detail with no triggers. Quartz's addJob accepts such a job only if it is
     * durable, hence storeDurably. The jobType value 2 matches the one used for immediate copy
     * jobs.
     */
    public JobDetail createJobDetail(String nodeUUID) {

        // The "Advance." prefix keeps these keys apart from immediate copy jobs; one name per
        // node, so saving the schedule again finds and removes the node's old job.
        String jobName = "Advance." + getJobName()
                + nodeUUID;

        return JobBuilder.newJob(SharePointCopyJob.class)
                .withIdentity(jobName, getJobGroupName())
                .storeDurably(true)
                .usingJobData("jobType", Long.valueOf(2L))
                .build();
    }
    
    
    /**
     * Fills a copy job from saved settings. The backup config is found by node when the job
     * carries no plan guid, and by plan otherwise. Copy options come from the export file and
     * source access from the backup config. It returns false when either config is missing or
     * anything throws.
     */
    public boolean setCopyJobDetails(CopyJob job, String nodeUUID)
    {
        try
        {
            SharePointBackupConfig backupConfig = null;

            if (StringUtil.isEmptyOrNull(job.getPlanGlobalUUID())) 
            {
                backupConfig = SharePointBackupService.getInstance().getSharePointBackupConfigByNodeUUID(nodeUUID);
            }
            else{
                backupConfig = SharePointBackupService.getInstance().getSharePointBackupConfig(job.getPlanGlobalUUID());
            }

            if (backupConfig == null) {
                logger.error("Invalid parameter: can't get Office365BackupConfig.");
                return false;
            }
            
            String destination = "";
            // Picks this node's copy destination. If several entries match, the last one wins. If
            // none match, the job keeps its existing destination path.
            for (SharePointCopyNode node : getScheduledExportConfiguration(backupConfig.getPlanGlobalGuid()).getSharePointNodes()) {
                if (node.getNodeUUID().equals(nodeUUID)) {
                    destination = node.getDestination();
                }
            }
            if (!StringUtil.isEmptyOrNull(destination)) {
                job.setDestinationPath(destination);
            }
            
            SharePointScheduledExportConfiguration scheduledExportConfiguration = getScheduledExportConfiguration(backupConfig.getPlanGlobalGuid());
            
            if (scheduledExportConfiguration == null) {
                logger.error("scheduledExportConfiguration is null");
                return false;
            }

            // The launcher and job-type codes are set again by createAdvanceSchedule after this
            // call.
            job.setJobLauncher(5);
            job.setJobType(0x2);
            job.setSchedule(scheduledExportConfiguration.getSchedule());
        
            job.setDestinationUserName(scheduledExportConfiguration.getDestUserName());
            job.setDestinationPassword(scheduledExportConfiguration.getDestPassword());
            
            job.setCompressionLevel(scheduledExportConfiguration.getCompressionLevel());
            job.setEncryptTypeCopySession(scheduledExportConfiguration.getEncryptionAlgorithm());
            job.setEncryptPasswordCopySession(scheduledExportConfiguration.getEncryptionKey());
    
            job.setRestPoint(scheduledExportConfiguration.getKeepRecoveryPoints());
            job.setCloudInfo(scheduledExportConfiguration.getCloudInfo());
            
            // Source information
            job.setUserName(backupConfig.getAdminUserName());
            // The source uses the backup config's admin credentials. setBackupDetails instead uses
            // the plain user and password for the same path.
            job.setPassword(backupConfig.getAdminPassword());
            job.setSessionPath(backupConfig.getDestination());
            
            // Without an RPS destination setting, the job's RPS fields stay as they were.
            BackupRPSDestSetting rpsSetting = backupConfig.getBackupRpsDestSetting();
            if (rpsSetting != null) {
                job.setRpsHost(rpsSetting.getRpsHost());
                job.setRpsDataStore(rpsSetting.getRPSDataStore());
                job.setRpsPolicy(rpsSetting.getRPSPolicyUUID());
                job.setRpsDataStoreDisplayName(rpsSetting.getRPSDataStoreDisplayName());
            }
            return true;
            
        }
        catch (Exception e)
        {
            logger.error("Failed in setCopyJobDetails()", e);
        }
        return false;    
    }
    
    /**
     * Registers one node's advanced-schedule job: build and fill the CopyJob, drop any recorded
     * job with the same name, store the durable job, then attach one trigger per schedule entry.
     * Errors are logged and not thrown, so saveCopyConfiguration goes on to the next node.
     */
    private void createAdvanceSchedule(SharePointScheduledExportConfiguration config, SharePointCopyNode node) throws SchedulerException
    {
        logger.info("create advanceSchedule - start");
        if (config.getSchedule() == null)
        {
            logger.info("No advanced schedule");
            return;
        }
        
        try
        {
            SharePointBackupConfig conf = SharePointBackupService.getInstance().getSharePointBackupConfig(config.getPlanGlobalUUID(), node.getNodeUUID());
            CopyJob job = CRPUtil.getCopyJob(config, null);
            if (!setCopyJobDetails(job, node.getNodeUUID()))
            {
                return;
            }
            
            job.setJobLauncher(5);
            job.setJobType(0x2);
            
            JobDetail jobDetail = createJobDetail(node.getNodeUUID());
            // Must run before addJob. With replace set to false, Quartz's addJob fails when the
            // key already exists. If the old name is not in jobNames4Adv, nothing is deleted here
            // and that failure is logged by the SchedulerException catch below.
            cleanSchedule(jobDetail.getKey().getName());
            
            jobDetail.getJobDataMap().put("launchByRPS", false);
            jobDetail.getJobDataMap().put("Job", job);
            jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());
            jobDetail.getJobDataMap().put("planGlobalGuid", config.getPlanGlobalUUID());
            jobDetail.getJobDataMap().put("nodeUUID", node.getNodeUUID());
            jobDetail.getJobDataMap().put("D2DServerName", ExtendServiceUtil.getNodeName(conf.getSharePointNodeList().get(0)));
            jobDetail.getJobDataMap().put("onDemandJob", false);

            // The name is recorded before the job is stored, so a later save can remove it by this
            // name.
            addJobNames(jobDetail.getKey().getName());
            
            scheduler.addJob(jobDetail, false);
            List<ArcserveTrigger> triggers = AdvanceScheduleUtils
                    .getCopyTriggers(config.getSchedule());
            // An empty trigger list leaves the durable job stored with no triggers, so it never
            // fires by itself.
            if (!triggers.isEmpty())
            {
                int triggerNumber = 1;
                for (ArcserveTrigger trigger : triggers)
                {
                    trigger.setJobKey(jobDetail.getKey());

                    // Trigger keys are the trigger name, node UUID and a 1-based index. Example:
                    // node n1 with two triggers gets SHAREPOINTCopyJobTriggern11 and
                    // SHAREPOINTCopyJobTriggern12.
                    trigger.setTriggerKey(new TriggerKey(getTriggerName() + node.getNodeUUID() + triggerNumber,
                            getTriggerGroupName()));
                    triggerNumber++;
                    scheduler.scheduleJob(trigger);
                }
                logger.debug("custom schedule is created");
            }
            
        }
        catch (SchedulerException se)
        {
	        logger.error("Failed to schedule copy job for quartz error"
	                + se.getMessage());
        }
        catch (Exception e)
        {
            logger.error("Failed to schedule copy job" + e.getMessage());
        }
        logger.info("create advanceSchedule - end");
    }
    
    /**
     * Runs resumeCopyJobs on a new named thread, so the caller, such as service startup, does not
     * wait for native calls or scheduling.
     */
    public void resumeAsync()
    {
        Thread thread = new Thread()
        {
            public void run()
            {
            	resumeCopyJobs();
            }
        };
        thread.setName("Restart-Resume-Thread for "
                + this.getClass().getSimpleName());
        thread.start();
    }
    
    /**
     * For every plan guid found in the SharePoint config folder and each of its nodes, it
     * registers the node with the activity log syncher and rebuilds the advanced schedule. It then
     * submits an immediate copy if canCopyJobBeSubmitted allows it. Plans without a backup config
     * are skipped.
     */
    public void resumeCopyJobs() 
    {
        logger.info("Start to resume all sharepoint copy job.");
        List<String> planGlobalGuids = SharePointBackupService.getInstance().getAllPlanGlobalGuids(ServiceContext.getInstance().getSharePointConfigFolderPath());
        for(String planGlobalGuid : planGlobalGuids)
        {
            logger.info("Resuming sharepoint copy job: " + planGlobalGuid);
            SharePointBackupConfig backupConfig =
                SharePointBackupService.getInstance().getSharePointBackupConfig(planGlobalGuid);
            if (backupConfig == null)
            {
                continue;
            }

            for (SharePointNode node : backupConfig.getSharePointNodeList())
            {
                ActivityLogSyncher.getInstance().addVM(node.getNodeUUID());
                logger.info("Resuming sharepoint copy job nodeid: "+ node.getNodeUUID());
                try
                {
                    //need to delete and re schedule advace schedule 
                    configureAdvanceSchedule(planGlobalGuid, node.getNodeUUID());
                    // This job only carries the plan and node ids to canCopyJobBeSubmitted. The
                    // submit call afterwards builds its own fresh CopyJob from the saved settings.
                    CopyJob job = new CopyJob();
                    job.setPlanGlobalUUID(planGlobalGuid);
                    job.setVmInstanceUUID(node.getNodeUUID());
                    if (canCopyJobBeSubmitted(job, node.getNodeUUID()))
                    {
                        submitCopyJob(job.getPlanGlobalUUID(), node.getNodeUUID());
                    }
                }
                catch (Exception e)
                {
                    // A failure is logged per node, so the loop goes on with the remaining nodes
                    // and plans.
                    logger.error(e);
                }
            }
        }
    }
    
    /**
     * Reloads the saved settings, sets the node id on that in-memory copy only, and hands it with
     * this service and the scheduler field to CRPUtil.createAdvanceSchedule. Plans without
     * settings or without an advanced schedule are left alone.
     */
    public void configureAdvanceSchedule(String planGlobalGuid, String nodeUUID) {
        try
        {
            logger.debug("configureAdvanceSchedule SharePoint ");
            ScheduledExportConfiguration exportConfig = getScheduledExportConfiguration(planGlobalGuid);
            if (exportConfig==null) {
                logger.info("No need to configure schedule because ScheduledExportConfiguration is null");
                return;
            }
            exportConfig.setVmInstanceUUID(nodeUUID);
            if (CRPUtil.hasAdvanceSchedule(exportConfig.getSchedule()))
            {
                CRPUtil.createAdvanceSchedule(
                        exportConfig, this, scheduler);
            }
        }
        catch (ServiceException | SchedulerException e)
        {
            logger.error("Failed to schedule copy job : ", e);
        }
    }
    
    /**
     * Sets the source credentials and session path from the backup config found for the job's plan
     * and node. It returns false when the config is missing or the lookup throws, which stops
     * canCopyJobBeSubmitted.
     */
    public boolean setBackupDetails(CopyJob job)
    {
        try
        {
            SharePointBackupConfig backupConfig = SharePointBackupService.getInstance().getSharePointBackupConfig(job.getPlanGlobalUUID(), job.getVmInstanceUUID());
            if (backupConfig == null) {
                logger.error("Failed to check. Please configure the backup settings.");
                return false;
            }
            job.setUserName(backupConfig.getUserName());
            job.setPassword(backupConfig.getPassword());
            
            job.setSessionPath(backupConfig.getDestination());
            return true;
        }
        catch (Exception e)
        {
            logger.error("Failed to get backup configuration", e);
            return false;
        }
    }
    
    /**
     * Repeats the plan-and-node lookup that setBackupDetails just succeeded with, and copies RPS
     * host, data store, policy and display name when present. It always returns true.
     */
    public boolean setRpsDetails(CopyJob job)
    {
        SharePointBackupConfig backupConfig = SharePointBackupService.getInstance().getSharePointBackupConfig(job.getPlanGlobalUUID(), job.getVmInstanceUUID());
        BackupRPSDestSetting rpsSetting = backupConfig.getBackupRpsDestSetting();
        if (rpsSetting != null) {
            job.setRpsHost(rpsSetting.getRpsHost());
            job.setRpsDataStore(rpsSetting.getRPSDataStore());
            job.setRpsPolicy(rpsSetting.getRPSPolicyUUID());
            job.setRpsDataStoreDisplayName(rpsSetting.getRPSDataStoreDisplayName());
        }
        return true;
    }    
    
    

    @SuppressWarnings("deprecation")
    public void submitAdhocCrpJob(CopyJob job) throws ServiceException
    {
        try
        {
            
            if (job == null)
            {
                logger.info("Job is null don't need to schedule");
                return;
            }
            
            // Marked ad hoc so that the private submitCopyJob keeps this job as given instead of
            // rebuilding it from saved settings.
            job.setAdhoc(true);
            SharePointBackupConfig conf = SharePointBackupService.getInstance().getSharePointBackupConfig(job.getPlanGlobalUUID(), job.getVmInstanceUUID());
            if (conf != null)
            {
                // The session path is taken from the first node's backup destination whenever a
                // backup config is found.
                job.setSessionPath(conf.getSharePointNodeList().get(0).getDestination());
            }

            if (job.getCloudInfo() == null)
            {
                //local CRP job
                String destPath = job.getDestinationPath();
                String sourceServer = CRPUtil.getLastFolderName(job
                        .getSessionPath());
                logger.debug("Server name(folder name) :" + sourceServer);
                // For a local copy, the session path's last folder name must be non-empty. It is
                // passed to appendHostNameIfNeeded, which may extend the destination path.
                if (sourceServer == null || sourceServer.length() == 0)
                {
                    throw new ServiceException(
                            FlashServiceErrorCode.CopyJob_InvalidSessionPath);
                }

                destPath = BackupService.getInstance().appendHostNameIfNeeded(
                        destPath, sourceServer, job.getUserName(), job.getPassword(), 1);
                job.setDestinationPath(destPath);
            } 
            
            Lock lock = null;
            // Captured once, so the same password is used for both the connect and the disconnect
            // in the finally block.
            String password = job.getPassword();
            try {
                lock = RemoteFolderConnCache.getInstance()
                        .getLockByPath(job.getSessionPath());
                if (lock != null)
                {
                    lock.lock();
                }       
                getNativeFacade().NetConn(job.getUserName(), password, job.getSessionPath());
                
                String encryptPwd = getNativeFacade().getSessPwdFromKeyMgmtBySessNum(
                        job.getSessionNumber(), job.getSessionPath());
                job.setEncryptPassword(encryptPwd);
            }
            finally 
            {
                // Unlocks and disconnects even when the connect or password lookup threw. That
                // exception then reaches the outer catch.
                if (lock != null)
                {
                    lock.unlock();
                }
                
                try
                {
                    getNativeFacade().disconnectRemotePath(job.getSessionPath(), null, job.getUserName(), password, false);
                }
                catch(Exception e)
                {
                    logger.error("Disconnection " + job.getSessionPath() + " failed");
                }
            }
            
            
            Scheduler scheduler = SharePointBackupService.getInstance().getOtherScheduler();
            if (scheduler == null)
            {
                logger.error("cannot get scheduler...");
                return;
            }
            
            // Uses the job's own plan and node ids. A null scheduler above ends the call with only
            // a log entry.
            submitCopyJob(job, scheduler, job.getPlanGlobalUUID(), job.getVmInstanceUUID());        
           
        }
        catch (Exception e)
        {
            // Only ServiceExceptions reach the caller. Any other failure, including one from
            // scheduling, is logged and swallowed.
            logger.error(e.getMessage(),e);
            if (e instanceof ServiceException) {
                throw (ServiceException)e;
            }
        }
    }
    
    /**
     * Validation runs only when scheduled export is enabled; a disabled configuration returns 0
     * without checks. The share branch needs a backup config to check anything, while the cloud
     * branch validates the bucket. A present advanced schedule is validated in either case. Other
     * failures become the internal-error fault.
     */
    public long validateScheduledExportConfiguration(ScheduledExportConfiguration configuration, String nodeUUID) throws ServiceException    //copy schedule
    {
        try
        {
            boolean isEnabled = configuration.isEnableScheduledExport();
            if (isEnabled)
            {
                if (! configuration.isCopyToCloud())
                {
                    SharePointBackupConfig conf = SharePointBackupService.getInstance().
                            getSharePointBackupConfig(configuration.getPlanGlobalUUID(), configuration.getVmInstanceUUID());
                    if (conf != null)
                    {
                        // The first node's backup destination stands for the source. Its last
                        // folder name must be non-empty before the destination is validated
                        // against it.
                        String sessionPath = conf.getSharePointNodeList().get(0).getDestination();
                        String sourceServer = CRPUtil.getLastFolderName(sessionPath);
                        logger.debug("Server name(folder name) :" + sourceServer);
                        if (sourceServer == null || sourceServer.length() == 0)
                        {
                            throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidSessionPath);
                        }
                          
                        ScheduledExportConfigurationValidator validator = new ScheduledExportConfigurationValidator();
                        
                        validator.validateDestination(configuration, sourceServer);
                    }
                }
                else {
                    CRPUtil.validateBucket(configuration, this);
                }
                
                if (configuration.getSchedule() != null) {
                    AdvanceScheduleValidator.validateAdvanceSchedule(configuration.getSchedule(), true, false);
                }
            }
            return 0;
        }
        catch (Exception e)
        {
            logger.error("Office365 ScheduledExportConfiguration Validation Failed:", e);
            if (e instanceof ServiceException) {
                throw (ServiceException)e;
            }
            throw generateInternalErrorAxisFault();
        }
    }
        
    /**
     * Validates and queues a manual copy. The order is: source folder name, job and path
     * validation, RPS data-store check, same-path check, destination extension and length check,
     * destination preparation, then an immediate trigger. A null scheduler ends the call quietly
     * after validation.
     */
    public void submitSharePointCopyJob(CopyJob job, String planGlobalGuid) throws ServiceException
    {
        logger.debug("submitOffice365CopyJob - start");
        SharePointBackupConfig config = SharePointBackupService.getInstance().getSharePointBackupConfig(planGlobalGuid);
        
        int pathMaxWithoutHostName = 0;
        RpsPolicy4D2D rpsPolicy = null;
        
        String sourceServer = getLastFolderName(job.getSessionPath()); 
        logger.debug("Server name(folder name) :" + sourceServer);
        if (sourceServer == null || sourceServer.length() == 0)
        {
            throw new ServiceException(
                    FlashServiceErrorCode.CopyJob_InvalidSessionPath);
        }
        
        CopyJobValidator copyJobValidator = new CopyJobValidator();
        try
        {
            copyJobValidator.validate(job);
            //get rps path max length without host name and vm name
            pathMaxWithoutHostName = copyJobValidator.validateDestPath(job, sourceServer);
            rpsPolicy = SettingsService.instance().checkDataStore4Job(job.getRpsHost(), job.getRpsDataStore(), 2L);
        }
        catch(ServiceException e)
        {
            logger.info("submitOffice365CopyJob Validation Failed:" + e.getErrorCode());
            throw e;
        }
        
        Scheduler scheduler = 
            SharePointBackupService.getInstance().getOtherScheduler();
        
        if (scheduler == null)
        {
            return;
        }
        
        // Run both before and after the destination is extended, so neither the raw nor the final
        // path may equal the source path.
        checkSameSourceDestPath(job);
        String originalDest = job.getDestinationPath();
        String dest = appendVMInfoIfNeeded(job.getDestinationPath(), sourceServer, null, config.isD2dOrRPSDestType());
        
        // Checks length only when the destination grew. Example: original \\srv\copy (10
        // characters, no trailing separator) makes backslash 1. With a limit of 12, a 16-character
        // result exceeds 13, so generatePathExeedLimitException is called.
        if (!StringUtil.isEmptyOrNull(dest) && !StringUtil.isEmptyOrNull(originalDest) && dest.length() > originalDest.length()) {
            //append one bit if it doesn't contain "\\" or "/"
            int backslash = 1;
            if (originalDest.endsWith("\\") || originalDest.endsWith("/")) {
                backslash = 0;
            }
            
            if (dest.length() > pathMaxWithoutHostName + backslash) {
                copyJobValidator.generatePathExeedLimitException(pathMaxWithoutHostName, sourceServer);
            }
        }
        
        job.setDestinationPath(dest);
                
        checkSameSourceDestPath(job);

        String username = job.getDestinationUserName();
        String password = job.getDestinationPassword();
        
        if (username == null)
        {
            username = "";
        }
        
        if (password == null)
        {
            password = "";
        }

        logger.debug("username" + username);
        String domain = "";        
        // Same split as in handleCRPToNetworkShare: CORP\bob gives domain CORP and user bob,
        // otherwise the domain stays empty.
        int indx = username.indexOf('\\'); 
        if (indx > 0 && indx < username.length() - 1)
        {
            domain = username.substring(0, indx);
            username = username.substring(indx + 1);
        }

        // The final destination path is prepared before the job is scheduled.
        getNativeFacade().initCopyDestination(dest, domain, username, password);

        try
        {
            // A null group makes Quartz use its default group. The name is fixed per node, so a
            // second submission while the first is still stored fails in scheduleJob and is
            // reported as the internal-error fault.
            JobDetailImpl jobDetail = new JobDetailImpl("CopyJob"
                    + job.getVmInstanceUUID(), null, SharePointCopyJob.class);
            
            jobDetail.getJobDataMap().put("Job",job);
            jobDetail.getJobDataMap().put("manualFlag", true);
            jobDetail.getJobDataMap().put("launchByRPS",false);
            jobDetail.getJobDataMap().put("planGlobalGuid", planGlobalGuid);
            jobDetail.getJobDataMap().put("nodeUUID", job.getVmInstanceUUID());
            jobDetail.getJobDataMap().put("D2DServerName", ExtendServiceUtil.getNodeName(config.getSharePointNodeList().get(0)));
            jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());
            
            // The hash key is set on the same CopyJob already placed in the data map, before
            // scheduleJob below.
            if (rpsPolicy != null) {
                String hashKey =
                        BackupService.getInstance().getNativeFacade().getRPSDataStoreHashKey(
                                rpsPolicy.getDataStoreSharedPath(),
                                rpsPolicy.getStoreUserName(),
                                rpsPolicy.getStorePassword(), 0,
                                rpsPolicy.getEncryptionPassword());
                job.setDataStoreHashKey(hashKey);
            }
            jobDetail.getJobDataMap().put("rpsPolicyUUID", job.getRpsPolicy());
            jobDetail.getJobDataMap().put("rpsDataStoreUUID", job.getRpsDataStore());
            jobDetail.getJobDataMap().put("rpsDataStoreDisplayName",job.getRpsDataStoreDisplayName());
            jobDetail.getJobDataMap().put("rpsHost", job.getRpsHost());
            
            //set the job detail parameters 
            jobDetail.getJobDataMap().put("onDemandJob", true);
            
            SimpleTriggerImpl trigger = ScheduleUtils
                    .makeImmediateTrigger(0, 0);
            trigger.setName(jobDetail.getName() + "Trigger");
            scheduler.scheduleJob(jobDetail, trigger);
            logger.debug("submitOffice365CopyJob - end");
        }
        catch (Throwable e)
        {
            logger.error("submitOffice365CopyJob()", e);
            throw generateInternalErrorAxisFault();
        }
    }
    
	/**
	 * Runs an RPS-requested copy at once in the runNow group. It is refused with
	 * Common_OtherJobIsRunning when another job of type 2 is active for the node. The plan guid
	 * comes from the argument's job detail group, and it returns 0 once scheduled.
	 */
	public long copyNow(CopyJobArg jobArg) throws ServiceException
	{
		try
		{
		    if (BaseVSphereJob.isJobRunning(jobArg.getJobScript().getVmInstanceUUID(), String.valueOf(2))) {
                throw generateAxisFault(FlashServiceErrorCode.Common_OtherJobIsRunning);
            }
		    
		    SharePointBackupConfig config = SharePointBackupService.getInstance().getSharePointBackupConfig(
		            jobArg.getJobDetailGroup());
		    JobDetailImpl jobDetail = new JobDetailImpl("CopyJob"
		            + jobArg.getJobScript().getVmInstanceUUID(), "runNow", SharePointCopyJob.class);

		    jobDetail.getJobDataMap().put("launchByRPS",true);
		    jobDetail.getJobDataMap().put("Job", jobArg.getJobScript());
		    jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());
		    jobDetail.getJobDataMap().put("planGlobalGuid", jobArg.getJobDetailGroup());
		    jobDetail.getJobDataMap().put("nodeUUID", jobArg.getD2dServerUUID());
		    jobDetail.getJobDataMap().put("D2DServerName", ExtendServiceUtil.getNodeName(config.getSharePointNodeList().get(0)));
		    jobDetail.getJobDataMap().put("rpsPolicyUUID", jobArg.getPolicyUUID());
		    jobDetail.getJobDataMap().put("rpsDataStoreUUID", jobArg.getDataStoreUUID());
		    jobDetail.getJobDataMap().put("rpsDataStoreDisplayName",jobArg.getDataStoreName());
		    jobDetail.getJobDataMap().put("jobID", jobArg.getJobId());
		    jobDetail.getJobDataMap().put("rpsHost", jobArg.getSrcRps());
		    
		    jobDetail.getJobDataMap().put("onDemandJob", jobArg.isOnDemand());
		    jobDetail.getJobDataMap().put("runNow", Boolean.TRUE);
		    
		    SimpleTriggerImpl trigger = ScheduleUtils.makeImmediateTrigger(0, 0);
		    trigger.setName(jobDetail.getName() + "Trigger");
		    trigger.setGroup("runNow");
			
			SharePointBackupService.getInstance().getOtherScheduler().scheduleJob(jobDetail, trigger);
			logger.debug("copyNow - end");
			
		}
		catch (ServiceException se){
		    // Rethrown unchanged, so the other-job-running fault reaches the caller instead of
		    // being turned into the internal-error fault.
		    throw se;
		}
		catch (Throwable e)
		{
			logger.error("copyNow()", e);
            throw generateInternalErrorAxisFault();
		}

		return 0;

		
	}
	
	

	/**
	 * Returns the last path segment and strips a bracketed suffix. Examples: C:\bk\NodeA\ gives
	 * NodeA, /mnt/bk/NodeA[2] gives NodeA, and C:\a/b gives b. Null, empty, no separator, a
	 * segment ending in ] without [ after its first character, or a segment that starts with [ all
	 * give null.
	 */
	protected String getLastFolderName(String sourcePath)
    {
        if (sourcePath == null || sourcePath.isEmpty())
        {
            return null;
        }
        if (sourcePath.endsWith("\\") || sourcePath.endsWith("/"))
        {
            sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
        }

        int indexBSlash = sourcePath.lastIndexOf("\\");
        int indexSlash = -1;
        // Whichever of backslash and slash occurs last is used as the separator, so mixed paths
        // still yield the final segment.
        if (indexBSlash < 0 || sourcePath.lastIndexOf("/") > indexBSlash)
        {
            indexSlash = sourcePath.lastIndexOf("/");
        }
        else
        {
            indexSlash = indexBSlash;
        }

        if (indexSlash >= 0)
        {
            String retPath = sourcePath.substring(indexSlash + 1);
            if (retPath.endsWith("]"))
            {
                int indx = retPath.lastIndexOf("[");
                if (indx > 0)
                {
                    return retPath.substring(0, indx);
                }
            }
            else
            {
                return retPath;
            }
        }
        return null;
    }
	
	/**
     * Check, and exception if the source and destination path of the job are
     * the same
     * 
     * @param job
     * @throws ServiceException
     */
    protected String checkSameSourceDestPath(CopyJob job) throws ServiceException 
    {
        // Both paths are compared case-insensitively after one trailing separator is dropped.
        // Example: \\SRV\bk\ and \\srv\bk match and throw CopyJob_SameSourceDestPath. Null paths
        // become empty, so two null paths also match.
        String destinationPath = getNormalizedPath(job.getDestinationPath());
        String sourcePath = getNormalizedPath(job.getSessionPath());
        if (destinationPath.equalsIgnoreCase(sourcePath)) 
        {
            throw new ServiceException(FlashServiceErrorCode.CopyJob_SameSourceDestPath);
        }
        return destinationPath;
    }
    
    /**
     * Removes exactly one trailing slash or backslash and maps null to the empty string. Example:
     * C:\bk\\ becomes C:\bk\.
     */
    protected String getNormalizedPath(String destinationPath) 
    {
        String path = destinationPath == null ? "" : destinationPath;
        if (path.endsWith("\\") || path.endsWith("/")) 
        {
            path = path.substring(0, path.length() - 1);
        }

        return path;
    }

}
