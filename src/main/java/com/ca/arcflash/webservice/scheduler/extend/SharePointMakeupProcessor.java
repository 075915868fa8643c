/*
 * Handles missed SharePoint backups for a single node, for the shared makeup flow in the base
 * class. It decides whether a makeup run should be skipped: when the next scheduled event is too
 * close, when the period already has a matching restore point, or when a job is already running.
 * It also resolves trigger and job group names from the plan GUID and fires the makeup job. Every
 * activity-log entry is written against the UUID of the first SharePoint node in the parameter's
 * single-node config.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.service.jni.model.JRestorePoint;
import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.webservice.data.ConnectionInfo;
import com.ca.arcflash.webservice.data.NextScheduleEvent;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.RetryPolicy;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.scheduler.AbstractBackUpMakeUpProcessor;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.RestoreService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.ExtendServiceUtil;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;
import com.ca.arcflash.webservice.service.internal.BackupConverterUtil;
import com.ca.arcflash.webservice.service.internal.backup.AbstractBackupParameter;
import com.ca.arcflash.webservice.service.internal.backup.SharePointBackupParameter;
import com.ca.arcflash.webservice.util.TheadPoolManager;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.impl.triggers.AbstractTrigger;

public class SharePointMakeupProcessor extends AbstractBackUpMakeUpProcessor {
	
	private static final Logger logger = Logger
		.getLogger(SharePointMakeupProcessor.class);
	
	
	/**
	 * Returns false only when the next scheduled event falls within the policy's "near to next
	 * event" window; a missing event or a ServiceException both return true, so the makeup goes
	 * ahead.
	 */
	@Override
	protected boolean checkRetryPolicy4Next(AbstractBackupParameter backupParameter) {
		try {
			RetryPolicy policy = backupParameter.getService().getRetryPolicy(CommonService.RETRY_BACKUP);			
			SharePointBackupParameter parameter = (SharePointBackupParameter) backupParameter;
			NextScheduleEvent nextScheduleEvent = SharePointBackupService.getInstance().getNextScheduleEvent(parameter.getSingleNodeConfig());
			if(nextScheduleEvent==null){
				return true;

			}
			Date nextDate = nextScheduleEvent.getDate();
			Calendar incomingBackup = getUTCNow();

			incomingBackup.setTimeInMillis(nextDate.getTime());
			Calendar now = getUTCNow();
			// Example: with a window of 10 minutes and the next backup due in 5 minutes, now+10 is
			// after the event time, so the makeup is skipped.
			now.add(Calendar.MINUTE,policy.getNearToNextEvent());
			if (now.after(incomingBackup)) {
				logger.info("end with too near to next event");
				String time = BackupConverterUtil.dateToString(nextDate);
				writeActivityLog(backupParameter,1, 8451,
						MessageIDEnum.MsgID_retrypolicy_for_missed_skipped_next,
						WebServiceMessages.getResource("retryPolicyForMissedSkippedNext",time,WebServiceMessages.getResource("retryPolicyMissedJob")),
						"", "", "", ""
						);
				return false;
			};
		} catch (ServiceException e) {
			logger.error("end",e);
		}
		return true;
	}
	
	
	/**
	 * Reports whether any restore point created between period[0] and period[1] carries at least
	 * one bit of advflag in its advanced-schedule flag. Any error, including a null list, is
	 * logged and gives false, which lets the makeup run.
	 */
	@Override
	protected boolean isPeriodBackuped(AbstractBackupParameter backupParameter,
			Date[] period,int advflag) {
		logger.debug(new StringBuilder("StartDate:").append(period[0]).append(" endDate:").append(period[1]).append("advflag:").append(advflag).toString());
			try {
				BackupConfiguration backupConfiguration = backupParameter.getBackupConfiguration();
				AbstractBackupService.CONN_INFO connInfo = backupParameter.getService().getCONN_INFO(backupConfiguration);
				JRestorePoint[] jList = backupParameter.getService().getNativeFacade().getRestorePoints(backupConfiguration.getDestination(), 
						connInfo.getDomain(), connInfo.getUserName(), connInfo.getPwd(),period[0],period[1],false);
				for(JRestorePoint jRestorePoint:jList){
					 // This is a bitmask test, not an equality test: flag 0b0110 against advflag
					 // 0b0010 matches.
					 if((jRestorePoint.getDwBKAdvSchFlag() &advflag)>0){
				              return true;
				   }
				}
			} catch (Throwable e) {
				logger.error("isPeriodBackuped - end",e);
			}
			
			logger.debug("isPeriodBackuped:false - no such backups during period");

		return false;
	}
	
	
	/**
	 * Returns null when the lookup fails, so callers must handle a null array as well as an empty
	 * one.
	 */
	@Override
	protected RecoveryPoint[] getRecoveryPoints(
			AbstractBackupParameter backupParameter, Date startDate, Date endDate) {
		RecoveryPoint[] recoveryPoints = null;
		
		AbstractBackupService.CONN_INFO connInfo = backupParameter.getService().getCONN_INFO(backupParameter.getBackupConfiguration());
		
		ConnectionInfo info = new ConnectionInfo();
		info.setDestination(backupParameter.getBackupConfiguration().getDestination());
		info.setDomain(connInfo.getDomain());
		info.setUserName(connInfo.getUserName());
		info.setPassword(connInfo.getPwd());
		
		try {
			recoveryPoints = RestoreService.getInstance().getRecoveryPoints(info.getDestination(), info.getDomain(),
					info.getUserName(), info.getPassword(),startDate,endDate,false);
		} catch (ServiceException exception) {
			logger.error(exception.getErrorCode());
			logger.error(CommonService.getInstance().getServiceError(exception.getErrorCode(), exception.getMultipleArguments()));
			
		}catch(Throwable e){
			logger.error("getRecoveryPoints failed",e);
		}
		return recoveryPoints;
	}

	/**
	 * Returning true means a job of the given type is already active for the node; a "skipped,
	 * running" activity entry is written first.
	 */
	@Override
	protected boolean checkJobRunning(AbstractBackupParameter backupParameter) {
		SharePointBackupParameter withInSingleNodeParameter = (SharePointBackupParameter) backupParameter;
		SharePointNode subnode = withInSingleNodeParameter.getSingleNodeConfig().getSharePointNodeList().get(0);
		if (ExtendServiceUtil.isJobRunning(subnode.getNodeUUID(),
				String.valueOf(95L))) {
			logger.debug("dealWithMissedBackup() - end with running job");
			writeActivityLog(backupParameter,1, 8451,
					MessageIDEnum.MsgID_retrypolicy_for_missed_skipped_running,
					WebServiceMessages.getResource("retryPolicyForMissedSkippedRunning", WebServiceMessages.getResource("retryPolicyMissedJob")),
					"", "", "", ""
					);	
			return true;
		}
		return false;
	}

	/**
	 * Type 0 maps to the full-backup trigger group, 1 to incremental and 2 to resync; any other
	 * value yields an empty string.
	 */
	@Override
	protected String getTriggerGroupName(AbstractBackupParameter backupParameter,int type) {
		switch (type) {
		case 0: {

			return backupParameter.getService().getFullBackupTriggerGroupName(backupParameter.getBackupConfiguration().getPlanGUID());
		}
		case 1: {

			return backupParameter.getService().getIncBackupTriggerGroupName(backupParameter.getBackupConfiguration().getPlanGUID());
		}
		case 2: {

			return backupParameter.getService().getResyncBackupTriggerGroupName(backupParameter.getBackupConfiguration().getPlanGUID());
		}
		default:
			return "";
		}
		
	}
	
	/**
	 * The type argument is ignored, because all backup types share one job group per plan.
	 */
	@Override
	protected String getBackupJobGroupName(
			AbstractBackupParameter backupParameter, int type) {
	
		return backupParameter.getService().getBackupJobGroupName(backupParameter.getBackupConfiguration().getPlanGUID());
	}
	
	
	/**
	 * Logs which makeup is being run, then triggers the job named by the makeup trigger, passing
	 * the job name and node UUID in the job data map.
	 */
	@Override
	public void doMakeup(AbstractBackupParameter backupParameter,
			StringBuilder backupName,AbstractTrigger makeupTrigger,int period) throws SchedulerException {
		SharePointBackupParameter withInSingleNodeParameter = (SharePointBackupParameter) backupParameter;
		SharePointNode subnode = withInSingleNodeParameter.getSingleNodeConfig().getSharePointNodeList().get(0);
		
		JobDataMap jobDataMap = new JobDataMap();
		jobDataMap.put("jobName",WebServiceMessages.getResource("retryPolicyJobName"));
		jobDataMap.put("nodeUUID",subnode.getNodeUUID());
		logger.info(new StringBuilder("Do Makeup job for SharePoint node: ").append(subnode.getNodeUUID()).toString());
		
		String tempFullJobName = makeupTrigger.getFullJobName();
		// The full job name is expected in "group.name" form and is split at the first dot:
		// "grp.job.x" gives group "grp" and name "job.x".
		int end = tempFullJobName.indexOf('.');
		String tempJobGroupName = tempFullJobName.substring(0, end);
		String tempJobName = tempFullJobName.substring(end + 1);
		
		String jobName = BackupConverterUtil.backupIndicatorToName(backupName.toString());
		String jobKind = WebServiceMessages.getResource("retryPolicyMissedJob");
		// The default message labels the run as "regular"; it is replaced below when the period is
		// a recognised advanced period.
		String actmsg = WebServiceMessages.getResource("retryPolicyForMissedScheduleTypeScheduled", jobKind,WebServiceMessages.getResource("regular"),jobName);;

		String[] checklist={"daily","weekly","monthly","annually"};
		// Only daily, weekly, monthly and annually identities change the label; the match is
		// case-insensitive and the resource key is the lowercase list entry.
		if(AdvanceScheduleUtils.isPeriod(period)){
			String identity = AdvanceScheduleUtils.getIdentity(period);
			for(String key:checklist){
				if(key.equalsIgnoreCase(identity)){
					logger.info(new StringBuilder("is ").append(identity).append("  makeup").toString());
					actmsg = WebServiceMessages.getResource("retryPolicyForMissedScheduleTypeScheduled", jobKind,WebServiceMessages.getResource(key),jobName);
					break;
				}
			}
		}
		logger.info(new StringBuilder("make up message:").append(actmsg).toString());
		writeActivityLog(backupParameter,1, 8451,
				MessageIDEnum.MsgID_retrypolicy_for_missed_scheduletype_scheduled,
				actmsg, "", "", "", ""
				);	
		
	
		
		try {
			// For this destination type the job is triggered at once. Otherwise it is triggered on
			// a pool thread after waiting for the RPS, so doMakeup returns without blocking.
			if (backupParameter.getBackupConfiguration().isD2dOrRPSDestType()) {
				backupParameter.getService().getBackupSchedule().triggerJob(new JobKey(tempJobName, tempJobGroupName), jobDataMap);
			} else {
				RpsHost rpsHost = backupParameter.getBackupConfiguration().getBackupRpsDestSetting().getRpsHost();
				rpsHost.getRhostname();
				
				final String jobNameForTask = tempJobName;
				final String jobGroupForTask = tempJobGroupName;
				// Waits until the RPS accepts the backup, then triggers the job in the background
				Callable<Boolean> task = new Callable<Boolean>(){
					
					// Polls checkRPS4Backup every 3 seconds until it returns a policy. After 21
					// failed checks, about 63 seconds, it gives up and the job is still triggered.
					private void wait4RPS() throws Exception{
						int cnt = 0;
						while(true){
							try{
								RpsPolicy4D2D policy = backupParameter.getService().checkRPS4Backup(backupParameter.getBackupConfiguration());
								if(policy!=null){
									break;
								}
							}catch(Exception e){
								logger.error("error",e);
							}
							Thread.sleep(3000);
							if(cnt++>=20){
								break;
							}
						}
					}
					
					@Override
					public Boolean call() throws Exception {
						wait4RPS();
						backupParameter.getService().getBackupSchedule().triggerJob(new JobKey(jobNameForTask, jobGroupForTask), jobDataMap);
						return true;
					}
					
					
				};
				ExecutorService es = TheadPoolManager.getThreadPool("utilTheadPool");
				// The returned Future is discarded, so exceptions thrown inside the task are never
				// seen by the catch below.
				es.submit(task);
			}
		} catch (Exception e) {
			logger.error("Schedule Makeup failed",e);
		}
		// This is logged whether or not triggering succeeded, and in the RPS branch before the job
		// has actually fired.
		logger.info(String.format("trigger a missed backup job, triggerName[%s] backupType[%s]", tempFullJobName, backupName));
		
	}
	
	/**
	 * Routes every activity entry to the native VM activity log, keyed by the first SharePoint
	 * node's UUID.
	 */
	@Override
	protected void writeActivityLog(AbstractBackupParameter backupParameter, long subser,
			long resid, MessageIDEnum enumid, String... args) {
		SharePointBackupParameter withinSingleNodeBackupConfig = (SharePointBackupParameter) backupParameter;
		SharePointNode subnode = withinSingleNodeBackupConfig.getSingleNodeConfig()
				.getSharePointNodeList().get(0);
		String nodeUUID = subnode.getNodeUUID();		
		backupParameter.getService().getNativeFacade().addVMLogActivity(subser, resid,
				enumid, args, nodeUUID);
	}
}
