package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.ExtendServiceUtil;
import com.ca.arcflash.webservice.service.internal.backup.AbstractBackupParameter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.impl.triggers.SimpleTriggerImpl;

/**
 * Makes up a plan's last scheduled backup when it was missed. The newest time before now at which
 * one of the plan's backup triggers fires (or fired) opens the period; when the destination holds no
 * backup taken since (for a trigger of a period of an advanced schedule, none of that period), the
 * trigger's job runs once more now, unless a job is running or the next scheduled backup is near.
 * Subclasses give the plan's groups, its recovery points and the activity log.
 */
public abstract class AbstractBackUpMakeUpProcessor {
	private static final Logger logger = Logger.getLogger(AbstractBackUpMakeUpProcessor.class);
	private static final int BACKUP_TYPES = 3;

	/**
	 * Makes up the last scheduled backup of the parameter's plan when the retry policy is on and it
	 * was missed; true when a makeup job was started.
	 */
	public boolean makeup(AbstractBackupParameter backupParameter) {
		try {
			if (!backupParameter.getService().getRetryPolicy(CommonService.RETRY_BACKUP).isEnabled()) {
				return false;
			}
			Scheduler scheduler = backupParameter.getService().getBackupSchedule();
			Date now = getUTCNow().getTime();
			AbstractTrigger last = null;
			Date lastTime = null;
			int lastType = 0;
			for (int type = 0; type < BACKUP_TYPES; type++) {
				for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals(getTriggerGroupName(backupParameter, type)))) {
					Trigger trigger = scheduler.getTrigger(key);
					Date time = trigger instanceof SimpleTriggerImpl ? ((SimpleTriggerImpl) trigger).getFireTimeBefore(now)
							: trigger.getPreviousFireTime();
					if (time != null && (lastTime == null || time.after(lastTime))
							&& trigger.getJobKey().getGroup().equals(getBackupJobGroupName(backupParameter, type))) {
						last = (AbstractTrigger) trigger;
						lastTime = time;
						lastType = type;
					}
				}
			}
			if (last == null) {
				return false;
			}
			int period = ExtendServiceUtil.getPeriodFlag(scheduler.getJobDetail(last.getJobKey()));
			boolean backedUp;
			if (AdvanceScheduleUtils.isPeriod(period)) {
				backedUp = isPeriodBackuped(backupParameter, new Date[] {lastTime, now}, period);
			} else {
				RecoveryPoint[] points = getRecoveryPoints(backupParameter, lastTime, now);
				backedUp = points != null && points.length > 0;
			}
			if (backedUp || checkJobRunning(backupParameter) || !checkRetryPolicy4Next(backupParameter)) {
				return false;
			}
			logger.info("The backup scheduled at " + lastTime + " by " + last.getKey() + " was missed");
			doMakeup(backupParameter, new StringBuilder().append(lastType), last, period);
			return true;
		} catch (ServiceException | SchedulerException e) {
			logger.error("Fail to make up the backup of plan " + backupParameter.getBackupConfiguration().getPlanGUID(), e);
			return false;
		}
	}

	protected Calendar getUTCNow() {
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * False when the plan's next scheduled backup is too near for a makeup.
	 */
	protected abstract boolean checkRetryPolicy4Next(AbstractBackupParameter backupParameter);

	/**
	 * Whether the destination holds a backup of the period (advflag) taken between period[0] and
	 * period[1].
	 */
	protected abstract boolean isPeriodBackuped(AbstractBackupParameter backupParameter, Date[] period, int advflag);

	/**
	 * The backups the destination holds taken between the dates; null when they cannot be read.
	 */
	protected abstract RecoveryPoint[] getRecoveryPoints(AbstractBackupParameter backupParameter, Date startDate, Date endDate);

	/**
	 * True when a backup of the plan runs now.
	 */
	protected abstract boolean checkJobRunning(AbstractBackupParameter backupParameter);

	/**
	 * The trigger group of the type's schedule (0 full, 1 incremental, 2 resync).
	 */
	protected abstract String getTriggerGroupName(AbstractBackupParameter backupParameter, int type);

	protected abstract String getBackupJobGroupName(AbstractBackupParameter backupParameter, int type);

	/**
	 * Runs the job of the trigger now, as the makeup of a backup of the type backupName (its number)
	 * and of the period.
	 */
	public abstract void doMakeup(AbstractBackupParameter backupParameter, StringBuilder backupName,
			AbstractTrigger makeupTrigger, int period) throws SchedulerException;

	protected abstract void writeActivityLog(AbstractBackupParameter backupParameter, long subser, long resid,
			MessageIDEnum enumid, String... args);
}
