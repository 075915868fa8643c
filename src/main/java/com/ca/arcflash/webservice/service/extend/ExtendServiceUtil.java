package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.backup.ThrottleItem;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.export.extend.SharePointScheduledExportConfiguration;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.scheduler.extend.BaseExtendJob;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.quartz.JobDetail;

/**
 * Helpers shared by the extend services and jobs.
 */
public final class ExtendServiceUtil {

	private ExtendServiceUtil() {
	}

	/**
	 * Encrypts the plan's passwords through the engine, as they are kept on disk.
	 */
	public static void encrypt(SharePointBackupConfig config) {
		crypt(config, getNativeFacade()::encryptString);
	}

	public static void decrypt(SharePointBackupConfig config) {
		crypt(config, getNativeFacade()::decryptString);
	}

	private static void crypt(SharePointBackupConfig config, UnaryOperator<String> crypt) {
		config.setPassword(crypt.apply(config.getPassword()));
		config.setAdminPassword(crypt.apply(config.getAdminPassword()));
		config.setPrePostPassword(crypt.apply(config.getPrePostPassword()));
		if (config.getBackupRpsDestSetting() != null && config.getBackupRpsDestSetting().getRpsHost() != null) {
			RpsHost host = config.getBackupRpsDestSetting().getRpsHost();
			host.setPassword(crypt.apply(host.getPassword()));
		}
	}

	/**
	 * The period retention flag of the job data ("periodRetentionFlag"), 0 without one.
	 */
	public static int getPeriodFlag(JobDetail jobDetail) {
		return jobDetail.getJobDataMap().containsKey("periodRetentionFlag")
				? jobDetail.getJobDataMap().getInt("periodRetentionFlag") : 0;
	}

	/**
	 * The object as XML, for the log.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static String printObject(Object object, Class<?> type) {
		if (object == null) {
			return null;
		}
		StringWriter xml = new StringWriter();
		try {
			JAXBContext.newInstance(type).createMarshaller().marshal(new JAXBElement(new QName(type.getSimpleName()), type, object), xml);
		} catch (JAXBException | DataBindingException e) {
			return String.valueOf(object);
		}
		return xml.toString();
	}

	/**
	 * The throughput limit (KB per minute) of the plan's backups now; 0 is no limit, which is what a
	 * plan without a throttle schedule has.
	 */
	public static long getCurrentThrottling(SharePointBackupConfig config) {
		return getCurrentThrottling(config.getThrottleSchedule());
	}

	/**
	 * The catalog flag of a node's backup; bit 0x400 asks for the copy of the recovery point, set
	 * when the plan has copy settings (and they can be read).
	 */
	public static int getCatalogFlag(SharePointBackupConfig config, int periodRetentionFlag, boolean makeup) {
		try {
			return config != null && SharePointCopyService.getInstance().getScheduledExportConfiguration(config.getPlanGlobalGuid()) != null
					? 0x400 : 0;
		} catch (ServiceException e) {
			return 0;
		}
	}

	public static JJobHistory generateJobHistory(JJobScript jobScript, String planGuid, String nodeUUID, String nodeName) {
		JJobHistory history = new JJobHistory();
		history.setJobId(jobScript.getUlJobID());
		history.setJobType(jobScript.getUsJobType());
		history.setJobMethod(jobScript.getUsJobMethod());
		history.setJobName(jobScript.getPwszComments());
		history.setPlanUUID(planGuid);
		history.setJobRunningNodeUUID(nodeUUID);
		history.setJobRunningNode(nodeName);
		history.setJobDisposeNodeUUID(nodeUUID);
		history.setJobDisposeNode(nodeName);
		return history;
	}

	private static NativeFacade getNativeFacade() {
		return SharePointBackupService.getInstance().getNativeFacade();
	}

	/**
	 * Encrypts the copy settings' secrets through the engine, as they are kept on disk: the
	 * destination's password, the encryption key and the cloud account's password.
	 */
	public static void encrypt(SharePointScheduledExportConfiguration config) {
		config.setDestPassword(getNativeFacade().encryptString(config.getDestPassword()));
		config.setEncryptionKey(getNativeFacade().encryptString(config.getEncryptionKey()));
		if (config.getCloudInfo() != null) {
			config.getCloudInfo().setPassword(getNativeFacade().encryptString(config.getCloudInfo().getPassword()));
		}
	}

	public static void decrypt(SharePointScheduledExportConfiguration config) {
		config.setDestPassword(getNativeFacade().decryptString(config.getDestPassword()));
		config.setEncryptionKey(getNativeFacade().decryptString(config.getEncryptionKey()));
		if (config.getCloudInfo() != null) {
			config.getCloudInfo().setPassword(getNativeFacade().decryptString(config.getCloudInfo().getPassword()));
		}
	}

	/**
	 * The node's name, or its UUID when it has none.
	 */
	public static String getNodeName(SharePointNode node) {
		return node.getNodeName() == null || node.getNodeName().isEmpty() ? node.getNodeUUID() : node.getNodeName();
	}

	/**
	 * The throughput of the first window of the throttle schedule that holds this minute of the day
	 * (local time); 0 when none does.
	 */
	public static long getCurrentThrottling(List<ThrottleItem> schedule) {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		for (ThrottleItem item : schedule == null ? List.<ThrottleItem>of() : schedule) {
			int from = item.getFromMinute();
			int to = item.getToMinute();
			if (from <= to ? minute >= from && minute < to : minute >= from || minute < to) {
				return item.getThroughput();
			}
		}
		return 0;
	}

	/**
	 * Whether a job of the type (its number) is monitored for the node.
	 */
	public static boolean isJobRunning(String nodeUUID, String jobType) {
		return BaseExtendJob.getRunningJobID(nodeUUID, jobType) > 0;
	}
}
