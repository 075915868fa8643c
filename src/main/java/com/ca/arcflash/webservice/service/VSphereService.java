package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JJobScriptBackupVM;
import com.ca.arcflash.webservice.jni.model.JJobScriptVSphereNode;
import com.ca.arcflash.webservice.scheduler.VSphereAutoProtectionJob;
import com.ca.arcflash.webservice.service.extend.ExtendServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The backups of virtual machines. Each VM and each group of auto protection (a vCenter/ESX
 * container or a Hyper-V server) has its cfg &lt;instance UUID&gt;.xml in the vSphere cfg folder; a
 * member's cfg is its group's with the member's BackupVM. The jobs of a VM or group are Quartz jobs
 * of the job group named by its instance UUID.
 */
public class VSphereService extends BaseService {
	private static final Logger logger = Logger.getLogger(VSphereService.class);
	private static final VSphereService instance = new VSphereService();
	private static final int VM_BACKUP_JOB_TYPE = 7;
	private Scheduler scheduler;

	public static VSphereService getInstance() {
		return instance;
	}

	public VMBackupConfiguration getVMBackupConfiguration(VirtualMachine vm) throws ServiceException {
		return getBackupConfiguration(vm.getVmInstanceUUID());
	}

	public VMBackupConfiguration getBackupConfiguration(String instanceUUID) throws ServiceException {
		File file = getConfigurationFile(instanceUUID);
		if (!file.isFile()) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		return JAXB.unmarshal(file, VMBackupConfiguration.class);
	}

	/**
	 * Saves each VM of the plan as a member of its group: the group's cfg, of the plan's UUID, with
	 * the VM, which takes the group's view type.
	 */
	public void saveVSphereBackupConfiguration(VSphereBackupConfiguration plan) throws ServiceException {
		for (BackupVM vm : plan.getBackupVMList()) {
			VMBackupConfiguration configuration = getBackupConfiguration(vm.getGroupInstanceUUID());
			vm.setAutoProtctionVMWareViewType(configuration.getBackupVM().getAutoProtctionVMWareViewType());
			configuration.setBackupVM(vm);
			configuration.setPlanGUID(plan.getPlanUUID());
			JAXB.marshal(configuration, getConfigurationFile(vm.getInstanceUUID()));
		}
	}

	/**
	 * Takes the VMs out of their plans: their cfgs and their jobs are removed.
	 */
	public void detachVSpherePolicy(VirtualMachine[] vms) throws ServiceException {
		for (VirtualMachine vm : vms) {
			cleanSchedule(vm.getVmInstanceUUID());
			File file = getConfigurationFile(vm.getVmInstanceUUID());
			if (!file.delete() && file.exists()) {
				throw generateInternalErrorAxisFault();
			}
		}
	}

	/**
	 * The schedule type of a period retention: 1 Daily, 2 Weekly, 3 Monthly; 0, a plain backup, for
	 * another.
	 */
	public int getRetentionValue(String periodRetentionIdentity) {
		return Arrays.asList("Daily", "Weekly", "Monthly").indexOf(periodRetentionIdentity) + 1;
	}

	/**
	 * The scheduler of the VMs' and groups' jobs, started at its first use, of daemon threads.
	 */
	public synchronized Scheduler getScheduler() throws SchedulerException {
		if (scheduler == null) {
			Properties properties = new Properties();
			properties.setProperty("org.quartz.scheduler.instanceName", "VSphereScheduler");
			properties.setProperty("org.quartz.threadPool.threadCount", "3");
			properties.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
			properties.setProperty("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
			properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			scheduler = new StdSchedulerFactory(properties).getScheduler();
			scheduler.start();
		}
		return scheduler;
	}

	/**
	 * Removes the jobs of the VM or group.
	 */
	public void cleanSchedule(String instanceUUID) {
		try {
			getScheduler().deleteJobs(new ArrayList<>(getScheduler().getJobKeys(GroupMatcher.jobGroupEquals(instanceUUID))));
		} catch (SchedulerException e) {
			logger.error("Fail to remove the jobs of " + instanceUUID, e);
		}
	}

	/**
	 * Runs an auto-protection pass of the group now (VSphereAutoProtectionJob), asked for by a user:
	 * its members get backups of the type backupType; periodRetentionIdentity (or null) is their
	 * period retention.
	 */
	public void backupVMGroup(String groupInstanceUUID, int backupType, String periodRetentionIdentity) throws ServiceException {
		getBackupConfiguration(groupInstanceUUID);
		VirtualMachine vm = new VirtualMachine();
		vm.setVmInstanceUUID(groupInstanceUUID);
		JobDataMap data = new JobDataMap();
		data.put("vm", vm);
		data.put("jobType", Integer.valueOf(backupType));
		data.put("manualFlag", true);
		if (periodRetentionIdentity != null) {
			data.put("periodRetentionIdentity", periodRetentionIdentity);
		}
		try {
			getScheduler().scheduleJob(JobBuilder.newJob(VSphereAutoProtectionJob.class)
					.withIdentity(UUID.randomUUID().toString(), groupInstanceUUID).usingJobData(data).build(),
					TriggerBuilder.newTrigger().startNow().build());
		} catch (SchedulerException e) {
			logger.error("Fail to start the auto protection of " + groupInstanceUUID, e);
			throw generateInternalErrorAxisFault();
		}
	}

	/**
	 * Backs up the VM now, in an engine job named jobName of the type backupType, to the folder of
	 * the VM's name under its cfg's destination; returns the job's ID. With addHistory the job is
	 * kept in the engine's job history; comment is the job's comment (jobName when null);
	 * throttling limits the job (KB per minute, 0 for none). The period retention (scheduleType, 0
	 * for none) and whether a user asked for the backup (isManual) do not change the job here.
	 */
	public long backupVM(int backupType, String jobName, VirtualMachine vm, boolean addHistory, String comment,
			long throttling, int scheduleType, boolean isManual) throws ServiceException {
		VMBackupConfiguration configuration = getVMBackupConfiguration(vm);
		BackupVM backupVM = configuration.getBackupVM();
		JJobScriptBackupVM scriptVM = new JJobScriptBackupVM();
		scriptVM.setVmType(backupVM.getVmType());
		scriptVM.setVmName(backupVM.getVmName());
		scriptVM.setVmUUID(backupVM.getInstanceUUID());
		JJobScriptVSphereNode node = new JJobScriptVSphereNode();
		node.setVm(scriptVM);
		JJobScript script = new JJobScript();
		script.setUsJobType(VM_BACKUP_JOB_TYPE);
		script.setUsJobMethod(backupType);
		script.setPwszComments(comment != null ? comment : jobName);
		script.setDwThrottlingByKB(throttling);
		script.setLauncherInstanceUUID(backupVM.getInstanceUUID());
		script.setPwszDestination(BackupService.getInstance().appendHostNameIfNeeded(backupVM.getDestination(),
				backupVM.getVmName(), backupVM.getDesUsername(), backupVM.getDesPassword(), 0));
		script.setpVSphereNodeList(new ArrayList<>(Collections.singletonList(node)));
		if (BackupService.getInstance().backup(script) != 0) {
			throw generateInternalErrorAxisFault();
		}
		if (addHistory) {
			getNativeFacade().addJobHistory(ExtendServiceUtil.generateJobHistory(script,
					configuration.getPlanGUID(), backupVM.getInstanceUUID(), backupVM.getVmName()));
		}
		return script.getUlJobID();
	}

	private static File getConfigurationFile(String instanceUUID) {
		return new File(ServiceContext.getInstance().getVsphereBackupConfigurationFolderPath(), instanceUUID + ".xml");
	}
}
