package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.NextScheduleEvent;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.DestinationCapacity;
import com.ca.arcflash.webservice.data.backup.ProtectionInformation;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.service.internal.BackupSummaryConverter;
import com.ca.arcflash.webservice.service.internal.RecoveryPointConverter;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.xml.bind.JAXB;

/**
 * The node's backup service.
 */
public class BackupService extends BaseService {
	private static final BackupService instance = new BackupService();

	private BackupService() {
	}

	public static BackupService getInstance() {
		return instance;
	}

	/**
	 * The destination with the folder hostName appended, unless its last folder is that already.
	 * The folder is joined with the separator the destination uses ("\\" for a share). userName,
	 * password and flag are those of the destination's connection, which appending does not need.
	 */
	public String appendHostNameIfNeeded(String destPath, String hostName, String userName, String password, int flag) {
		if (destPath == null || hostName == null || hostName.isEmpty()) {
			return destPath;
		}
		String path = destPath.replaceFirst("[\\\\/]$", "");
		String separator = path.contains("\\") || !path.contains("/") ? "\\" : "/";
		if (path.substring(path.lastIndexOf(separator) + 1).equalsIgnoreCase(hostName)) {
			return destPath;
		}
		return path + separator + hostName;
	}

	/**
	 * Starts the engine job of the script, with a new job ID when it has none; 0 when it started.
	 */
	public long backup(JJobScript jobScript) {
		if (jobScript.getUlJobID() == 0) {
			jobScript.setUlJobID(getNativeFacade().newJobID());
		}
		return getNativeFacade().backup(jobScript);
	}

	// This node's backups. Its settings are Configuration/BackupConfiguration.xml of the install
	// folder, which the user writes; its recovery points are its sessions under their destination,
	// a virtual machine's those under <destination>/<VM name>.
	private ProtectionInformation[] protectionInformation;

	/**
	 * The node's backup settings; null when it has none.
	 */
	public BackupConfiguration getBackupConfiguration() {
		File file = new File(CommonUtil.D2DInstallPath + "Configuration", "BackupConfiguration.xml");
		return file.isFile() ? JAXB.unmarshal(file, BackupConfiguration.class) : null;
	}

	/**
	 * The domain, user and password of the settings' destination.
	 */
	private static String[] getConnection(BackupConfiguration config) {
		String user = config.getUserName() == null ? "" : config.getUserName();
		int index = user.indexOf('\\');
		return new String[] {index > 0 ? user.substring(0, index) : "", user.substring(index + 1), config.getPassword()};
	}

	private JBackupInfo[] getSessions(BackupConfiguration config, String dest, String nodeUUID, int backupType,
			int backupStatus, Date begin, Date end) {
		String[] connection = getConnection(config);
		return getNativeFacade().getRecentBackupsByServerTime(dest, connection[0], connection[1], connection[2],
				backupType, backupStatus, begin, end, nodeUUID);
	}

	public BackupInformationSummary getBackupInformationSummaryWithLicInfo() {
		BackupConfiguration config = getBackupConfiguration();
		if (config == null) {
			return null;
		}
		String[] connection = getConnection(config);
		String nodeUUID = CommonService.getInstance().getNodeUUID();
		BackupInformationSummary summary = new BackupSummaryConverter().convert(getNativeFacade().GetBackupInfoSummary(
				config.getDestination(), connection[0], connection[1], connection[2], false, nodeUUID));
		summary.setMergeJobScheduleTime(VSphereMergeService.getInstance().getMergeScheduleTime(nodeUUID));
		summary.setBackupDestination(config.getDestination());
		summary.setLicInfo(getNativeFacade().getLicInfo());
		return summary;
	}

	/**
	 * The size and free space of the volume of the settings' destination, and what its backups take.
	 */
	public DestinationCapacity getDestSizeInformation(BackupConfiguration config) throws ServiceException {
		if (config == null || StringUtil.isEmptyOrNull(config.getDestination())) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		String[] connection = getConnection(config);
		DestinationCapacity capacity = new DestinationCapacity();
		capacity.setBackupSize(getNativeFacade().GetBackupInfoSummary(config.getDestination(), connection[0],
				connection[1], connection[2], false, null).getDestinationCapacity());
		capacity.setTotalVolumeSize(new File(config.getDestination()).getTotalSpace());
		capacity.setTotalFreeSize(new File(config.getDestination()).getUsableSpace());
		return capacity;
	}

	/**
	 * The protection information last computed (computed now the first time).
	 */
	public synchronized ProtectionInformation[] getProtectionInformation() {
		return protectionInformation != null ? protectionInformation : updateProtectionInformation();
	}

