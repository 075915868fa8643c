/*
 * Runs SharePoint backups from a Quartz trigger, in two roles. The scheduled instance reads the
 * plan config and job-data keys in execute, then builds one new SharePointBackupJob per SharePoint
 * node, holding a single-node config and copied settings, and hands each to the "AsyncTaskRunner"
 * pool inside a BaseExtendJobTask. Each per-node job offers two run paths: submitToRPS sends a
 * BackupJobArg to the RPS host, and doJob converts its config to a JJobScript and starts the
 * backup through SharePointBackupService. Per-node methods read their node from element 0 of
 * singleNodeConfig's node list, so they need that config set. serializeToDisk and
 * resumeSerialization carry the scalar state across restarts, and afterComplete asks for makeup
 * and retry backups.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.rps.webservice.data.RPSJobInfo;
import com.ca.arcflash.service.common.CommonUtils;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.edge.datasync.EdgeDataSynchronization;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.ExtendBackupService;
import com.ca.arcflash.webservice.service.extend.ExtendServiceUtil;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;
import com.ca.arcflash.webservice.service.extend.SharePointCopyService;
import com.ca.arcflash.webservice.service.internal.BackupJobConverter;
import com.ca.arcflash.webservice.service.rps.JobService;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;
import com.ca.arcflash.webservice.util.TheadPoolManager;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.io.FileNotFoundException;
import java.util.Observer;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * SharePoint Backup Quartz Job
 */
public class SharePointBackupJob extends BaseExtendJob {
	private static final Logger logger = Logger.getLogger(SharePointBackupJob.class);

	/**
	 * node specific configuration.
	 */
	private SharePointBackupConfig singleNodeConfig;

	/**
	 * backup method type
	 */
	private int backupType;

	/**
	 * period retention flag, used to compute the catalog flag.
	 */
	private int periodRetentionFlag;

	/**
	 * Original Job ID, the first job id in initial failed job chain
	 */
	private long oriJobID;

	/**
	 * times the failed backup has been retried
	 */
	private int retryTimes;
	/**
	 * Observers passed to preprocess in doJob; on resume the copy-service entry is added only when
	 * the catalog flag allows it.
	 */
	public static final Observer[] observers = new Observer[] {SharePointCopyService.getInstance()};

	@Override
	protected long getDefaultJobType() {
		// Default job type, passed into the RPS BackupJobArg and written into the job history
		// built from scalar fields.
		return 95L;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Runs the base job handling before planGlobalGuid and nodeUUID, inherited fields, are
		// used for the config lookup below.
		super.execute(context);

		SharePointBackupConfig config = SharePointBackupService.getInstance().getSharePointBackupConfig(planGlobalGuid, nodeUUID);
		// With no config or no nodes nothing is dispatched and the trigger ends quietly apart from
		// the log.
		if (config == null || config.getSharePointNodeList() == null || config.getSharePointNodeList().isEmpty()) {
			logger.error("Invalid parameter: SharePointBackupConfig or SharePointNodeList is null in plan " + planGlobalGuid);
			return;
		}
		// Without the key, backupType keeps its previous value, 0 on a fresh instance.
		if (context.getJobDetail().getJobDataMap().containsKey("backupType")) {
			backupType = context.getJobDetail().getJobDataMap().getInt("backupType");
		}

		// manualFlag must be read before the paused-plan test so a manual run of a paused plan
		// still goes ahead.
		if (context.getJobDetail().getJobDataMap().containsKey("manualFlag")) {
			isManual = context.getJobDetail().getJobDataMap().getBoolean("manualFlag");
		}

		if (config.isDisablePlan() && !isManual) {
			logger.info("Do not execute the SharePoint backup job [planGlobalGuid=" + planGlobalGuid + ", nodeUUID=" + nodeUUID + ", jobName=" + name + ", jobType=" + backupType
							+ "], since the plan is paused.");
			return;
		}

		periodRetentionFlag = ExtendServiceUtil.getPeriodFlag(context.getJobDetail());

		// A jobID from the job data is reused for each per-node job; without it each per-node job
		// gets its own id from initShrmemid.
		if (context.getJobDetail().getJobDataMap().containsKey("jobID")) {
			shrmemid = context.getJobDetail().getJobDataMap().getLong("jobID");
		}

		if (context.getJobDetail().getJobDataMap().containsKey("oriJobID")) {
			oriJobID = context.getJobDetail().getJobDataMap().getLong("oriJobID");
			logger.info("oriJobID: " + oriJobID);
		}

		if (context.getJobDetail().getJobDataMap().containsKey("retriedTimes")) {
			retryTimes = context.getJobDetail().getJobDataMap().getInt("retriedTimes");
			logger.info("retryTimes: " + retryTimes);
		}

		// Submission goes to the RPS whenever the config's D2D-or-RPS destination flag is false.
		boolean submitToRPS = !config.isD2dOrRPSDestType();
		boolean launchByRPS = false;
		if (context.getJobDetail().getJobDataMap().containsKey("launchByRPS")) {
			launchByRPS = context.getJobDetail().getJobDataMap().getBoolean("launchByRPS");
		}

		SharePointBackupJob job = null;
		for (SharePointNode node : config.getSharePointNodeList()) {
			job = generateSharePointBackupJob(config, node);
			// The schedule-conflict check runs only for plain scheduled runs; if it throws, the
			// error is logged and the node is still submitted.
			if (isScheduledJob(launchByRPS)) {
				try {
					if (SharePointBackupService.getInstance().isBackupJobMissed(context, job)) {
						logger.info("Due to schedule confict, miss backup node " + node.getNodeUUID());
						continue;
					}
				} catch (Exception e) {
					logger.error("isBackupJobMissed occurs exception.", e);
				}
			}

			BaseExtendJobTask<SharePointBackupJob> task = new BaseExtendJobTask<SharePointBackupJob>(job, submitToRPS, launchByRPS);
			// Submission is asynchronous, so execute returns before any node's backup runs.
			TheadPoolManager.getThreadPool("AsyncTaskRunner").submit(task);
		}
	}

