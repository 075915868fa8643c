package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.NextScheduleEvent;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.RetryPolicy;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.ThrottleItem;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JJobScriptRestoreOptionSP;
import com.ca.arcflash.webservice.jobqueue.ExtendBackUpJobQueue;
import com.ca.arcflash.webservice.scheduler.extend.BaseExtendJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendLocalJobQueueTask;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupThrottleJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointMakeupProcessor;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.internal.BackupJobConverter;
import com.ca.arcflash.webservice.service.internal.backup.SharePointBackupParameter;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Owns the SharePoint backup plans. Each plan is kept as the XML file
 * SharePointBackup_<plan global GUID>.xml in the SharePoint configuration folder, its passwords
 * encrypted. A plan's backups run as SharePointBackupJob: one job per backup type in the plan's job
 * group, fired by the triggers of the type's schedule, or once by hand.
 */
public class SharePointBackupService extends ExtendBackupService {
	private static final Logger logger = Logger.getLogger(SharePointBackupService.class);
	private static final String CONFIG_PREFIX = "SharePointBackup_";
	private static final String CONFIG_SUFFIX = ".xml";
	private static final String[] BACKUP_TYPE_NAMES = {"Full", "Incremental", "Resync"};
	private static final SharePointBackupService instance = new SharePointBackupService();
	private Scheduler backupScheduler;
	private Scheduler otherScheduler;
	private ExtendBackUpJobQueue<SharePointBackupJob> backupJobQueue;

	private SharePointBackupService() {
	}

	public static SharePointBackupService getInstance() {
		return instance;
	}

	/**
	 * Saves the plan of the configuration under planGlobalGuid, replacing what was kept before,
	 * with its copy settings once they are validated (a plan without them has none). A save whose
	 * copy settings are refused leaves the plan as it was.
	 */
	public synchronized long saveSharePointConfiguration(SharePointConfiguration configuration, String planGlobalGuid)
			throws ServiceException {
		if (configuration == null || configuration.getBackupConfiguration() == null
				|| StringUtil.isEmptyOrNull(planGlobalGuid)) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		SharePointBackupConfig config = configuration.getBackupConfiguration();
		config.setPlanGlobalGuid(planGlobalGuid);
		ScheduledExportConfiguration copyConfig = configuration.getCopyConfiguration();
		SharePointBackupConfig previous = getSharePointBackupConfig(planGlobalGuid);
		saveSharePointBackupConfig(config);
		schedulePlan(config);
		try {
			if (copyConfig != null) {
				copyConfig.setPlanGlobalUUID(planGlobalGuid);
				SharePointCopyService.getInstance().validateScheduledExportConfiguration(copyConfig, null);
			}
			SharePointCopyService.getInstance().saveCopyConfiguration(copyConfig, config);
		} catch (Exception e) {
			if (previous == null) {
				getConfigFile(planGlobalGuid).delete();
				unschedulePlan(planGlobalGuid);
			} else {
				saveSharePointBackupConfig(previous);
				schedulePlan(previous);
			}
			if (e instanceof ServiceException) {
				throw (ServiceException) e;
			}
			logger.error("Fail to save the copy settings of plan " + planGlobalGuid, e);
			throw generateInternalErrorAxisFault();
		}
		return 0;
	}

