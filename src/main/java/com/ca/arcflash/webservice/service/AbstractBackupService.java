package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.RetryPolicy;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * Base of the backup services.
 */
public abstract class AbstractBackupService extends BaseService {

	/**
	 * The credentials of a backup destination, the domain split from the user name.
	 */
	public static class CONN_INFO {
		private String domain;
		private String userName;
		private String pwd;

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
	}

	/**
	 * The scheduler of the plans' backups.
	 */
	public abstract Scheduler getBackupSchedule() throws SchedulerException;

	/**
	 * The job group of a plan's backup jobs, and the trigger groups of its full, incremental and
	 * resync schedules.
	 */
	public abstract String getBackupJobGroupName(String planGUID);

	public abstract String getFullBackupTriggerGroupName(String planGUID);

	public abstract String getIncBackupTriggerGroupName(String planGUID);

	public abstract String getResyncBackupTriggerGroupName(String planGUID);

	/**
	 * The policy of the recovery point server the plan backs up to; null when there is none.
	 */
	public abstract RpsPolicy4D2D checkRPS4Backup(BackupConfiguration configuration);

	/**
	 * The retry policy kept in the settings <type>.enabled, <type>.nearToNextEvent,
	 * <type>.maxTimes and <type>.interval.
	 */
	public RetryPolicy getRetryPolicy(String type) throws ServiceException {
		RetryPolicy policy = new RetryPolicy();
		try {
			policy.setEnabled(Boolean.parseBoolean(CommonUtil.getSetting(type + ".enabled")));
			policy.setNearToNextEvent(Integer.parseInt(CommonUtil.getSetting(type + ".nearToNextEvent")));
			policy.setMaxTimes(Integer.parseInt(CommonUtil.getSetting(type + ".maxTimes")));
			policy.setInterval(Integer.parseInt(CommonUtil.getSetting(type + ".interval")));
		} catch (NumberFormatException e) {
			throw generateInternalErrorAxisFault();
		}
		return policy;
	}

	/**
	 * The credentials of the destination, a "domain\\user" name split; empty texts for none.
	 */
	public CONN_INFO getCONN_INFO(BackupConfiguration configuration) {
		CONN_INFO info = new CONN_INFO();
		String user = configuration.getUserName() == null ? "" : configuration.getUserName().trim();
		int index = user.indexOf('\\');
		info.setDomain(index > 0 ? user.substring(0, index) : "");
		info.setUserName(index > 0 ? user.substring(index + 1) : user);
		info.setPwd(user.isEmpty() || configuration.getPassword() == null ? "" : configuration.getPassword());
		return info;
	}
}
