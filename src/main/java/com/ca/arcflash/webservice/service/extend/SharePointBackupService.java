package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jobqueue.ExtendBackUpJobQueue;
import com.ca.arcflash.webservice.scheduler.extend.BaseExtendJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendLocalJobQueueTask;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupJob;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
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
	 * Saves the plan of the configuration under planGlobalGuid, replacing what was kept before.
	 */
	public synchronized long saveSharePointConfiguration(SharePointConfiguration configuration, String planGlobalGuid)
			throws ServiceException {
		if (configuration == null || configuration.getBackupConfiguration() == null
				|| StringUtil.isEmptyOrNull(planGlobalGuid)) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		SharePointBackupConfig config = configuration.getBackupConfiguration();
		config.setPlanGlobalGuid(planGlobalGuid);
		saveSharePointBackupConfig(config);
		schedulePlan(config);
		return 0;
	}

	/**
	 * The plan's configuration; with a node, narrowed to that node, and with only a node, the
	 * plan that holds the node.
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
		// a plan saved without nodes reads back with no node list
		for (SharePointNode node : config.getSharePointNodeList() != null ? config.getSharePointNodeList()
				: new ArrayList<SharePointNode>()) {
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
	 * A copy of the plan whose node list holds only the node.
	 */
	public SharePointBackupConfig getSingleNodeConfig(SharePointBackupConfig config, SharePointNode node) {
		SharePointBackupConfig single = copy(config);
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
	 * The scheduler of the plans' backups.
	 */
	public synchronized Scheduler getBackupSchedule() throws SchedulerException {
		if (backupScheduler == null) {
			backupScheduler = createScheduler("SharePointBackupScheduler");
		}
		return backupScheduler;
	}

	/**
	 * The scheduler of the plans' other jobs (copies).
	 */
	public synchronized Scheduler getOtherScheduler() throws SchedulerException {
		if (otherScheduler == null) {
			otherScheduler = createScheduler("SharePointOtherScheduler");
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
	 * intervals from it), then every interval.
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
				long interval = schedule.getInterval() * 60000L;
				long start = config.getStartTime();
				long now = System.currentTimeMillis();
				if (start < now) {
					start += ((now - start) / interval + 1) * interval;
				}
				Trigger trigger = TriggerBuilder.newTrigger().withIdentity(BACKUP_TYPE_NAMES[type], triggerGroups[type])
						.startAt(new Date(start)).withSchedule(SimpleScheduleBuilder.simpleSchedule()
								.withIntervalInMinutes(schedule.getInterval()).repeatForever()).build();
				getBackupSchedule().scheduleJob(job, trigger);
			}
		} catch (SchedulerException e) {
			logger.error("Fail to schedule plan " + planGlobalGuid, e);
			throw generateInternalErrorAxisFault();
		}
	}

	private void unschedulePlan(String planGlobalGuid) throws ServiceException {
		try {
			Scheduler scheduler = getBackupSchedule();
			scheduler.deleteJobs(new ArrayList<>(scheduler.getJobKeys(GroupMatcher.jobGroupEquals(getBackupJobGroupName(planGlobalGuid)))));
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

	public void makeupSkippedBackup(String nodeUUID) {
		logger.debug("No makeup of skipped backups of " + nodeUUID);
	}

	public void makeupMissedBackup(String nodeUUID) {
		logger.debug("No makeup of missed backups of " + nodeUUID);
	}

	public void retryFailedBackup(int backupType, int periodRetentionFlag, int retryTimes, long oriJobID,
			String planGlobalGuid, String nodeUUID) {
		logger.info("No retry policy for the failed backup " + oriJobID + " of " + nodeUUID);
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
	 * backup of its plan's node, with its type, name and retries.
	 */
	private void loadWaitingJobs() {
		for (SharePointBackupJob job : getBackupJobQueue().loadFromFile()) {
			JobDetail detail = JobBuilder.newJob(SharePointBackupJob.class)
					.withIdentity("Waiting_" + UUID.randomUUID(), getBackupJobGroupName(job.getPlanGlobalGuid()))
					.usingJobData("planGlobalGuid", job.getPlanGlobalGuid()).usingJobData("nodeUUID", job.getNodeUUID())
					.usingJobData("backupType", job.getBackupType()).usingJobData("jobName", job.getJobName())
					.usingJobData("oriJobID", job.getOriJobID()).usingJobData("retriedTimes", job.getRetryTimes()).build();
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
}