	/**
	 * The plan's configuration with its copy settings; with a node, narrowed to that node, and with
	 * only a node, the plan that holds the node.
	 */
	public SharePointConfiguration getSharePointConfiguration(String planGlobalGuid, String nodeUUID)
			throws ServiceException {
		SharePointBackupConfig config = StringUtil.isEmptyOrNull(planGlobalGuid)
				? getSharePointBackupConfigByNodeUUID(nodeUUID) : getSharePointBackupConfig(planGlobalGuid, nodeUUID);
		if (config == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		configuration.setCopyConfiguration(SharePointCopyService.getInstance().getScheduledExportConfiguration(
				config.getPlanGlobalGuid()));
		return configuration;
	}

	/**
	 * Removes the nodes from the plan, which takes planGuid when one is given; a plan left without
	 * nodes is deleted. Returns how many nodes were removed.
	 */
	public synchronized long removeSharePointNodeList(String planGlobalGuid, List<String> nodeUUIDList, String planGuid)
			throws ServiceException {
		SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid);
		if (config == null || nodeUUIDList == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		List<SharePointNode> nodes = config.getSharePointNodeList();
		int count = nodes.size();
		nodes.removeIf(node -> nodeUUIDList.contains(node.getNodeUUID()));
		if (nodes.isEmpty()) {
			logger.info("Remove plan " + planGlobalGuid);
			getConfigFile(planGlobalGuid).delete();
			unschedulePlan(planGlobalGuid);
			SharePointCopyService.getInstance().removeCopyConfiguration(planGlobalGuid);
		} else {
			if (!StringUtil.isEmptyOrNull(planGuid)) {
				config.setPlanGuid(planGuid);
			}
			saveSharePointBackupConfig(config);
		}
		return count - nodes.size();
	}

	/**
	 * The whole plan, or null when there is none.
	 */
	public SharePointBackupConfig getSharePointBackupConfig(String planGlobalGuid) {
		File file = getConfigFile(planGlobalGuid);
		if (!file.isFile()) {
			return null;
		}
		SharePointBackupConfig config = JAXB.unmarshal(file, SharePointBackupConfig.class);
		ExtendServiceUtil.decrypt(config);
		return config;
	}

	/**
	 * The plan narrowed to the node, as getSingleNodeConfig makes it; the whole plan for a null
	 * node; null when the plan does not hold the node.
	 */
	public SharePointBackupConfig getSharePointBackupConfig(String planGlobalGuid, String nodeUUID) {
		SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid);
		if (config == null || nodeUUID == null) {
			return config;
		}
		for (SharePointNode node : config.getSharePointNodeList()) {
			if (nodeUUID.equals(node.getNodeUUID())) {
				return getSingleNodeConfig(config, node);
			}
		}
		return null;
	}