	private boolean isScheduledJob(boolean launchByRPS) {
		// False for manual runs, RPS-launched runs, retries and runs named like the retry-policy
		// job (case-insensitive); for example retryTimes 1 gives false, so a retry is never
		// dropped as missed.
		return !isManual && !launchByRPS && getRetryTimes() <= 0 && !name.equalsIgnoreCase(WebServiceMessages.getResource("retryPolicyJobName"));
	}

	/**
	 * generate SharePoint backup job for single node
	 * 
	 * @param config all configuration about SharePoint backup plan
	 * @param node   the node to back up
	 * @return job
	 */
	private SharePointBackupJob generateSharePointBackupJob(SharePointBackupConfig config, SharePointNode node) {
		// The per-node config narrows the plan config to one node; later methods rely on that node
		// being element 0 of its list.
		SharePointBackupConfig singleNodeconfig = SharePointBackupService.getInstance().getSingleNodeConfig(config, node);

		SharePointBackupJob job = new SharePointBackupJob();
		job.setPlanGlobalGuid(this.getPlanGlobalGuid());
		job.setNodeUUID(node.getNodeUUID());
		job.setNodeName(node.getNodeName());

		job.setSingleNodeConfig(singleNodeconfig);
		job.setJobName(this.getJobName());
		job.setBackupType(this.getBackupType());
		job.setPeriodRetentionFlag(this.getPeriodRetentionFlag());
		// RPS data store and policy details come from the plan-level destination setting, shared
		// by every node of the plan.
		job.updateRPSInfo(config.getBackupRpsDestSetting());
		job.setPlanUUID(config.getPlanGuid());

		job.shrmemid = this.shrmemid;
		// A value of 0 or less means no id came from the job data, so a fresh one is allocated.
		if (job.shrmemid <= 0L) {
			job.initShrmemid();
		}

		job.setScheduledTime(this.getScheduledTime());
		job.isManual = this.isManual;
		job.setOriJobID(this.oriJobID);
		job.setRetryTimes(this.retryTimes);
		return job;
	}

	@Override
	void submitToRPS() {
		// Builds the submission from the single-node config, not from the fields of the dispatcher
		// that created this job.
		logger.debug("submitToRPS() start. SingleNodeConfig: " + ExtendServiceUtil.printObject(this.getSingleNodeConfig(), SharePointBackupConfig.class));

		SharePointBackupConfig config = this.getSingleNodeConfig();
		if (config == null) {
			logger.error("Invalid parameter: SharePointBackupConfig is null.");
			return;
		} else {

			String planGlobalGuid = config.getPlanGlobalGuid();

			String nodeUUID = config.getSharePointNodeList().get(0).getNodeUUID();
			String nodeName = config.getSharePointNodeList().get(0).getNodeName();

			BackupRPSDestSetting backupRpsDestSetting = config.getBackupRpsDestSetting();
			// When checkRPS4Job rejects the destination setting nothing is submitted and this
			// method logs nothing further.
			if (this.checkRPS4Job(backupRpsDestSetting)) {
				BackupJobArg arg = SharePointBackupService.getInstance().generateBackupJobArg(shrmemid, this.getJobName(), this.getDefaultJobType(), this.getBackupType(), planGlobalGuid, nodeUUID,
						nodeName, this.getPeriodRetentionFlag(), backupRpsDestSetting, this.getScheduledTime(), this.isManual, oriJobID, retryTimes);
				logger.info("Submit SharePoint backup job to RPS " + backupRpsDestSetting.getRpsHost().getRhostname());
				logger.info("BackupJobArg: " + ExtendServiceUtil.printObject(arg, BackupJobArg.class));
				JobService.getInstance().submitBackup(arg, backupRpsDestSetting.getRpsHost());
			}
		}
	}

