package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.scheduler.BaseJob;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;
import com.ca.arcflash.webservice.service.rps.SettingsService;
import com.ca.arcflash.webservice.util.EmailSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Base of the jobs that back up one node of a plan: set up from the Quartz job data ("planGlobalGuid",
 * "nodeUUID", "jobName"), a job id from the engine, the hand-off to a recovery point server, the
 * monitor of the engine's job (one per node at a time) that calls afterComplete when the job
 * ends, and the keeping of a running job on disk so it is resumed after a restart.
 */
public abstract class BaseExtendJob extends BaseJob {
	private static final Logger logger = Logger.getLogger(BaseExtendJob.class);
	private static final long JOB_END_PHASE = 32;
	private static final long MONITOR_INTERVAL = 1000;
	private static final Map<String, BaseExtendJob> monitoredJobs = new HashMap<String, BaseExtendJob>();
	/**
	 * The firing each Quartz thread runs, so that the node jobs it makes wait in the queue with it.
	 */
	private static final ThreadLocal<JobExecutionContext> firingContext = new ThreadLocal<JobExecutionContext>();

	protected String planGlobalGuid;
	protected String nodeUUID;
	protected String nodeName;
	protected String name;
	protected long scheduledTime;
	protected String rpsDataStoreName;
	protected String rpsDataStoreUUID;
	protected String rpsPolicyUUID;
	protected String planUUID;
	private String rpsServerID;
	private volatile Thread monitorThread;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		firingContext.set(context);
		JobDataMap data = context.getMergedJobDataMap();
		planGlobalGuid = data.getString("planGlobalGuid");
		nodeUUID = data.getString("nodeUUID");
		name = data.containsKey("jobName") ? data.getString("jobName") : context.getJobDetail().getKey().getName();
		scheduledTime = context.getScheduledFireTime().getTime();
	}

	protected abstract long getDefaultJobType();

	abstract void submitToRPS();

	abstract void doJob();

	abstract String generateJobIdentity();

	abstract boolean isWaitingAtRps();

	abstract boolean isRunningAtRps();

	abstract JJobHistory generateJJobHistory(JJobScript jobScript);

	abstract JJobHistory generateJJobHistory();

	abstract boolean isContinueJob();

	abstract void serializeToDisk(String serilizeFileName);

	abstract void resumeSerialization(String serilizeFileName);

	abstract BackupEmail getEmailSettings();

	public String getJobIndentification() {
		return nodeUUID;
	}

	/**
	 * Called with the job's monitor each time the engine's job is looked at.
	 */
	public void updateSpecialJobMonitor(JobMonitor jobMonitor) {
	}

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getJobName() {
		return name;
	}

	public void setJobName(String name) {
		this.name = name;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public String getRPSServerID() {
		return rpsServerID;
	}

	public String getDataStoreDisplayName() {
		return rpsDataStoreName;
	}

	/**
	 * Takes the data store, policy and server of a recovery point server destination; nothing for
	 * a null setting.
	 */
	public void updateRPSInfo(BackupRPSDestSetting setting) {
		if (setting == null) {
			return;
		}
		rpsDataStoreName = setting.getRPSDataStoreDisplayName();
		rpsDataStoreUUID = setting.getRPSDataStore();
		rpsPolicyUUID = setting.getRPSPolicy();
		rpsServerID = setting.getRpsHost() == null ? null : setting.getRpsHost().getUuid();
	}

	void initShrmemid() {
		shrmemid = getNativeFacade().newJobID();
	}

	/**
	 * A job is handed to a recovery point server only with a server to hand it to, whose data store
	 * takes the job.
	 */
	boolean checkRPS4Job(BackupRPSDestSetting setting) {
		if (setting == null || setting.getRpsHost() == null) {
			return false;
		}
		try {
			SettingsService.instance().checkDataStore4Job(setting.getRpsHost(), setting.getRPSDataStore(), getDefaultJobType());
			return true;
		} catch (ServiceException e) {
			logger.error("The data store " + setting.getRPSDataStore() + " does not take the job " + shrmemid + ": " + e.getErrorCode());
			return false;
		}
	}

	/**
	 * Returns false when a job of the node is already monitored. Otherwise records the job in the
	 * engine's job history, attaches the observers and starts monitoring the engine's job.
	 */
	boolean preprocess(JJobScript jobScript, Observer[] observers) {
		synchronized (monitoredJobs) {
			if (monitoredJobs.containsKey(nodeUUID)) {
				return false;
			}
			monitoredJobs.put(nodeUUID, this);
		}
		for (Observer observer : observers) {
			addObserver(observer);
		}
		getNativeFacade().addJobHistory(generateJJobHistory(jobScript));
		startJobMonitor();
		return true;
	}

	void stopJobMonitor() {
		monitorThread = null;
		synchronized (monitoredJobs) {
			monitoredJobs.remove(nodeUUID, this);
		}
	}

	private void startJobMonitor() {
		Thread thread = new Thread(this::monitorJob, "JobMonitor-" + shrmemid);
		thread.setDaemon(true);
		monitorThread = thread;
		thread.start();
	}

	private void monitorJob() {
		while (monitorThread == Thread.currentThread()) {
			JJobMonitor monitor = getNativeFacade().getJobMonitor(shrmemid);
			if (monitor != null) {
				JobMonitor jobMonitor = new JobMonitor();
				jobMonitor.setJobID(monitor.getUlJobID());
				jobMonitor.setJobType(monitor.getUlJobType());
				jobMonitor.setJobPhase(monitor.getUlJobPhase());
				jobMonitor.setJobStatus(monitor.getUlJobStatus());
				jobMonitor.setVmInstanceUUID(monitor.getVmInstanceUUID());
				updateSpecialJobMonitor(jobMonitor);
				if (monitor.getUlJobPhase() == JOB_END_PHASE) {
					stopJobMonitor();
					afterComplete(monitor);
					return;
				}
			}
			try {
				Thread.sleep(MONITOR_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Mails that the job missed its schedule, when the plan's mail settings ask for it.
	 */
	void sendMissedJobEmail(BackupEmail email, Date missedTime, String destination, boolean isSkipped) {
		if (email == null || !email.isEnableEmailOnMissedJob()) {
			return;
		}
		Date time = missedTime != null ? missedTime : new Date(scheduledTime);
		EmailSender.sendEmail(email.getRecipients(), email.getSubject(), "The backup job " + name + " of node "
				+ nodeName + " to " + destination + " scheduled at " + time + (isSkipped ? " was skipped." : " was missed."));
	}

	/**
	 * Whether a job of the node is monitored now.
	 */
	public static boolean isNodeJobRunning(String nodeUUID) {
		synchronized (monitoredJobs) {
			return monitoredJobs.containsKey(nodeUUID);
		}
	}

	/**
	 * Keeps each monitored job in the folder (at shutdown), to be resumed by resumeJobs.
	 */
	public static void serializeRunningJobs(String folder) {
		List<BaseExtendJob> jobs;
		synchronized (monitoredJobs) {
			jobs = new ArrayList<BaseExtendJob>(monitoredJobs.values());
		}
		for (BaseExtendJob job : jobs) {
			job.stopJobMonitor();
			job.serializeToDisk(new File(folder, job.generateJobIdentity() + ".xml").getPath());
		}
	}

	/**
	 * Resumes the jobs kept in the folder: each is read back and its engine job monitored again.
	 */
	public static void resumeJobs(String folder, Class<? extends BaseExtendJob> type) {
		File[] files = new File(folder).listFiles((dir, fileName) -> fileName.endsWith(".xml"));
		if (files == null) {
			return;
		}
		for (File file : files) {
			try {
				BaseExtendJob job = type.getDeclaredConstructor().newInstance();
				job.resumeSerialization(file.getPath());
				file.delete();
				synchronized (monitoredJobs) {
					monitoredJobs.put(job.nodeUUID, job);
				}
				logger.info("Resume the job " + job.shrmemid + " of node " + job.nodeUUID);
				job.startJobMonitor();
			} catch (ReflectiveOperationException e) {
				logger.error("Fail to resume the job of " + file, e);
			}
		}
	}

	static JobExecutionContext getFiringContext() {
		return firingContext.get();
	}

	NativeFacade getNativeFacade() {
		return SharePointBackupService.getInstance().getNativeFacade();
	}

	/**
	 * The id of the node's monitored job, of the type (its number) when one is given; 0 when none.
	 */
	public static long getRunningJobID(String nodeUUID, String jobType) {
		synchronized (monitoredJobs) {
			BaseExtendJob job = monitoredJobs.get(nodeUUID);
			return job != null && (jobType == null || jobType.equals(String.valueOf(job.getDefaultJobType()))) ? job.shrmemid : 0;
		}
	}
}