	/**
	 * The plan holding the node, narrowed to it.
	 */
	public SharePointBackupConfig getSharePointBackupConfigByNodeUUID(String nodeUUID) {
		for (String planGlobalGuid : getAllPlanGlobalGuids(ServiceContext.getInstance().getSharePointConfigFolderPath())) {
			SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid, nodeUUID);
			if (config != null) {
				return config;
			}
		}
		return null;
	}

	/**
	 * A copy of the plan narrowed to the node: its node list holds only the node, and its
	 * destination is the node's. The destination of a node of a plan to a recovery point server is
	 * its folder in the data store of the server's policy (BackupJobConverter.getDataStoreFolder),
	 * where its backups go.
	 */
	public SharePointBackupConfig getSingleNodeConfig(SharePointBackupConfig config, SharePointNode node) {
		SharePointBackupConfig single = copy(config);
		RpsPolicy4D2D rpsPolicy = checkRPS4Backup(config);
		if (rpsPolicy != null) {
			SharePointNode inStore = new SharePointNode();
			inStore.setNodeUUID(node.getNodeUUID());
			inStore.setNodeName(node.getNodeName());
			inStore.setDestination(BackupJobConverter.getDataStoreFolder(rpsPolicy, node));
			node = inStore;
		}
		single.setDestination(node.getDestination());
		List<SharePointNode> nodes = new ArrayList<SharePointNode>();
		nodes.add(node);
		single.setSharePointNodeList(nodes);
		return single;
	}

	/**
	 * The plan as the backup services share it: planGUID is the plan global GUID its schedules are
	 * grouped by, and a single-node plan has its node's destination.
	 */
	public BackupConfiguration convert2BackupConfiguration(SharePointBackupConfig config) {
		BackupConfiguration backupConfig = new BackupConfiguration();
		backupConfig.setPlanGUID(config.getPlanGlobalGuid());
		List<SharePointNode> nodes = config.getSharePointNodeList();
		backupConfig.setDestination(nodes != null && nodes.size() == 1 ? nodes.get(0).getDestination()
				: config.getDestination());
		backupConfig.setUserName(config.getUserName());
		backupConfig.setPassword(config.getPassword());
		backupConfig.setD2dOrRPSDestType(config.isD2dOrRPSDestType());
		backupConfig.setBackupRpsDestSetting(config.getBackupRpsDestSetting());
		backupConfig.setDisablePlan(config.isDisablePlan());
		backupConfig.setThrottleSchedule(config.getThrottleSchedule());
		return backupConfig;
	}

	public List<String> getAllPlanGlobalGuids(String configFolder) {
		List<String> guids = new ArrayList<String>();
		String[] names = new File(configFolder).list();
		if (names != null) {
			for (String name : names) {
				if (name.startsWith(CONFIG_PREFIX) && name.endsWith(CONFIG_SUFFIX)) {
					guids.add(name.substring(CONFIG_PREFIX.length(), name.length() - CONFIG_SUFFIX.length()));
				}
			}
		}
		return guids;
	}

	/**
	 * The plan as convert2BackupConfiguration gives it.
	 */
	public BackupConfiguration getBackupConfiguration(String planGlobalGuid) throws ServiceException {
		SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid);
		if (config == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		return convert2BackupConfiguration(config);
	}

	/**
	 * The scheduler of the plans' backups; a new one after stop.
	 */
	public synchronized Scheduler getBackupSchedule() throws SchedulerException {
		if (backupScheduler == null || backupScheduler.isShutdown()) {
			backupScheduler = createScheduler("SharePointBackupScheduler");
		}
		return backupScheduler;
	}

	/**
	 * The scheduler of the plans' other jobs (copies), running from its first use until stop; null when
	 * it cannot be made.
	 */
	public synchronized Scheduler getOtherScheduler() {
		try {
			if (otherScheduler == null || otherScheduler.isShutdown()) {
				otherScheduler = createScheduler("SharePointOtherScheduler");
				otherScheduler.start();
			}
		} catch (SchedulerException e) {
			logger.error("Fail to start the SharePoint scheduler of other jobs", e);
			return null;
		}
		return otherScheduler;
	}

	/**
	 * Starts the backup scheduler with the saved plans' schedules, and resumes the jobs that were
	 * running when the web service stopped.
	 */
	public void start() {
		try {
			for (String planGlobalGuid : getAllPlanGlobalGuids(ServiceContext.getInstance().getSharePointConfigFolderPath())) {
				schedulePlan(getSharePointBackupConfig(planGlobalGuid));
			}
			getBackupSchedule().start();
		} catch (SchedulerException | ServiceException e) {
			logger.error("Fail to start the SharePoint backup scheduler", e);
		}
		BaseExtendJob.resumeJobs(getRunningJobsFolderPath(), SharePointBackupJob.class);
		// the backups the schedules missed while the web service was down
		for (String planGlobalGuid : getAllPlanGlobalGuids(ServiceContext.getInstance().getSharePointConfigFolderPath())) {
			SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid);
			for (SharePointNode node : config.getSharePointNodeList()) {
				makeup(getSingleNodeConfig(config, node));
			}
		}
		loadWaitingJobs();
	}

	/**
	 * Stops the schedulers and keeps the running jobs to resume them at the next start.
	 */
	public void stop() {
		saveWaitingJobs();
		BaseExtendJob.serializeRunningJobs(getRunningJobsFolderPath());
		try {
			getBackupSchedule().shutdown();
			getOtherScheduler().shutdown();
		} catch (SchedulerException e) {
			logger.error("Fail to stop the SharePoint schedulers", e);
		}
	}

	public String getBackupJobGroupName(String planGUID) {
		return "SharePointBackup_" + planGUID;
	}

	public String getFullBackupTriggerGroupName(String planGUID) {
		return "SharePointFullBackupTrigger_" + planGUID;
	}

	public String getIncBackupTriggerGroupName(String planGUID) {
		return "SharePointIncrementalBackupTrigger_" + planGUID;
	}

	public String getResyncBackupTriggerGroupName(String planGUID) {
		return "SharePointResyncBackupTrigger_" + planGUID;
	}

	/**
	 * Replaces the plan's scheduled jobs: one per backup type whose schedule is enabled, first
	 * fired at the plan's start time (or the first time after now that is a whole number of
	 * intervals from it: the fire times passed are skipped as misfires, and are left to the makeup
	 * of missed backups), then every interval; and the job applying the plan's throttle schedule.
	 */
	private void schedulePlan(SharePointBackupConfig config) throws ServiceException {
		String planGlobalGuid = config.getPlanGlobalGuid();
		BackupSchedule[] schedules = {config.getFullBackupSchedule(), config.getIncrementalBackupSchedule(),
				config.getResyncBackupSchedule()};
		String[] triggerGroups = {getFullBackupTriggerGroupName(planGlobalGuid), getIncBackupTriggerGroupName(planGlobalGuid),
				getResyncBackupTriggerGroupName(planGlobalGuid)};
		try {
			unschedulePlan(planGlobalGuid);
			for (int type = 0; type < schedules.length; type++) {
				BackupSchedule schedule = schedules[type];
				if (schedule == null || !schedule.isEnabled() || schedule.getInterval() <= 0) {
					continue;
				}
				JobDetail job = JobBuilder.newJob(SharePointBackupJob.class)
						.withIdentity(BACKUP_TYPE_NAMES[type], getBackupJobGroupName(planGlobalGuid))
						.usingJobData("planGlobalGuid", planGlobalGuid).usingJobData("backupType", type)
						.usingJobData("jobName", BACKUP_TYPE_NAMES[type] + " Backup").build();
				Trigger trigger = TriggerBuilder.newTrigger().withIdentity(BACKUP_TYPE_NAMES[type], triggerGroups[type])
						.startAt(new Date(config.getStartTime())).withSchedule(SimpleScheduleBuilder.simpleSchedule()
								.withIntervalInMinutes(schedule.getInterval()).repeatForever()
								.withMisfireHandlingInstructionNextWithRemainingCount()).build();
				getBackupSchedule().scheduleJob(job, trigger);
			}
			scheduleThrottle(config);
		} catch (SchedulerException e) {
			logger.error("Fail to schedule plan " + planGlobalGuid, e);
			throw generateInternalErrorAxisFault();
		}
	}

	private void unschedulePlan(String planGlobalGuid) throws ServiceException {
		try {
			Scheduler scheduler = getBackupSchedule();
			scheduler.deleteJobs(new ArrayList<>(scheduler.getJobKeys(GroupMatcher.jobGroupEquals(getBackupJobGroupName(planGlobalGuid)))));
			scheduler.deleteJobs(new ArrayList<>(scheduler.getJobKeys(GroupMatcher.jobGroupEquals(getThrottleGroupName(planGlobalGuid)))));
		} catch (SchedulerException e) {
			logger.error("Fail to unschedule plan " + planGlobalGuid, e);
			throw generateInternalErrorAxisFault();
		}
	}

	/**
	 * Runs a backup of the plan's node (every node for a null one) now, by hand.
	 */
	public long backupSharePoint(int backupType, String planGlobalGuid, String jobName, String nodeUUID)
			throws ServiceException {
		if (getSharePointBackupConfig(planGlobalGuid, nodeUUID) == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		JobBuilder job = JobBuilder.newJob(SharePointBackupJob.class)
				.withIdentity("Manual_" + UUID.randomUUID(), getBackupJobGroupName(planGlobalGuid))
				.usingJobData("planGlobalGuid", planGlobalGuid).usingJobData("backupType", backupType)
				.usingJobData("manualFlag", true).usingJobData("jobName", jobName);
		if (nodeUUID != null) {
			job.usingJobData("nodeUUID", nodeUUID);
		}
		try {
			getBackupSchedule().scheduleJob(job.build(), TriggerBuilder.newTrigger().startNow().build());
		} catch (SchedulerException e) {
			logger.error("Fail to start the backup of plan " + planGlobalGuid, e);
			throw generateInternalErrorAxisFault();
		}
		return 0;
	}

	/**
	 * Runs now the job a recovery point server launches back: the backup of the plan's node with
	 * the server's job id, run here (launchByRPS).
	 */
	public long launchBackupByRPS(BackupJobArg arg) throws ServiceException {
		if (arg == null || getSharePointBackupConfig(arg.getPlanGlobalGuid(), arg.getD2dUUID()) == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		JobDetail job = JobBuilder.newJob(SharePointBackupJob.class)
				.withIdentity("RPS_" + arg.getJobId() + "_" + arg.getD2dUUID(), getBackupJobGroupName(arg.getPlanGlobalGuid()))
				.usingJobData("planGlobalGuid", arg.getPlanGlobalGuid()).usingJobData("nodeUUID", arg.getD2dUUID())
				.usingJobData("jobName", arg.getJobName()).usingJobData("backupType", arg.getBackupType())
				.usingJobData("manualFlag", arg.isManual()).usingJobData("jobID", arg.getJobId())
				.usingJobData("oriJobID", arg.getOriJobID()).usingJobData("retriedTimes", arg.getRetryTimes())
				.usingJobData("periodRetentionFlag", arg.getPeriodRetentionFlag()).usingJobData("launchByRPS", true).build();
		try {
			getBackupSchedule().scheduleJob(job, TriggerBuilder.newTrigger().startNow().build());
		} catch (SchedulerException e) {
			logger.error("Fail to launch the job " + arg.getJobId() + " of plan " + arg.getPlanGlobalGuid(), e);
			throw generateInternalErrorAxisFault();
		}
		return 0;
	}

	/**
	 * A scheduled backup of the node is missed when a job of the node is still running.
	 */
	public boolean isBackupJobMissed(JobExecutionContext context, SharePointBackupJob job) {
		return BaseExtendJob.isNodeJobRunning(job.getNodeUUID());
	}

	/**
	 * A job goes on when the plan still backs up the node and has not changed since the job was
	 * scheduled.
	 */
	public boolean isContinueJob(String nodeUUID, String planGuid, String planGlobalGuid, String planTaskUUID) {
		SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid, nodeUUID);
		return config != null && Objects.equals(config.getPlanGuid(), planGuid)
				&& Objects.equals(config.getPlanTaskUUID(), planTaskUUID);
	}

	public BackupJobArg generateBackupJobArg(long shrmemid, String jobName, long jobType, int backupType,
			String planGlobalGuid, String nodeUUID, String nodeName, int periodRetentionFlag,
			BackupRPSDestSetting rpsDestSetting, long scheduledTime, boolean isManual, long oriJobID, int retryTimes) {
		BackupJobArg arg = new BackupJobArg();
		arg.setJobId(shrmemid);
		arg.setJobName(jobName);
		arg.setJobType(jobType);
		arg.setBackupType(backupType);
		arg.setPlanGlobalGuid(planGlobalGuid);
		arg.setD2dUUID(nodeUUID);
		arg.setD2dName(nodeName);
		arg.setPeriodRetentionFlag(periodRetentionFlag);
		arg.setDataStoreUUID(rpsDestSetting.getRPSDataStore());
		arg.setPolicyUUID(rpsDestSetting.getRPSPolicy());
		arg.setScheduledTime(scheduledTime);
		arg.setManual(isManual);
		arg.setOriJobID(oriJobID);
		arg.setRetryTimes(retryTimes);
		return arg;
	}

	/**
	 * The policy of the recovery point server the plan backs up to; null for other destinations
	 * or when the server does not answer.
	 */
	public RpsPolicy4D2D checkRPS4Backup(SharePointBackupConfig config) {
		if (config.isD2dOrRPSDestType() || config.getBackupRpsDestSetting() == null) {
			return null;
		}
		RpsHost host = config.getBackupRpsDestSetting().getRpsHost();
		try {
			return RPSServiceProxyManager.getServiceByHost(host).getRPSPolicy(config.getBackupRpsDestSetting().getRPSPolicy());
		} catch (Exception e) {
			logger.error("Fail to get the policy from " + host.getRhostname(), e);
			return null;
		}
	}

	/**
	 * Starts the engine's backup; 0 when it started.
	 */
	public long backup(JJobScript jobScript) throws ServiceException {
		long ret = getNativeFacade().backup(jobScript);
		if (ret != 0) {
			logger.error("The backup job " + jobScript.getUlJobID() + " did not start, error " + ret);
		}
		return ret;
	}

	/**
	 * A skipped backup leaves no backup of its period, so it is made up as a missed one.
	 */
	public void makeupSkippedBackup(String nodeUUID) {
		makeupMissedBackup(nodeUUID);
	}

	/**
	 * Runs the node's last scheduled backup again now when it was missed (see
	 * AbstractBackUpMakeUpProcessor), as the retry policy allows.
	 */
	public void makeupMissedBackup(String nodeUUID) {
		makeup(getSharePointBackupConfigByNodeUUID(nodeUUID));
	}

	private void makeup(SharePointBackupConfig singleNodeConfig) {
		if (singleNodeConfig != null && !singleNodeConfig.isDisablePlan()) {
			new SharePointMakeupProcessor().makeup(new SharePointBackupParameter(singleNodeConfig));
		}
	}

	/**
	 * Runs the node's failed backup once more, the policy's interval after now, as retry retryTimes
	 * of the job oriJobID; not when the retry policy is off or allows fewer retries.
	 */
	public void retryFailedBackup(int backupType, int periodRetentionFlag, int retryTimes, long oriJobID,
			String planGlobalGuid, String nodeUUID) {
		try {
			RetryPolicy policy = getRetryPolicy(CommonService.RETRY_BACKUP);
			if (!policy.isEnabled() || retryTimes > policy.getMaxTimes()) {
				logger.info("No retry " + retryTimes + " of the failed backup " + oriJobID + " of " + nodeUUID);
				return;
			}
			JobDetail job = JobBuilder.newJob(SharePointBackupJob.class)
					.withIdentity("Retry_" + nodeUUID + "_" + oriJobID + "_" + retryTimes, getBackupJobGroupName(planGlobalGuid))
					.usingJobData("backupType", backupType).usingJobData("periodRetentionFlag", periodRetentionFlag)
					.usingJobData("retriedTimes", retryTimes).usingJobData("oriJobID", oriJobID)
					.usingJobData("planGlobalGuid", planGlobalGuid).usingJobData("nodeUUID", nodeUUID)
					.usingJobData("jobName", WebServiceMessages.getResource("retryPolicyJobName")).build();
			Date time = new Date(System.currentTimeMillis() + policy.getInterval() * 60000L);
			getBackupSchedule().scheduleJob(job, TriggerBuilder.newTrigger().startAt(time).build());
			logger.info("Retry " + retryTimes + " of the failed backup " + oriJobID + " of " + nodeUUID + " at " + time);
		} catch (ServiceException | SchedulerException e) {
			logger.error("Fail to retry the failed backup " + oriJobID + " of " + nodeUUID, e);
		}
	}

	/**
	 * The next time one of the plan's backup schedules fires; null when none will.
	 */
	public NextScheduleEvent getNextScheduleEvent(SharePointBackupConfig config) throws ServiceException {
		String planGlobalGuid = config.getPlanGlobalGuid();
		Date now = new Date();
		NextScheduleEvent next = null;
		try {
			for (String group : new String[] {getFullBackupTriggerGroupName(planGlobalGuid),
					getIncBackupTriggerGroupName(planGlobalGuid), getResyncBackupTriggerGroupName(planGlobalGuid)}) {
				for (TriggerKey key : getBackupSchedule().getTriggerKeys(GroupMatcher.triggerGroupEquals(group))) {
					Date time = getBackupSchedule().getTrigger(key).getFireTimeAfter(now);
					if (time != null && (next == null || time.before(next.getDate()))) {
						next = new NextScheduleEvent();
						next.setDate(time);
					}
				}
			}
		} catch (SchedulerException e) {
			logger.error("Fail to read the schedule of plan " + planGlobalGuid, e);
			throw generateInternalErrorAxisFault();
		}
		return next;
	}

	/**
	 * The policy of the recovery point server of the configuration, as checkRPS4Backup of a plan.
	 */
	public RpsPolicy4D2D checkRPS4Backup(BackupConfiguration configuration) {
		SharePointBackupConfig config = new SharePointBackupConfig();
		config.setD2dOrRPSDestType(configuration.isD2dOrRPSDestType());
		config.setBackupRpsDestSetting(configuration.getBackupRpsDestSetting());
		return checkRPS4Backup(config);
	}

	private String getThrottleGroupName(String planGlobalGuid) {
		return "SharePointThrottle_" + planGlobalGuid;
	}

	/**
	 * Runs SharePointBackupThrottleJob now, so the running jobs get the plan's throttle at once,
	 * and then at each boundary of the plan's throttle schedule.
	 */
	private void scheduleThrottle(SharePointBackupConfig config) throws SchedulerException {
		String group = getThrottleGroupName(config.getPlanGlobalGuid());
		JobDetail job = JobBuilder.newJob(SharePointBackupThrottleJob.class).withIdentity("Throttle", group)
				.usingJobData("planGlobalGuid", config.getPlanGlobalGuid()).build();
		Set<Trigger> triggers = new HashSet<Trigger>();
		triggers.add(TriggerBuilder.newTrigger().withIdentity("Now", group).startNow().build());
		for (ThrottleItem item : config.getThrottleSchedule() != null ? config.getThrottleSchedule() : new ArrayList<ThrottleItem>()) {
			for (int minute : new int[] {item.getFromMinute() % 1440, item.getToMinute() % 1440}) {
				triggers.add(TriggerBuilder.newTrigger().withIdentity("At" + minute, group)
						.withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(minute / 60, minute % 60)).build());
			}
		}
		getBackupSchedule().scheduleJob(job, triggers, true);
	}

	/**
	 * The queue the nodes' backup jobs wait in; at most the setting sharepoint.backup.jobs of them
	 * run at once.
	 */
	public synchronized ExtendBackUpJobQueue<SharePointBackupJob> getBackupJobQueue() {
		if (backupJobQueue == null) {
			backupJobQueue = new ExtendBackUpJobQueue<SharePointBackupJob>(Integer.parseInt(CommonUtil.getSetting("sharepoint.backup.jobs")),
					"SharePointBackupJobQueue", SharePointBackupJob.class);
		}
		return backupJobQueue;
	}

	/**
	 * Keeps the jobs that wait in the queue, to run them at the next start, and stops the queue. The
	 * jobs are kept without their plans, whose passwords stay in the plans' files only.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void saveWaitingJobs() {
		if (backupJobQueue == null) {
			return;
		}
		for (Runnable task : backupJobQueue.getQueuesForReadOnly()) {
			((ExtendLocalJobQueueTask<SharePointBackupJob>) task).getJob().setSingleNodeConfig(null);
		}
		backupJobQueue.saveToFile();
		backupJobQueue.destroy();
		backupJobQueue = null;
	}

	/**
	 * Fires again, at once, each job that waited in the queue when the web service stopped: the
	 * backup of its plan's node, with its type, name, retries and whether it was started by hand.
	 */
	private void loadWaitingJobs() {
		for (SharePointBackupJob job : getBackupJobQueue().loadFromFile()) {
			JobDetail detail = JobBuilder.newJob(SharePointBackupJob.class)
					.withIdentity("Waiting_" + UUID.randomUUID(), getBackupJobGroupName(job.getPlanGlobalGuid()))
					.usingJobData("planGlobalGuid", job.getPlanGlobalGuid()).usingJobData("nodeUUID", job.getNodeUUID())
					.usingJobData("backupType", job.getBackupType()).usingJobData("jobName", job.getJobName())
					.usingJobData("oriJobID", job.getOriJobID()).usingJobData("retriedTimes", job.getRetryTimes())
					.usingJobData("manualFlag", job.isManual()).build();
			try {
				getBackupSchedule().scheduleJob(detail, TriggerBuilder.newTrigger().startNow().build());
			} catch (SchedulerException e) {
				logger.error("Fail to queue again the backup of node " + job.getNodeUUID(), e);
			}
		}
	}

	private String getRunningJobsFolderPath() {
		return ServiceContext.getInstance().getSharePointConfigFolderPath() + "RunningJobs";
	}

	private static Scheduler createScheduler(String name) throws SchedulerException {
		Properties properties = new Properties();
		properties.setProperty("org.quartz.scheduler.instanceName", name);
		properties.setProperty("org.quartz.threadPool.threadCount", "3");
		properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		return new StdSchedulerFactory(properties).getScheduler();
	}

	private void saveSharePointBackupConfig(SharePointBackupConfig config) throws ServiceException {
		SharePointBackupConfig stored = copy(config);
		ExtendServiceUtil.encrypt(stored);
		File file = getConfigFile(config.getPlanGlobalGuid());
		try {
			file.getParentFile().mkdirs();
			JAXB.marshal(stored, file);
		} catch (DataBindingException e) {
			logger.error("Fail to save plan " + file, e);
			throw generateInternalErrorAxisFault();
		}
	}

	private File getConfigFile(String planGlobalGuid) {
		return new File(ServiceContext.getInstance().getSharePointConfigFolderPath() + CONFIG_PREFIX + planGlobalGuid
				+ CONFIG_SUFFIX);
	}

	private static SharePointBackupConfig copy(SharePointBackupConfig config) {
		StringWriter xml = new StringWriter();
		JAXB.marshal(config, xml);
		return JAXB.unmarshal(new StringReader(xml.toString()), SharePointBackupConfig.class);
	}

	/**
	 * Restores the items (SharePoint item URLs as the session lists them) of session sessionNum of
	 * the node's backup destination sessionRootPath, with the options, now: a SharePointRestoreJob
	 * on the other scheduler. Returns the restore job's id.
	 */
	public long restoreSharePointItems(String nodeUUID, String sessionRootPath, long sessionNum, String[] itemUrls,
			JJobScriptRestoreOptionSP option) throws ServiceException {
		if (StringUtil.isEmptyOrNull(nodeUUID) || StringUtil.isEmptyOrNull(sessionRootPath) || itemUrls == null
				|| itemUrls.length == 0 || option == null || StringUtil.isEmptyOrNull(option.getPwszDestFolder())
				&& StringUtil.isEmptyOrNull(option.getPwszDestNodeUrl())) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		long jobID = getNativeFacade().newJobID();
		JobDataMap data = new JobDataMap();
		data.put("nodeUUID", nodeUUID);
		data.put("jobID", jobID);
		data.put("sessionRootPath", sessionRootPath);
		data.put("sessionNum", sessionNum);
		data.put("itemUrls", new ArrayList<String>(Arrays.asList(itemUrls)));
		data.put("restoreOption", option);
		data.put("NativeFacade", getNativeFacade());
		try {
			Scheduler scheduler = getOtherScheduler();
			scheduler.scheduleJob(JobBuilder.newJob(SharePointRestoreJob.class).withIdentity("Restore_" + jobID,
					"SharePointRestore_" + nodeUUID).usingJobData(data).build(), TriggerBuilder.newTrigger().startNow().build());
			scheduler.start();
		} catch (SchedulerException e) {
			logger.error("Fail to start the restore of node " + nodeUUID, e);
			throw generateInternalErrorAxisFault();
		}
		logger.info("Restore job " + jobID + " of node " + nodeUUID + ": " + Arrays.toString(itemUrls));
		return jobID;
	}
}