	@Override
	void doJob() {
		try {
			logger.debug("Do backup job: " + ExtendServiceUtil.printObject(this.getSingleNodeConfig(), SharePointBackupConfig.class));
			SharePointBackupConfig config = this.getSingleNodeConfig();
			if (config == null) {
				logger.error("Invalid parameter: SharePointBackupConfig is null.");
				return;
			}

			// A null policy is tolerated for a D2D-or-RPS destination; for an RPS-only destination
			// it stops the monitor and ends the job.
			RpsPolicy4D2D rpsPolicy = SharePointBackupService.getInstance().checkRPS4Backup(config);
			if (!config.isD2dOrRPSDestType() && rpsPolicy == null) {
				logger.error("Can't get RPS policy from RPS server. So end the job.");
				this.stopJobMonitor();
				return;
			}

			BackupJobConverter jobConverter = new BackupJobConverter();
			JJobScript jobScript = jobConverter.convert(config, this.getBackupType(), this.getPeriodRetentionFlag(), rpsPolicy);
			jobScript.setPwszComments(this.getJobName());
			jobScript.setUlJobID(this.shrmemid);
			// Throttling is fixed at the value current when the script is built.
			jobScript.setDwThrottlingByKB(ExtendServiceUtil.getCurrentThrottling(config));

			// False from preprocess means a monitor is already running, so no second backup is
			// started.
			if (!this.preprocess(jobScript, observers)) {
				logger.debug("Job monitor is running, exist");
				return;
			}

			// 0 means the backup started; the monitor then carries the job, and afterComplete
			// handles the outcome.
			long result = SharePointBackupService.getInstance().backup(jobScript);

			if (result == 0L) {
				return;
			}

			logger.info("Job failed. So stop job monitor and sync to Console.");
			// Any other result is treated like an exception: monitor stopped, status 3 set, and a
			// data sync flagged.
			this.stopJobMonitor();
			this.setJobStatus(3L);
			EdgeDataSynchronization.SetSyncDataFlag();
		} catch (ServiceException e) {
			logger.error("fail to run SharePoint backup job. planGlobalGuid: " + singleNodeConfig.getPlanGlobalGuid() + " nodeID: " + singleNodeConfig.getSharePointNodeList().get(0).getNodeUUID());
			logger.error(e);
			this.stopJobMonitor();
			this.setJobStatus(3L);
			EdgeDataSynchronization.SetSyncDataFlag();
		}
	}

	public SharePointBackupConfig getSingleNodeConfig() {
		return singleNodeConfig;
	}

