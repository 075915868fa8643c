package com.ca.arcflash.webservice.util;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.service.schedule.trigger.ArcserveTrigger;
import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.ExtendCopyService;

import java.util.Calendar;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;

/**
 * Helpers of the copy of recovery points (CRP).
 */
public class CRPUtil {

	/**
	 * Whether the schedule has a copy window, that is days to copy on.
	 */
	public static boolean hasAdvanceSchedule(AdvanceSchedule schedule) {
		return schedule != null && schedule.getDaysOfWeek() != null && !schedule.getDaysOfWeek().isEmpty();
	}

	/**
	 * Whether now is in the schedule's copy window.
	 */
	public static boolean isInScheduleTimeRange(AdvanceSchedule schedule) {
		if (!hasAdvanceSchedule(schedule)) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return schedule.getDaysOfWeek().contains(now.get(Calendar.DAY_OF_WEEK)) && minute >= schedule.getStartMinute()
				&& minute < schedule.getEndMinute();
	}

	/**
	 * A copy to the cloud needs the cloud's bucket and account; the service is the one saving the
	 * settings.
	 */
	public static void validateBucket(ScheduledExportConfiguration config, ExtendCopyService service)
			throws ServiceException {
		if (config.getCloudInfo() == null || StringUtil.isEmptyOrNull(config.getCloudInfo().getBucketName())
				|| StringUtil.isEmptyOrNull(config.getCloudInfo().getUserName())) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
	}

	/**
	 * A copy job of the node vmInstanceUUID with the settings' destination, schedule and options.
	 */
	public static CopyJob getCopyJob(ScheduledExportConfiguration config, String vmInstanceUUID) {
		CopyJob job = new CopyJob();
		job.setPlanGlobalUUID(config.getPlanGlobalUUID());
		job.setVmInstanceUUID(vmInstanceUUID);
		job.setSchedule(config.getSchedule());
		job.setDestinationPath(config.getDestination());
		job.setDestinationUserName(config.getDestUserName());
		job.setDestinationPassword(config.getDestPassword());
		job.setCloudInfo(config.getCloudInfo());
		job.setCompressionLevel(config.getCompressionLevel());
		job.setEncryptTypeCopySession(config.getEncryptionAlgorithm());
		job.setEncryptPasswordCopySession(config.getEncryptionKey());
		job.setRestPoint(config.getKeepRecoveryPoints());
		return job;
	}

	/**
	 * The last folder of the path, either separator, without a trailing "[...]"; null for no path,
	 * a path without a separator, or a last folder ending in "]" without an earlier "[".
	 */
	public static String getLastFolderName(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		path = path.replaceFirst("[\\\\/]$", "");
		int index = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
		if (index < 0) {
			return null;
		}
		String name = path.substring(index + 1);
		if (!name.endsWith("]")) {
			return name;
		}
		int bracket = name.lastIndexOf('[');
		return bracket > 0 ? name.substring(0, bracket) : null;
	}

	/**
	 * Schedules the copies of the settings' node (vmInstanceUUID) on the triggers of its advanced
	 * schedule, with a job the service makes and fills.
	 */
	public static void createAdvanceSchedule(ScheduledExportConfiguration config, ExtendCopyService service,
			Scheduler scheduler) throws SchedulerException {
		String nodeUUID = config.getVmInstanceUUID();
		CopyJob job = getCopyJob(config, nodeUUID);
		if (!service.setCopyJobDetails(job, nodeUUID)) {
			return;
		}
		JobDetail jobDetail = service.createJobDetail(nodeUUID);
		jobDetail.getJobDataMap().put("launchByRPS", false);
		jobDetail.getJobDataMap().put("Job", job);
		jobDetail.getJobDataMap().put("NativeFacade", service.getNativeFacade());
		jobDetail.getJobDataMap().put("planGlobalGuid", config.getPlanGlobalUUID());
		jobDetail.getJobDataMap().put("nodeUUID", nodeUUID);
		jobDetail.getJobDataMap().put("onDemandJob", false);
		service.addJobNames(jobDetail.getKey().getName());
		scheduler.addJob(jobDetail, false);
		int triggerNumber = 1;
		for (ArcserveTrigger trigger : AdvanceScheduleUtils.getCopyTriggers(config.getSchedule())) {
			trigger.setJobKey(jobDetail.getKey());
			trigger.setTriggerKey(new TriggerKey(service.getTriggerName() + nodeUUID + triggerNumber++,
					service.getTriggerGroupName()));
			scheduler.scheduleJob(trigger);
		}
	}
}