	/**
	 * Computes the node's protection information again from its recovery points and schedules.
	 */
	public synchronized ProtectionInformation[] updateProtectionInformation() {
		BackupConfiguration config = getBackupConfiguration();
		protectionInformation = config == null ? null
				: getProtectionInformation(config, config.getDestination(), CommonService.getInstance().getNodeUUID());
		return protectionInformation;
	}

	public ProtectionInformation[] updateVMProtectionInformation(VirtualMachine vm) throws ServiceException {
		if (vm == null || StringUtil.isEmptyOrNull(vm.getVmName())) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		BackupConfiguration config = getBackupConfiguration();
		return config == null ? null : getProtectionInformation(config,
				appendHostNameIfNeeded(config.getDestination(), vm.getVmName(), null, null, 1), null);
	}

	/**
	 * Per backup type (0 full, 1 incremental, 2 resync) of the sessions of dest.
	 */
	private ProtectionInformation[] getProtectionInformation(BackupConfiguration config, String dest, String nodeUUID) {
		ProtectionInformation[] result = new ProtectionInformation[3];
		for (int type = 0; type < result.length; type++) {
			result[type] = new ProtectionInformation();
			result[type].setBackupType(type);
			result[type].setNextBackupTime(getNextTime(config, getSchedules(config)[type]));
		}
		for (JBackupInfo session : getSessions(config, dest, nodeUUID, -1, -1, null, null)) {
			ProtectionInformation info = session.getBackupType() >= 0 && session.getBackupType() < result.length
					? result[session.getBackupType()] : null;
			if (info != null) {
				info.setCount(info.getCount() + 1);
				info.setLastBackupTime(info.getLastBackupTime() != null ? info.getLastBackupTime() : session.getTime());
			}
		}
		return result;
	}

	private static BackupSchedule[] getSchedules(BackupConfiguration config) {
		return new BackupSchedule[] {config.getFullBackupSchedule(), config.getIncrementalBackupSchedule(),
				config.getResyncBackupSchedule()};
	}

	/**
	 * The first time after now of the schedule, which runs every interval minutes from the settings'
	 * start time; null when it is off or the settings are disabled.
	 */
	private static Date getNextTime(BackupConfiguration config, BackupSchedule schedule) {
		if (config.isDisablePlan() || schedule == null || !schedule.isEnabled() || schedule.getInterval() <= 0) {
			return null;
		}
		long now = System.currentTimeMillis();
		long start = config.getStartTime();
		long period = schedule.getInterval() * 60000L;
		return new Date(start > now ? start : start + ((now - start) / period + 1) * period);
	}

	/**
	 * When the node's next scheduled backup runs; null when none will.
	 */
	public NextScheduleEvent getNextScheduleEvent() {
		BackupConfiguration config = getBackupConfiguration();
		NextScheduleEvent next = null;
		for (BackupSchedule schedule : config == null ? new BackupSchedule[0] : getSchedules(config)) {
			Date time = getNextTime(config, schedule);
			if (time != null && (next == null || time.before(next.getDate()))) {
				next = new NextScheduleEvent();
				next.setDate(time);
			}
		}
		return next;
	}

	/**
	 * The node's recovery points of the type and status (-1: any) taken between begin and end
	 * ("yyyy-MM-dd HH:mm:ss" in the server's time; empty: no bound), newest first, each with its
	 * catalog's status when needCatalogStatus; null without settings.
	 */
	public RecoveryPoint[] getRecentBackupsByServerTime(int backupType, int backupStatus, String begin, String end,
			boolean needCatalogStatus) throws ServiceException {
		Date from = parseServerTime(begin);
		Date to = parseServerTime(end);
		BackupConfiguration config = getBackupConfiguration();
		if (config == null) {
			return null;
		}
		RecoveryPoint[] points = new RecoveryPointConverter().convert2RecoveryPointsFromBackupInfo(getSessions(config,
				config.getDestination(), CommonService.getInstance().getNodeUUID(), backupType, backupStatus, from, to), false);
		for (int i = 0; needCatalogStatus && i < points.length; i++) {
			points[i].setCatalogStatus(getNativeFacade().getCatalogStatus(config.getDestination(), points[i].getSessionID()));
		}
		return points;
	}

	private Date parseServerTime(String time) throws ServiceException {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		try {
			return StringUtil.isEmptyOrNull(time) ? null : format.parse(time);
		} catch (ParseException e) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
	}

	/**
	 * The newest count recovery points of the node of the type and status (-1: any).
	 */
	public RecoveryPoint[] getMostRecentRecoveryPoints(int backupType, int backupStatus, int count)
			throws ServiceException {
		if (count <= 0) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		RecoveryPoint[] points = getRecentBackupsByServerTime(backupType, backupStatus, null, null, false);
		return points == null ? null : Arrays.copyOf(points, Math.min(count, points.length));
	}
}