	public void setSingleNodeConfig(SharePointBackupConfig singleNodeConfig) {
		this.singleNodeConfig = singleNodeConfig;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public int getPeriodRetentionFlag() {
		return periodRetentionFlag;
	}

	public void setPeriodRetentionFlag(int periodRetentionFlag) {
		this.periodRetentionFlag = periodRetentionFlag;
	}

	public long getOriJobID() {
		return oriJobID;
	}

	public void setOriJobID(long oriJobID) {
		this.oriJobID = oriJobID;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	/**
	 * Make the job identification be the current node id
	 */
	@Override
	public String getJobIndentification() {
		String res = null;
		try {
			// Any failure, such as a null config or empty node list, falls back to the base
			// identification.
			res = getSingleNodeConfig().getSharePointNodeList().get(0).getNodeUUID();
		} catch (Throwable e) {
			res = super.getJobIndentification();
		}
		return res;
	}

	@Override
	String generateJobIdentity() {
		// Identity combines plan guid, node UUID and job id, so jobs of the same node differ only
		// by job id.
		return ExtendBackupService.generateJobIdentity(getSingleNodeConfig().getPlanGlobalGuid(), getSingleNodeConfig().getSharePointNodeList().get(0).getNodeUUID(), shrmemid);
	}

	/**
	 * Check if the job is waiting at RPS
	 * 
	 * @return true means the job is waiting at RPS, otherwise the job is not or can't confirm the job at RPS
	 */
	@Override
	boolean isWaitingAtRps() {
		boolean result = false;
		try {
			// Queries the destination data store's waiting jobs; a match needs both the same job
			// id and the same node UUID.
			RPSJobInfo[] rpsWaitingJobs = RPSServiceProxyManager.getServiceByHost(getSingleNodeConfig().getBackupRpsDestSetting().getRpsHost()).getRPSWaitingJobs(
							getSingleNodeConfig().getBackupRpsDestSetting().getRPSDataStore());
			for (RPSJobInfo rpsJobInfo : rpsWaitingJobs) {
				if (rpsJobInfo.getJobId() == this.shrmemid && rpsJobInfo.getD2duuid().equals(getSingleNodeConfig().getSharePointNodeList().get(0).getNodeUUID())) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			// Failure to reach the RPS reads as not waiting, so callers cannot tell not waiting
			// from unknown.
			logger.error("Failed to get RPS waiting jobs", e);
		}
		return result;
	}

	/**
	 * Check if the job is running at RPS
	 * 
	 * @return true means the job is running at RPS, otherwise the job is not or can't confirm the job at RPS
	 */
	@Override
	boolean isRunningAtRps() {
		boolean result = false;
		try {
			// Same matching as isWaitingAtRps, applied to the running-job list; errors likewise
			// return false.
			RPSJobInfo[] rpsRunningJobs = RPSServiceProxyManager.getServiceByHost(getSingleNodeConfig().getBackupRpsDestSetting().getRpsHost()).getRPSRunningJobs(
							getSingleNodeConfig().getBackupRpsDestSetting().getRPSDataStore());
			for (RPSJobInfo rpsJobInfo : rpsRunningJobs) {
				if (rpsJobInfo.getJobId() == this.shrmemid && rpsJobInfo.getD2duuid().equals(getSingleNodeConfig().getSharePointNodeList().get(0).getNodeUUID())) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			logger.error("Failed to get RPS running jobs", e);
		}
		return result;
	}

	@Override
	JJobHistory generateJJobHistory(JJobScript jobScript) {
		SharePointNode node = getSingleNodeConfig().getSharePointNodeList().get(0);
		return ExtendServiceUtil.generateJobHistory(jobScript, getSingleNodeConfig().getPlanGuid(), node.getNodeUUID(), node.getNodeName());
	}

	@Override
	boolean isContinueJob() {
		SharePointBackupConfig config = getSingleNodeConfig();
		boolean isContinueJob = SharePointBackupService.getInstance().isContinueJob(config.getSharePointNodeList().get(0).getNodeUUID(), config.getPlanGuid(), planGlobalGuid,
						config.getPlanTaskUUID());
		if (!isContinueJob) {
			logger.warn("Job is skipped, because policy is changed");
			// A plan change skips the run and a missed-job email goes out before false is
			// returned.
			sendMissedJobEmail(config.getEmail(), null, config.getDestination(), false);
		}
		return isContinueJob;
	}

	@Override
	void serializeToDisk(String serilizeFileName) {
		// Only these scalar fields are saved, the job id among them so that the resumed job's
		// monitor finds the engine's job, and the retry chain's first job id and count.
		// singleNodeConfig is reloaded from the service on resume. Write errors are only logged.
		BaseExtendJobSerilizeContext context = new BaseExtendJobSerilizeContext();

		try {

			context.setPlanGlobalGuid(planGlobalGuid);

			context.setNodeUUID(nodeUUID);

			context.setNodeName(nodeName);

			context.setJobName(name);

			context.setScheduledTime(scheduledTime);
			context.setBackupType(backupType);
			context.setPeriodRetentionFlag(periodRetentionFlag);

			context.setManual(isManual);
			context.setRpsDataStoreName(rpsDataStoreName);
			context.setRpsDataStoreUUID(rpsDataStoreUUID);
			context.setRpsPolicyUUID(rpsPolicyUUID);
			context.setPlanUUID(planUUID);
			context.setShrmemid(shrmemid);
			context.setOriJobID(oriJobID);
			context.setRetryTimes(retryTimes);

			CommonUtils.serializedToDisk(context, serilizeFileName);

		} catch (ClassNotFoundException | FileNotFoundException | JAXBException e) {
			logger.error(e);
		}

	}

	@Override
	void resumeSerialization(String serilizeFileName) {

		try {
			// Restores fields in an order that matters: the plan guid and node UUID must be set
			// before the config lookup, and the config and periodRetentionFlag before the catalog
			// flag.
			BaseExtendJobSerilizeContext context = (BaseExtendJobSerilizeContext) CommonUtils.deSerializedFromDisk(
					serilizeFileName,
					BaseExtendJobSerilizeContext.class);

			planGlobalGuid = context.getPlanGlobalGuid();
			nodeUUID = context.getNodeUUID();
			nodeName = context.getNodeName();
			name = context.getJobName();
			scheduledTime = context.getScheduledTime();
			backupType = context.getBackupType();
			periodRetentionFlag = context.getPeriodRetentionFlag();
			isManual = context.isManual();

			// Reloaded with the same two-argument lookup execute uses, so the config reflects the
			// plan as it is at resume time.
			singleNodeConfig = SharePointBackupService.getInstance().getSharePointBackupConfig(planGlobalGuid, nodeUUID);
			rpsDataStoreName = context.getRpsDataStoreName();
			rpsDataStoreUUID = context.getRpsDataStoreUUID();
			rpsPolicyUUID = context.getRpsPolicyUUID();
			planUUID = context.getPlanUUID();
			shrmemid = context.getShrmemid();
			oriJobID = context.getOriJobID();
			retryTimes = context.getRetryTimes();

			if (observers == null) {
				return;
			}
			int catalogFlag = ExtendServiceUtil.getCatalogFlag(singleNodeConfig, periodRetentionFlag, false);

			// copy service observers are added only when bit 0x400 of the catalog flag is set
			for (Observer observer : observers) {
				// Observers whose toString lacks "CopyService" are always added; for example a
				// catalog flag of 0x400 adds the copy observer, while 0 leaves it out.
				if (!observer.toString().contains("CopyService") || (catalogFlag & 0x400) == 1024) {
					addObserver(observer);
				}
			}

		} catch (FileNotFoundException | JAXBException e) {
			logger.error(e);
		}

	}

	@Override
	BackupEmail getEmailSettings() {
		// With no config loaded there are no email settings to return.
		if (getSingleNodeConfig() == null)
			return null;
		else
			return getSingleNodeConfig().getEmail();
	}

	@Override
	public void updateSpecialJobMonitor(JobMonitor jmon) {
	}

	@Override protected void afterComplete(JJobMonitor jJM) {

		// A null monitor skips all completion handling, including the base afterComplete.
		if (jJM != null) {
			// Only phases 32 and 14 trigger makeup or retry handling; other phases go straight to
			// the base handling.
			if (jJM.getUlJobPhase() == 32L || jJM.getUlJobPhase() == 14L) {

				// Status 11, logged as skipped, asks for a skipped-backup makeup; every other
				// status asks for a missed-backup makeup first.
				if (jJM.getUlJobStatus() == 11L) {
					logger.info("Backup is skipped, try to makeup Skipped Backup");
					SharePointBackupService.getInstance().makeupSkippedBackup(nodeUUID);
				} else {
					logger.info("try to makeup Missed Backup");
					SharePointBackupService.getInstance().makeupMissedBackup(nodeUUID);

					// Statuses 3 and 7 request a retry, but only for non-manual runs.
					if (jJM.getUlJobStatus() == 3L || jJM.getUlJobStatus() == 7L) {
						if (!isManual) {
							// Retries keep the chain's first job id; for example a first failure
							// of job 120 with retryTimes 0 asks for a retry with id 120 and count
							// 1, and that retry failing asks again with 120 and count 2.
							long jobID = getOriJobID() > 0 ? getOriJobID() : getJobID();
							SharePointBackupService.getInstance().retryFailedBackup(backupType, periodRetentionFlag, (getRetryTimes() + 1), jobID, planGlobalGuid, nodeUUID);
						} else {
							logger.info("Manual job failed, no need to retry it.");
						}
					}
				}
			}
			super.afterComplete(jJM);
		}

	}

	@Override JJobHistory generateJJobHistory() {
		// Built only from scalar fields, so it needs no single-node config; the protected node is
		// recorded as both running and dispose node.
		JJobHistory jobHistory = new JJobHistory();
		jobHistory.setJobId(this.shrmemid);
		jobHistory.setJobType((int) getDefaultJobType());
		jobHistory.setJobMethod(backupType);
		jobHistory.setDatastoreUUID(rpsDataStoreUUID);
		jobHistory.setJobName(this.name);
		jobHistory.setTargetUUID(this.getRPSServerID());
		jobHistory.setPeriodRetentionFlag(this.periodRetentionFlag);
		jobHistory.setPlanUUID(planUUID);

		jobHistory.setJobRunningNodeUUID(nodeUUID);
		jobHistory.setJobRunningNode(nodeName);

		jobHistory.setJobDisposeNodeUUID(nodeUUID);
		jobHistory.setJobDisposeNode(nodeName);
		return jobHistory;
	}
}
