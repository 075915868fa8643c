/*
 * Runs auto-protection discovery for one VMware or Hyper-V group, then starts backups for the
 * group's member VMs. A Quartz job calls startBackendCheckingThread, which builds a launcher. Its
 * constructor loads the group configuration and any VM change lists still pending on disk.
 * checkVMListChanging then checks the license and the console policy, registers the group in a
 * static running-job map, walks the hypervisor inventory to fill the new, deleted and
 * created-by-UDP VM lists, reports them to the console, and finally triggers one backup per member
 * configuration file. Members are recognised by XML configuration files whose name is a
 * 36-character id plus ".xml" and whose group UUID matches this group; pending change lists are
 * kept in an AutoProtection_<group>.xml file beside that folder so a later run can send them
 * again.
 */
package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.ha.vmwaremanager.CAVMwareInfrastructureManagerFactory;
import com.ca.arcflash.ha.vmwaremanager.VM_Info;
import com.ca.arcflash.ha.vmwaremanager.VMwareInfrastructureEntityInfo;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.instantvm.AutoProtecteeInfo;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.service.common.AxisFault;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.aspects.D2DWebServiceEncryptionAtAspectJ;
import com.ca.arcflash.webservice.common.LicenseCheckException;
import com.ca.arcflash.webservice.common.LicenseCheckManager;
import com.ca.arcflash.webservice.common.VSphereLicenseCheck;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VMInfo;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.edge.EdgeServiceProxyFactory;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.d2dreg.D2DEdgeRegistration;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;
import com.ca.arcflash.webservice.edge.policymanagement.policyapplyers.VMBackupPolicyApplyer;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JJobScriptBackupVM;
import com.ca.arcflash.webservice.jni.model.JJobScriptBackupVol;
import com.ca.arcflash.webservice.jni.model.JJobScriptNode;
import com.ca.arcflash.webservice.jni.model.JJobScriptVSphereNode;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VMCopyService;
import com.ca.arcflash.webservice.service.VSphereService;
import com.ca.arcflash.webservice.service.internal.ScheduledExportConfigurationXMLDAO;
import com.ca.arcflash.webservice.service.internal.VSphereBackupConfigurationXMLDAO;
import com.ca.arcflash.webservice.service.internal.XMLDAO;
import com.ca.arcflash.webservice.toedge.IEdgeD2DService;
import com.ca.arcflash.webservice.util.VSphereArchiveToTapeUtils;
import com.ca.arcflash.webservice.util.WebServiceMessages;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.quartz.impl.JobDetailImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VSPhereJobLauncherForGroupOrSingleVM {

	/**
	 * Pending VMs to report as added. loadVMList seeds it from the saved change file, discovery
	 * extends it, and it is cleared only when the console returns an empty error list.
	 */
	private List<VMInfo> newVMList = new LinkedList<VMInfo>();
	/**
	 * Pending removals, filled the same way. A single entry equal to the group UUID, as queued by
	 * cleanUpGroup, is reported as deletion of the whole group.
	 */
	private List<VMInfo> deletedVMList = new LinkedList<VMInfo>();
	/**
	 * VMs created by UDP that had a member configuration in this group. They are reported as
	 * exclusions but saveVMList never writes them, so they are not sent again after a failed
	 * notification.
	 */
	private List<VMInfo> createdByUDPVMList = new LinkedList<VMInfo>();   
	private static final Logger logger = Logger.getLogger( VSPhereJobLauncherForGroupOrSingleVM.class);
	/**
	 * Shared by all instances and used for every activity-log entry this class writes.
	 */
	private static final NativeFacade nativeFacade = VSphereService.getInstance().getNativeFacade();
	private String cfgFolderPath;
	private BackupVM backupVMOfGroup;
	private VirtualMachine vm;
	private VMBackupConfiguration containerBKCfg;
	private VSphereBackupConfiguration vsphereBkConf;
	/**
	 * Filled only by reorgVMByTag, which maps a VM UUID to the MOR ids of its VM entries joined by
	 * CRLF.
	 */
	private Map<String, String> mapVMTag = new HashMap<String, String>();
	/**
	 * Read once from the registry in the constructor. When true, VMware VMs flagged as created by
	 * UDP are handled like any other VM.
	 */
	private boolean doesSupportVmwareVMCreatedByUDP = false;
	private VSphereBackupConfigurationXMLDAO backupConfigurationDAO = new VSphereBackupConfigurationXMLDAO();
	private ScheduledExportConfigurationXMLDAO scheduledExportConfigurationXMLDAO = new ScheduledExportConfigurationXMLDAO();
	/**
	 * Group UUIDs of discovery runs in progress, shared by all instances and guarded by
	 * synchronizing on the map itself. An entry lives from the check in checkVMListChanging until
	 * that method's finally block.
	 */
	static Map<String, VSPhereJobLauncherForGroupOrSingleVM> runningDiscovJob 
		= new HashMap<String, VSPhereJobLauncherForGroupOrSingleVM>();
	/**
	 * Zero unless the job data carries a retention identity. Together with backupType it can later
	 * be raised by another trigger for the same group through setScheduleAndBackupType.
	 */
	private int scheduleType;
	private int backupType;
	private boolean isManualBackup = false;
	/**
	 * Assigned by connectToESX and closed at the end of checkIfVMListChangedOnESXGroup. It keeps
	 * its earlier value when the connection attempt throws.
	 */
	CAVirtualInfrastructureManager vmwareManager;
	/**
	 * One lock for all instances, so launchers of different groups on this proxy cannot interleave
	 * the final duplicate check of new VM configuration files.
	 */
	private static Object saveVMLker = new Object();
	private static final JoinPoint.StaticPart getVmListXmlJoinPoint;
	private static final JoinPoint.StaticPart getStorageListXmlJoinPoint;

	// join points for the logging aspect around the native XML list calls
	static {
		Factory factory = new Factory("VSPhereJobLauncherForGroupOrSingleVM.java",
				VSPhereJobLauncherForGroupOrSingleVM.class);
		getVmListXmlJoinPoint = factory.makeSJP("method-call",
				factory.makeMethodSig("109", "GetVmListXml", "com.ca.arcflash.webservice.jni.WSJNI",
				"java.lang.String:java.lang.String:java.lang.String:boolean:boolean", "arg0:arg1:arg2:arg3:arg4",
				"com.ca.arcflash.webservice.service.ServiceException", "java.lang.String"), 1154);
		getStorageListXmlJoinPoint = factory.makeSJP("method-call",
				factory.makeMethodSig("109", "GetStorageListXml", "com.ca.arcflash.webservice.jni.WSJNI",
				"java.lang.String:java.lang.String:java.lang.String:boolean:boolean", "arg0:arg1:arg2:arg3:arg4",
				"com.ca.arcflash.webservice.service.ServiceException", "java.lang.String"), 1158);
	}

	/**
	 * Entry point called with the Quartz context; the job data must carry the group's
	 * VirtualMachine under "vm". The group configuration is read before the try block, so a
	 * ServiceException there reaches the caller. Anything the launcher throws, including a
	 * LicenseCheckException from the license check, is only logged.
	 */
	public static void startBackendCheckingThread(JobExecutionContext context) throws ServiceException {
		JobDetailImpl jobDetail = (JobDetailImpl) context.getJobDetail();
		VirtualMachine vm = (VirtualMachine)jobDetail.getJobDataMap().get("vm");
		VMBackupConfiguration configuration = VSphereService.getInstance().getVMBackupConfiguration(vm);
		BackupVM backupVM = configuration.getBackupVM();
		logger.info("startBackendCheckingThread for " + backupVM.getGroupInstanceUUID());
		
		String hypervisor = backupVM.getEsxServerName();
		logger.info("checking VM changing list for " + hypervisor);
		
		try {
			VSPhereJobLauncherForGroupOrSingleVM launcher 
				= new VSPhereJobLauncherForGroupOrSingleVM(jobDetail);
			// runFakeVM compares the registry's FakeVMPlanGUID with this group. On a match, real
			// discovery is skipped entirely and synthetic backups run instead.
			if(!launcher.runFakeVM()) {
				launcher.checkVMListChanging();
			}
			else {
				launcher.fakeVM();
			}
		}
		catch (Exception e) {
			logger.error("VSPhereJobLauncherForGroupOrSingleVM Exception", e);
		}

		
		logger.info("checking VM changing list for " + hypervisor + " has done.");
	}

	/**
	 * Order matters here. loadVMList builds its file name from cfgFolderPath and the group UUID,
	 * so both must be set before it runs. "jobType" is unboxed to int, so the job data must
	 * contain it.
	 */
	private VSPhereJobLauncherForGroupOrSingleVM(JobDetailImpl jobDetail) throws ServiceException {
		JobDataMap dataMap = jobDetail.getJobDataMap();
		this.vm = (VirtualMachine)dataMap.get("vm");
		// Without this key scheduleType stays 0, the lowest value that setScheduleAndBackupType
		// compares against.
		if (dataMap.containsKey("periodRetentionIdentity"))
		{
			String identity = jobDetail.getJobDataMap().getString("periodRetentionIdentity");
			logger.info("indentity is" + identity);
			scheduleType	= VSphereService.getInstance().getRetentionValue(identity);
		}
		this.containerBKCfg = VSphereService.getInstance().getVMBackupConfiguration(this.vm);
		this.backupVMOfGroup = this.containerBKCfg.getBackupVM();
		this.backupType = (int)dataMap.get("jobType");
		this.vsphereBkConf = backupConfigurationDAO.VMConfigToVSphereConfig(containerBKCfg);
		this.cfgFolderPath = ServiceContext.getInstance().getVsphereBackupConfigurationFolderPath();
		
		if (this.backupVMOfGroup.getExcludeList() != null && this.backupVMOfGroup.getExcludeList().length > 0)
		{
			logger.info("Exclude List is :");
			for( AutoProtecteeInfo each_exclude : backupVMOfGroup.getExcludeList())
			{
				logger.info("Exclude node " + each_exclude.getProtecteeType().toString() + " id " + each_exclude.getProtecteeID());
			}
		}else
		{
			logger.info("Here is no exclude List");
		}
		
		if (dataMap.containsKey("manualFlag"))
		{
			this.isManualBackup = dataMap.getBoolean("manualFlag");
		}
		
		// Change lists left by an earlier run whose console notification failed are merged into
		// newVMList and deletedVMList here, before discovery adds to them.
		loadVMList();
		this.doesSupportVmwareVMCreatedByUDP = supportVMCreatedBYUDP();
	}
	
	/**
	 * Lets a second trigger for the same group hand its types to the job already running; the pair
	 * is replaced only when the incoming schedule type is strictly greater. Example: the running
	 * job has schedule 0 and backup 1, and a trigger with schedule 2 and backup 0 arrives, so the
	 * running job launches with 2 and 0. A later trigger with schedule 1 changes nothing. The
	 * method is synchronized on the instance, matching the paired read in
	 * launchBackupjobForVMWithinGroup.
	 */
	private synchronized void setScheduleAndBackupType(int scheduleType, int backupType)
	{
		if (scheduleType > this.scheduleType)
		{
			logger.info(String.format("Other discover for group %s is running, set schedule type to %d, backup type to %d", 
					backupVMOfGroup.getGroupInstanceUUID(), scheduleType, backupType));
			this.scheduleType = scheduleType;
			this.backupType   = backupType;
		}
	}
	
	/**
	 * Asks the console whether the group's plan still exists. It returns 2 only when the console
	 * says so, and by then all member schedules and the group schedule have been removed. Every
	 * other outcome returns 0 and the job continues, including no console connection or an
	 * EdgeServiceFault.
	 */
	private int checkPolicyStatus() 
	{
		IEdgeD2DService proxy = getEdgeConnection();
		if (proxy == null)
		{
			logger.warn("Failed to connect Console, skip checking policy status");
			return 0;
		}
		
		try
		{
			String proxyUUID = CommonService.getInstance().getNodeUUID();
			String policyUuid = this.containerBKCfg.getPlanGUID();
			String policyGlobalUuid = this.containerBKCfg.getPlanGlobalGUID();
			int policyStatus = proxy.checkPolicyStatusForAutoProctection(proxyUUID, 
					backupVMOfGroup.getGroupInstanceUUID(), policyUuid, policyGlobalUuid, 
					null, backupVMOfGroup.getAutoProtctionVMWareViewType());
			logger.info(String.format("checkPolicyStatusForAutoProctection returned %d, (%s, %s, %s, %s, null, %d)",
					policyStatus, proxyUUID, backupVMOfGroup.getGroupInstanceUUID(), policyUuid, 
					policyGlobalUuid, backupVMOfGroup.getAutoProtctionVMWareViewType()));
			// A reply of 1 is queried again back to back, up to 10 more times. If it is still 1
			// afterwards, the job proceeds as if the reply were 0.
			int wait_times = 0;
			int max_wait_times = 10;
			while (policyStatus == 1 && 
					wait_times < max_wait_times) 
			{
				policyStatus = proxy.checkPolicyStatusForAutoProctection(proxyUUID, 
						backupVMOfGroup.getGroupInstanceUUID(), policyUuid, policyGlobalUuid, 
						null, backupVMOfGroup.getAutoProtctionVMWareViewType());
				
				wait_times++;
			}
			
			if (policyStatus == 1)
			{
				logger.info("checkPolicyStatusForAutoProctection returned 1 after waiting 10 times, stop waiting and continue job");
			}
			
			if (policyStatus == 2)
			{
				logger.error("checkPolicyStatusForAutoProctection returned 2, which means current policy doesn't exist on console, removing it. "
						+ backupVMOfGroup.getGroupInstanceUUID());
				
				// Removes scheduling and policy for each member VM of this group. Member
				// configuration files are a 36-character id plus the 4 characters ".xml", hence
				// the length test of 40. A file that cannot be read is logged and skipped.
				File cfgFolder = new File(cfgFolderPath);
				VMBackupPolicyApplyer bmBkPolicyApplyer = new VMBackupPolicyApplyer();
				for (File file : cfgFolder.listFiles()) 
				{
					String filename = file.getName();
					
					int index = filename.indexOf(".xml");
					if (index != -1 && filename.length() == 40)
					{
						String instUUIDOfVM = filename.substring(0, index);
						logger.info("checking VM " + instUUIDOfVM);
						try
						{
							VMBackupConfiguration cfg  = null;
							cfg  = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
							BackupVM bkVM = cfg.getBackupVM();
							if (bkVM.getGroupInstanceUUID() != null &&
									!bkVM.isGroupConfig() &&
									bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0 )
							{
								removeScheduledJobForVM(bkVM.getInstanceUUID(), bmBkPolicyApplyer);
							}
						}
						catch (ServiceException e)
						{
							logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
						}
					}
				}
				
				logger.info("Cleaning scheduled container job " + backupVMOfGroup.getGroupInstanceUUID());
				VSphereService.getInstance().cleanSchedule(backupVMOfGroup.getGroupInstanceUUID());
				return policyStatus;
			}
			
			return 0;
		}catch (EdgeServiceFault e)
		{
			logger.error("Exception in checkVMListChanging ", e);
			return 0;
		}
	}

	/**
	 * Main discovery flow. The license and policy checks run before the group is registered as
	 * running, so a failure there leaves no entry in runningDiscovJob. After registration, the
	 * try/finally removes the entry even when discovery or notification throws.
	 */
	private void checkVMListChanging() throws SchedulerException, ServiceException, LicenseCheckException {
		logger.info("checkVMListChanging start");
		
		if (!checkLicense())
		{
			logger.info("Auto protection license checking failed");
			return;
		}
		
		// checkPolicyStatus returns non-zero only for 2, when the plan has already been cleaned up
		// locally.
		int status = checkPolicyStatus();
		if (status != 0)
		{
			logger.error( "CheckpolicyStatus returned " + status + ", returnning");
			return;
		}
		
		String activeLogs = WebServiceMessages.getResource("AutoProtectionStart",vsphereBkConf.getPlanName());
		nativeFacade.addLogActivity(0L,
                1075445765L,
                MessageIDEnum.MsgID_autoprotectionstart,
                activeLogs,
                "", "", "", ""); 
		logger.info("Auto protection job for group " + backupVMOfGroup.getGroupInstanceUUID() + " is running.");
		
		// Check and insert happen under one lock, so two triggers for the same group cannot both
		// proceed. The later trigger passes its types to the running instance and returns without
		// launching any backups itself.
		synchronized (runningDiscovJob) {
			if (runningDiscovJob.containsKey(backupVMOfGroup.getGroupInstanceUUID()))
			{
				VSPhereJobLauncherForGroupOrSingleVM runningJob = runningDiscovJob.get(backupVMOfGroup.getGroupInstanceUUID());
				runningJob.setScheduleAndBackupType(this.scheduleType, this.backupType);
				
				logger.info("Another discovery job " + backupVMOfGroup.getGroupInstanceUUID() + " is running, ruturnning.");
				activeLogs = WebServiceMessages.getResource("AutoProtection2JobsRunning",vsphereBkConf.getPlanName());
				logger.info(activeLogs);
				nativeFacade.addLogActivity(1L,
		                1075445765L,
		                MessageIDEnum.MsgID_autoprotection2jobsrunning,
		                activeLogs,
		                "", "", "", ""); 
				return; 
			}
			
			runningDiscovJob.put(backupVMOfGroup.getGroupInstanceUUID(), this);
		}
		
		try
		{
			ifVMListChanged();
		
			// Builds up to three change records, one per non-empty list, each tagged with the
			// group, view type and hypervisor type. VM types other than the VMware and Hyper-V
			// ones keep the VMWARE default.
			List<HypervisorEntityChangeInfo> vmChaneNotification = new LinkedList<HypervisorEntityChangeInfo>();
			int vmType = backupVMOfGroup.getVmType();
			HypervisorType hypervisorType  = HypervisorType.VMWARE;
			if (vmType == BackupVM.Type.VMware.ordinal())
			{
				hypervisorType = HypervisorType.VMWARE;
			}
			else if (vmType == BackupVM.Type.HyperV.ordinal() || vmType == BackupVM.Type.HyperV_Cluster.ordinal())
			{
				hypervisorType = HypervisorType.HYPERV;
			}
			
			if (newVMList.size() > 0)
			{
				HypervisorEntityChangeInfo newVMInfo = new HypervisorEntityChangeInfo();
				newVMInfo.setChangeStatus(HypervisorEntityChangeInfo.ChangeStatus.ADD_VM);
				newVMInfo.setVmGroupUuid(backupVMOfGroup.getGroupInstanceUUID());
				newVMInfo.setVmInfos(newVMList);
				newVMInfo.setViewType(backupVMOfGroup.getAutoProtctionVMWareViewType());
				newVMInfo.setHypervisorType(hypervisorType);
				vmChaneNotification.add(newVMInfo);
			}
			
			if (deletedVMList.size() > 0)
			{
				HypervisorEntityChangeInfo removedVMInfo  = new HypervisorEntityChangeInfo();
				// The group-deleted case applies only when the sole pending removal is the group
				// UUID itself. If saved removals from an earlier run are also present, everything
				// is sent as ordinary VM deletions, with the group UUID among them.
				if(deletedVMList.size() == 1 && 
						deletedVMList.get(0).getVmInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0)
				{
					removedVMInfo.setChangeStatus(HypervisorEntityChangeInfo.ChangeStatus.DELETE_GROUP);
				}
				else
				{
					removedVMInfo.setChangeStatus(HypervisorEntityChangeInfo.ChangeStatus.DELETE_VM);
					removedVMInfo.setVmInfos(deletedVMList);	
				}
				removedVMInfo.setVmGroupUuid(backupVMOfGroup.getGroupInstanceUUID());
				removedVMInfo.setViewType(backupVMOfGroup.getAutoProtctionVMWareViewType());
				removedVMInfo.setHypervisorType(hypervisorType);
				vmChaneNotification.add(removedVMInfo);
			}
			
			if (createdByUDPVMList.size() > 0)
			{
				HypervisorEntityChangeInfo newVMInfo = new HypervisorEntityChangeInfo();
				newVMInfo.setChangeStatus(HypervisorEntityChangeInfo.ChangeStatus.EXCLUDE_VM);
				newVMInfo.setVmGroupUuid(backupVMOfGroup.getGroupInstanceUUID());
				newVMInfo.setVmInfos(createdByUDPVMList);
				newVMInfo.setViewType(backupVMOfGroup.getAutoProtctionVMWareViewType());
				newVMInfo.setHypervisorType(hypervisorType);
				vmChaneNotification.add(newVMInfo);
			}
			
			List<HypervisorEntityChangeResponseInfo> responseList = null;
			// The console is contacted only when at least one list has entries. Otherwise nothing
			// is sent, saved or deleted, and the flow goes straight to launching backups.
			if (newVMList.size() > 0 || 
					deletedVMList.size() > 0 ||
					createdByUDPVMList.size() > 0) {
				
				if (newVMList.size() > 0)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Found " + newVMList.size() + " newly added VMs: \r\n");
					for (VMInfo vmInfo : newVMList)
					{
						sb.append(vmInfo.getVmName()+","+vmInfo.getVmInstanceUUID() + "\r\n");
					}
					logger.info(sb.toString());
				}
				
				if (deletedVMList.size() > 0)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Found " +  deletedVMList.size() + " deleted VMs: \r\n");
					for (VMInfo vmInfo : deletedVMList)
					{
						sb.append(vmInfo.getVmName()+","+vmInfo.getVmInstanceUUID() + "\r\n");
					}
					logger.info(sb.toString());
				}
				
				try
				{
					IEdgeD2DService proxy = getEdgeConnection();
					logger.info(String.format("Notifying Console for VM update in plan %s, new %d vms, deleted %d vms, createdByUDPVMList %d vms", containerBKCfg.getPlanGUID(), newVMList.size(), deletedVMList.size(), createdByUDPVMList.size()));
					if (proxy != null)
					{
						responseList = proxy.addOrDeleteVMForAutoProtection(containerBKCfg.getPlanGUID(), vmChaneNotification);
						// A non-empty reply lists the entries the console rejected, so all pending
						// lists are saved for the next run to send again. An empty reply means
						// success: the saved change file is deleted and the two persisted lists
						// are cleared.
						if (responseList.size() > 0)
						{
							for (HypervisorEntityChangeResponseInfo response : responseList)
							{
								logger.info(String.format("addOrDeleteVMForAutoProtection error: group %s,  VM %s, vm type %d", response.getVmGroupUuid(), 
										response.getVmInstanceUUID(), response.getHypervisorType().ordinal()));
							}
							saveVMList();
						}
						else
						{
							// This is the path saveVMList writes. Deleting it stops the next
							// constructor from loading changes the console has already accepted.
							String filename = cfgFolderPath + File.separator + ".." + File.separator + "AutoProtection_" + backupVMOfGroup.getGroupInstanceUUID() + ".xml";
							File file = new File(filename);
							if (file.exists())
							{
								file.delete();
							}
							this.newVMList.clear();
							this.deletedVMList.clear();
						}
					}
					else
					{
						logger.warn("Proxy is NULL, skip notifying");
						saveVMList();
					}
				} catch (EdgeServiceFault e) {
					logger.info("checkVMListChanging EdgeServiceFault" , e);
					saveVMList();
				}
				
			}
			
			// Backups are triggered for every member configuration file, whether or not the
			// console was reached.
			launchBackupjobForVMWithinGroup();

		}finally {
			synchronized (runningDiscovJob) {
				runningDiscovJob.remove(backupVMOfGroup.getGroupInstanceUUID());
				logger.info("checkVMListChanging has done, removed " + backupVMOfGroup.getGroupInstanceUUID() + " from running job list.");
			}
		}
		
	}

	/**
	 * Dispatches on the group's VM type; any other type leaves every change list untouched. Both
	 * branches fill newVMList, deletedVMList and createdByUDPVMList as side effects.
	 */
	private void ifVMListChanged() throws ServiceException {
		int vmType  = backupVMOfGroup.getVmType();
		
		logger.info("VM type " + vmType);
		
		if (vmType == BackupVM.Type.VMware.ordinal())
		{
			checkIfVMListChangedOnESXGroup();
		}
		else if (vmType == BackupVM.Type.HyperV.ordinal() || vmType == BackupVM.Type.HyperV_Cluster.ordinal() )
		{
			checkIfVMListChangedOnHyperV();	
		}
	}
	
	/**
	 * Views 1 and 2 are tested against the argument, while views 3 and 4 are tested against the
	 * group's stored view type. The only caller passes that stored value, so both tests see the
	 * same number.
	 */
	private VMwareInfrastructureEntityInfo getVMWareRootEntityByViewType(long viewType)
	{
		VMwareInfrastructureEntityInfo vmWareRootEntity = null;
		try{
			// Views 1 to 4 select the inventory tree to browse. An unknown view or a failed call
			// returns null. The caller then fails on getMorId, logs the error, and does not
			// clean up the group.
			if( (viewType == 1L) )
				vmWareRootEntity = vmwareManager.getVmwareTreeRootEntity(null, true);
			else if( viewType == 2L )
				vmWareRootEntity = vmwareManager.browseVMsAndTemplates(null,true);
			else if( backupVMOfGroup.getAutoProtctionVMWareViewType() == 3L )
				vmWareRootEntity = vmwareManager.browseDatastores(null,true,true);
			else if( backupVMOfGroup.getAutoProtctionVMWareViewType() == 4L )
				vmWareRootEntity = vmwareManager.browseVMsAndTags(null, true);
			else
			{
				logger.error("Unknown auto protection VMWare view " + backupVMOfGroup.getAutoProtctionVMWareViewType());
			}
		}catch(Exception e) 
		{
			 logger.error("Error on getVmwareTreeRootEntity.", e);
		}
		
		return vmWareRootEntity;
		
	}
	
	/**
	 * Creates the vSphere manager for the group's server from its stored credentials, protocol and
	 * port. Any exception is logged, and vmwareManager keeps the value it had before.
	 */
	private void connectToESX(String esxServerName, String username, String pwd, String protocol, int port)
	{
		logger.info("vmwareManager is null, trying to connect to esx" );
		try
		{
			vmwareManager = CAVMwareInfrastructureManagerFactory
					.getCAVMwareVirtualInfrastructureManager(esxServerName,
							username,
							pwd,
							protocol,
							true,
							port);

		}catch(Exception e )
		{
			 logger.error("Error on getVmwareTreeRootEntity.", e);
		}
	}

	/**
	 * Connects, fetches the inventory tree for the group's view type, and searches it for the
	 * container whose MOR id equals the group configuration's instance UUID. If the search
	 * completes without a match, cleanUpGroup queues the group itself for deletion. An exception
	 * anywhere, including a null root entity, skips that decision. The manager is closed in every
	 * case, and the method always returns false.
	 */
	private boolean checkIfVMListChangedOnESXGroup()
	{
		logger.info("entered checkIfVMListChangedOnESXGroup on group " + backupVMOfGroup.getGroupInstanceUUID());
		try
		{
			connectToESX(backupVMOfGroup.getEsxServerName(), backupVMOfGroup.getEsxUsername(), backupVMOfGroup.getEsxPassword(), backupVMOfGroup.getProtocol(), backupVMOfGroup.getPort());
			long viewType = backupVMOfGroup.getAutoProtctionVMWareViewType();
			
			VMwareInfrastructureEntityInfo vmWareRootEntity = getVMWareRootEntityByViewType(viewType);
			// A one-element array serves as an out parameter, so recursive calls in
			// checkIfESXVMListChanged can report a match back here.
			Boolean[] foundContainer = {Boolean.valueOf(false)};
			checkIfESXVMListChanged(vmWareRootEntity , vmWareRootEntity.getMorId(), foundContainer);
			logger.info("foundContainer is "+ foundContainer[0]);
			if (!foundContainer[0])
			{
				cleanUpGroup();
			}
		}catch(Exception e )
		{
			 logger.error("Error on getVmwareTreeRootEntity.", e);
		}finally
		{
			if (vmwareManager != null)
			{
				vmwareManager.close();
			}
		}
		logger.info("leaving checkIfVMListChangedOnESXGroup!");
		return false;
	}
	
	/**
	 * Finds parentMorID in the tree, ignoring case, then asks isChildMorIDFinalCheck whether
	 * childMorID occurs anywhere below it. A parent that is a VirtualMachine sets the result to
	 * false, and a found child sets it to true. Otherwise the flag keeps its incoming value. VM
	 * nodes are treated as leaves and never descended.
	 */
	private void isChildMorID(String parentMorID, String childMorID, VMwareInfrastructureEntityInfo vmWareEntity, Boolean[] isChild)
	{
		if (vmWareEntity.getMorId().compareToIgnoreCase(parentMorID) == 0)
		{
			if (vmWareEntity.getType().equalsIgnoreCase("VirtualMachine"))
			{
				isChild[0] = false;
			}
			else
			{
				isChildMorIDFinalCheck(childMorID, vmWareEntity, isChild);
			}
			
			return;
		}
		
		for (VMwareInfrastructureEntityInfo anEntity: vmWareEntity.getChildren())
		{
			if (anEntity.getMorId().compareToIgnoreCase(parentMorID) == 0)
			{
				if (anEntity.getType().equalsIgnoreCase("VirtualMachine"))
				{
					isChild[0] = false;
				}
				else
				{
					isChildMorIDFinalCheck(childMorID, anEntity, isChild);
				}
				break;
			}
			else
			{
				if (!anEntity.getType().equalsIgnoreCase("VirtualMachine"))
				{
					isChildMorID(parentMorID, childMorID, anEntity,isChild);
				}
			}
		}
		
		return;
	}
	
	/**
	 * Depth-first search below a container for childMorID. The first match at a level sets the
	 * flag to true and stops that level; the flag is never set to false here.
	 */
	private void isChildMorIDFinalCheck(String childMorID, VMwareInfrastructureEntityInfo vmWareEntity, Boolean[] isChild)
	{
		for (VMwareInfrastructureEntityInfo anEntity: vmWareEntity.getChildren())
		{
			if (anEntity.getMorId().compareToIgnoreCase(childMorID) == 0)
			{
				isChild[0] = true;
				break;
			}
			else
			{
				if (!anEntity.getType().equalsIgnoreCase("VirtualMachine"))
				{
					isChildMorIDFinalCheck(childMorID, anEntity, isChild);
				}
			}
		}
		
		return;
	}
	
	/**
	 * Depth-first search for the group container, matched by MOR id against the group
	 * configuration's instance UUID. morIDPath accumulates MOR ids from the root joined by
	 * backslashes: a root "r" with child "c" gives "r\c". That path is stored on newly found VMs.
	 * On a match, the container is first checked for added VMs and then for removed ones.
	 */
	private void checkIfESXVMListChanged(VMwareInfrastructureEntityInfo nodeEntityInfo, String morIDPath, Boolean[] foundContainer)  throws Exception
	{
		if (nodeEntityInfo.getMorId().compareToIgnoreCase(backupVMOfGroup.getInstanceUUID()) == 0)
		{
			foundContainer[0] = true;
			finalCheckIfESXVMListChanged(nodeEntityInfo, morIDPath, nodeEntityInfo.getName());
			checkRemovedESXVMs(nodeEntityInfo);
		}
		else
		{
			for (VMwareInfrastructureEntityInfo child :nodeEntityInfo.getChildren())
			{
				logger.info(String.format("checking  child name %s. child type %s, morid %s", child.getName(), 
						child.getType(), child.getMorId()));
				if (child.getMorId().compareToIgnoreCase(backupVMOfGroup.getInstanceUUID()) == 0)
				{
					logger.info("found group " + child.getName() + " id " + child.getMorId());
					foundContainer[0] = true;
					finalCheckIfESXVMListChanged(child, morIDPath + "\\" +child.getMorId(), child.getName());
					checkRemovedESXVMs(child);
					break;
				}
				else
				{
					// A VM cannot contain the group container, so VMs are not searched.
					if (child.getType().equalsIgnoreCase("VirtualMachine"))
					{
						continue;
					}
					
					logger.info(String.format("child %s, type %s is a container.", child.getName(), child.getType()));
					checkIfESXVMListChanged(child, morIDPath + "\\" +child.getMorId(), foundContainer);
				}
				
			}
		}
	}
	
	/**
	 * Queues the group UUID as a removal. checkVMListChanging turns a removal list holding only
	 * this entry into a DELETE_GROUP notification.
	 */
	private void  cleanUpGroup() 
	{
		logger.info("cleanUpGroup - start");
		VMInfo vmInfo = new VMInfo();
		vmInfo.setVmInstanceUUID(backupVMOfGroup.getGroupInstanceUUID());
		deletedVMList.add(vmInfo);
	}
	
	/**
	 * Finds removed VMs as a set difference: the VMware member configurations of this group in the
	 * configuration folder, minus the VM instance UUIDs found anywhere under the container.
	 * Example: configurations exist for A, B and C, and the container holds A and C. B is then
	 * queued for deletion, logged, and has its schedules and policy removed.
	 */
	private void checkRemovedESXVMs(VMwareInfrastructureEntityInfo groupEntity)
	{
		
		List<String> vmWithinGroup = new LinkedList<String>();
		List<String> vmUnderProxy = new LinkedList<String>();
		
		logger.info("checking if VM removed from group " + groupEntity.getName() + " id: "+ groupEntity.getMorId());
		for (VMwareInfrastructureEntityInfo child: groupEntity.getChildren())
		{
			logger.info("morid " +child.getMorId() +  " child name " + child.getName() + " child type " + child.getType());
			if (child.getType() == null)
			{
				continue;
			}
			
			if (!child.getType().equalsIgnoreCase("VirtualMachine"))
			{
				logger.info(String.format("found child %s, type %s", child.getName(), child.getType()));
				checkRemovedESXVMs(child, vmWithinGroup);
			}
			else
			{
				vmWithinGroup.add(child.getVmInfo().getVMvmInstanceUUID());
			}
		}
		
		logger.info("Here are " + vmWithinGroup.size() + " VMs under group " + groupEntity.getName());
		File cfgFolder = new File(cfgFolderPath);
		for (File file : cfgFolder.listFiles()) 
		{
			String filename = file.getName();
			
			int index = filename.indexOf(".xml");
			if (index != -1 && filename.length() == 40)
			{
				String instUUIDOfVM = filename.substring(0, index);
				try
				{
					VMBackupConfiguration cfg  = null;
					cfg  = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
					BackupVM bkVM = cfg.getBackupVM();
					if (!bkVM.isGroupConfig() && 
							bkVM.getGroupInstanceUUID() != null &&
							bkVM.getVmType() == BackupVM.Type.VMware.ordinal() &&
							bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0)
					{
						vmUnderProxy.add(instUUIDOfVM);
					}
					
				}catch (ServiceException e)
				{
					logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
				}
			}
		}
		
		// removeAll compares with equals, so this difference is case-sensitive, unlike the
		// case-insensitive group comparisons around it.
		vmUnderProxy.removeAll(vmWithinGroup);
		if(vmUnderProxy.size() == 0)
		{
			logger.info("No removed VM found under group " + groupEntity.getName() + ", id " + groupEntity.getMorId());
			return;
		}
		
		VMBackupPolicyApplyer bmBkPolicyApplyer = new VMBackupPolicyApplyer();
		for(String instUUIDOfVM : vmUnderProxy)
		{
			try
			{
				VMBackupConfiguration cfg  = null;
				// The configuration is read again so the membership test is repeated just before
				// anything is removed. A failure for one VM is logged and does not stop the
				// others.
				cfg  = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
				BackupVM bkVM = cfg.getBackupVM();
				if (!bkVM.isGroupConfig() && 
						bkVM.getGroupInstanceUUID() != null &&
						bkVM.getVmType() == BackupVM.Type.VMware.ordinal() &&
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0)
				{
					VMInfo vmInfo = new VMInfo();
					vmInfo.setVmInstanceUUID(bkVM.getInstanceUUID());
					deletedVMList.add(vmInfo);
					
					String activeLogs = WebServiceMessages.getResource("AutoProtectionRemoveVM",bkVM.getVmName(), groupEntity.getName(), vsphereBkConf.getPlanName());
					nativeFacade.addLogActivity(0L,
							1075445765L,
		                    MessageIDEnum.MsgID_autoprotectionremovevm,
		                    activeLogs,
		                    "", "", "", ""); 
					
					removeScheduledJobForVM(instUUIDOfVM, bmBkPolicyApplyer);
				}
				
			}catch (Exception e)
			{
				logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
			}
		}
	}
	
	/**
	 * Undoes everything that schedules a removed member: its archive-to-tape settings, its
	 * scheduled export settings, and then its vSphere policy, through a VirtualMachine carrying
	 * only the instance UUID. A failure to detach the policy is logged and not rethrown.
	 */
	private void removeScheduledJobForVM(String instUUIDOfVM, VMBackupPolicyApplyer bmBkPolicyApplyer)
	{
		VSphereArchiveToTapeUtils.removeArchiveToTape(instUUIDOfVM);
		BackupVM bkvm = new BackupVM();
		bkvm.setInstanceUUID(instUUIDOfVM);
		bmBkPolicyApplyer.unapplyScheduledExportSettings(bkvm);
		
		VirtualMachine deled_vm = new VirtualMachine();
		deled_vm.setVmInstanceUUID(instUUIDOfVM);
		try {
			VSphereService.getInstance().detachVSpherePolicy(new VirtualMachine[]{ deled_vm});
		} catch (ServiceException e) 
		{
			logger.info("removeScheduledJobForVM Exception when calling detachVSpherePolicy", e);
		}
		
	}
	
	/**
	 * Recursive helper that appends the instance UUID of every VM below a container to
	 * vmWithinGroup. Children with no type are skipped.
	 */
	private void checkRemovedESXVMs( VMwareInfrastructureEntityInfo groupEntity, List<String> vmWithinGroup)
	{
		for (VMwareInfrastructureEntityInfo child: groupEntity.getChildren())
		{
			logger.info("morid " +child.getMorId() +  " child name " + child.getName() + " child type " + child.getType());
			if (child.getType() == null)
			{
				continue;
			}
			
			if (!child.getType().equalsIgnoreCase("VirtualMachine"))
			{
				checkRemovedESXVMs(child, vmWithinGroup);
			}
			else
			{
				vmWithinGroup.add(child.getVmInfo().getVMvmInstanceUUID());
			}
		}
	
	}

	
	/**
	 * For an excluded container, queues as removed each VM below it that has a configuration file
	 * for this group, on the same server and view type, and whose group configuration names the
	 * same group. Nested containers are searched recursively. The configuration files themselves
	 * stay on disk in this method, and a null container returns at once.
	 */
	private void removeCfgForExcludeContainer(VMwareInfrastructureEntityInfo containerEntity,
			VMBackupPolicyApplyer bmBkPolicyApplyer)
	{
		if (containerEntity == null)
		{
			return;
		}
		
		for (VMwareInfrastructureEntityInfo child: containerEntity.getChildren())
		{
			if (!child.getType().equalsIgnoreCase("VirtualMachine"))
			{
				removeCfgForExcludeContainer(child, bmBkPolicyApplyer);
				continue;
			}
			
			VM_Info detailInfo = child.getVmInfo();
			String vmInstUUID = detailInfo.getVMvmInstanceUUID();
			String vmCfgFile = this.cfgFolderPath + File.separator + vmInstUUID + ".xml";
			File file = new File(vmCfgFile);
			if (!file.exists()) 
			{
				continue;
			}
			else
			{
				try {
					VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
					BackupVM bkVM = bkCfg.getBackupVM();
					if (bkVM.getGroupInstanceUUID() == null)
					{
						continue;
					}
					
					BackupVM groupBKVM = VSphereService.getInstance().getBackupConfiguration(bkVM.getGroupInstanceUUID()).getBackupVM();
					if (bkVM.getGroupInstanceUUID() != null &&
						!bkVM.isGroupConfig() &&
						bkVM.getEsxServerName().compareToIgnoreCase(backupVMOfGroup.getEsxServerName()) == 0 &&
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(groupBKVM.getGroupInstanceUUID()) == 0 &&
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0 &&
						bkVM.getAutoProtctionVMWareViewType() ==  backupVMOfGroup.getAutoProtctionVMWareViewType())
					{
						logger.info("Here is an excluded VM " + bkVM.getVmName() + 
								" " + bkVM.getInstanceUUID() + 
								" under " + backupVMOfGroup.getGroupInstanceUUID() + 
								", deleting its CFG file.");
						
						VMInfo vmInfo = new VMInfo();
						vmInfo.setVmInstanceUUID(vmInstUUID);
						deletedVMList.add(vmInfo);
					}
				}catch (ServiceException e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Deletes the configuration file of an excluded VM after removing its archive-to-tape and
	 * scheduled export settings. This happens only when the VM is a member of this group on the
	 * same server and view type. Missing files and configurations without a group UUID are left
	 * alone, and no policy is detached here, unlike removeScheduledJobForVM.
	 */
	private void removeCfgForExcludedVM(String vmGUIDOrGroupID, VMBackupPolicyApplyer bmBkPolicyApplyer)
	{
		String vmCfgFile = this.cfgFolderPath + File.separator + vmGUIDOrGroupID + ".xml";
		File file = new File(vmCfgFile);
		if (!file.exists()) return;
			try {
				VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmGUIDOrGroupID);
				BackupVM bkVM = bkCfg.getBackupVM();
				if (bkVM.getGroupInstanceUUID() == null)
				{
					return;
				}
				
				BackupVM groupBKVM = VSphereService.getInstance().getBackupConfiguration(bkVM.getGroupInstanceUUID()).getBackupVM();
				if (bkVM.getGroupInstanceUUID() != null &&
					!bkVM.isGroupConfig() &&
					bkVM.getEsxServerName().compareToIgnoreCase(backupVMOfGroup.getEsxServerName()) == 0 &&
					bkVM.getGroupInstanceUUID().compareToIgnoreCase(groupBKVM.getGroupInstanceUUID()) == 0 &&
					bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0 &&
					bkVM.getAutoProtctionVMWareViewType() ==  backupVMOfGroup.getAutoProtctionVMWareViewType())
				{
					logger.info("Here is an excluded VM " + bkVM.getVmName() + 
							" " + bkVM.getInstanceUUID() + 
							" under " + backupVMOfGroup.getGroupInstanceUUID() + 
							", deleting its CFG file.");
					
					VSphereArchiveToTapeUtils.removeArchiveToTape(vmGUIDOrGroupID);
					BackupVM bkvm = new BackupVM();
					bkvm.setInstanceUUID(vmGUIDOrGroupID);
					bmBkPolicyApplyer.unapplyScheduledExportSettings(bkvm);
					
					file.delete();
				}
			}catch (ServiceException e)
			{
				e.printStackTrace();
			}
	}
	
	/**
	 * Returns true when the id matches any entry of the group's exclude list, ignoring case. As a
	 * side effect, a match may delete that id's member configuration through
	 * removeCfgForExcludedVM. A null or empty id, or an empty exclude list, returns false without
	 * touching files. The same test serves VM UUIDs, container MOR ids and Hyper-V names.
	 */
	private boolean isExcludedFromAutoprotection(String vmGUIDOrGroupID)
	{	
		if (backupVMOfGroup.getExcludeList() == null || backupVMOfGroup.getExcludeList().length == 0
				|| vmGUIDOrGroupID == null || vmGUIDOrGroupID.length() == 0)
		{
			return false;
		}
		
		VMBackupPolicyApplyer bmBkPolicyApplyer = new VMBackupPolicyApplyer();
		for (AutoProtecteeInfo excluded : backupVMOfGroup.getExcludeList())
		{
			if (vmGUIDOrGroupID.compareToIgnoreCase(excluded.getProtecteeID()) == 0)
			{
				removeCfgForExcludedVM(vmGUIDOrGroupID, bmBkPolicyApplyer);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Walks one container level. Sub-containers recurse with an extended path unless excluded, and
	 * excluded VMs are skipped. Each remaining VM is classified as new, as protected by another
	 * plan's group, or as created by UDP. New VMs found at this level are saved as member
	 * configurations at the end of this call, so each recursion level saves its own batch.
	 */
	private void finalCheckIfESXVMListChanged(VMwareInfrastructureEntityInfo nodeEntityInfo, String morIDPath, String containerName) throws Exception
	{
	    logger.info("entered final ESX checking. checking node name " + nodeEntityInfo.getName());
	    List<BackupVM> newVMListForSavingCfg = new LinkedList<BackupVM>();
		for (VMwareInfrastructureEntityInfo child :nodeEntityInfo.getChildren())
		{
			logger.info("morid " +child.getMorId() +  " child name " + child.getName() + " child type " + child.getType());
			if (child.getType() == null)
			{
				continue;
			}

			String morId = child.getMorId();
			if (!child.getType().equalsIgnoreCase("VirtualMachine"))
			{
				// An excluded container is pruned: its member VMs are queued as removed, and
				// nothing below it is classified.
				if (isExcludedFromAutoprotection(morId))
				{
					logger.info(morId + " is in excluding list, skip");
					VMBackupPolicyApplyer bmBkPolicyApplyer = new VMBackupPolicyApplyer();
					removeCfgForExcludeContainer(child, bmBkPolicyApplyer);
					continue;
				}
				
				logger.info(String.format("found child %s, type %s", child.getName(), child.getType()));
				finalCheckIfESXVMListChanged(child, morIDPath + "\\" +child.getMorId(), containerName);
				continue;
			}
			
			VM_Info detailInfo = child.getVmInfo();
			String vmInstUUID = detailInfo.getVMvmInstanceUUID();
			
			if (isExcludedFromAutoprotection(vmInstUUID))
			{
				logger.info(vmInstUUID + " is in excluding list, skip");
				continue;
			}
			
			// Because && binds tighter than ||, a VM takes this branch when none of the seven
			// created-by-UDP flags is set, or whenever doesSupportVmwareVMCreatedByUDP is on.
			if (!detailInfo.isARVMLinux() && 
				!detailInfo.isARVM() && 
				!detailInfo.isARIVMLinux() &&
				!detailInfo.isVCM() &&
				!detailInfo.isIVM() && 
				!detailInfo.isIVMLinux() && 
				!detailInfo.isVSBVM() || 
				doesSupportVmwareVMCreatedByUDP)
			{
				
				String vmCfgFilePath = cfgFolderPath + File.separator + vmInstUUID + ".xml";
				File cfgFile = new File(vmCfgFilePath);
				// An existing configuration that belongs to this group needs no action. One that
				// belongs to a different group, of a different plan, on the same server with the
				// same view type is reported to the console as new, with the current path. A
				// configuration without a group UUID is skipped.
				if(cfgFile.exists())
				{
					logger.info("Found an exisxing cfg file " +  vmInstUUID + ".xml");
					VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
					BackupVM bkVM = bkCfg.getBackupVM();
					if (bkVM.getGroupInstanceUUID() == null)
					{
						continue;
					}
					
					VMBackupConfiguration VMBKCfg = VSphereService.getInstance().getBackupConfiguration(bkVM.getGroupInstanceUUID());
					BackupVM groupBKVM = VMBKCfg.getBackupVM();
					if (bkVM.getGroupInstanceUUID() != null &&
						!bkVM.isGroupConfig() &&
						bkVM.getEsxServerName().compareToIgnoreCase(backupVMOfGroup.getEsxServerName()) == 0 &&
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) != 0 &&
						VMBKCfg.getPlanGUID().compareToIgnoreCase(vsphereBkConf.getPlanUUID()) != 0 &&
						bkVM.getAutoProtctionVMWareViewType() ==  backupVMOfGroup.getAutoProtctionVMWareViewType())
					{
						logger.info(String.format("Here found a VM (%s, %s), under group (%s, %s, %s) but it is protected by other group (%s, %s), notify Console", 
								bkVM.getInstanceUUID(), bkVM.getVmName(), backupVMOfGroup.getInstanceUUID(), backupVMOfGroup.getGroupInstanceUUID(), 
								nodeEntityInfo.getName(), groupBKVM.getInstanceUUID(),  
								bkVM.getGroupInstanceUUID()));
						VMInfo vmInfo = new VMInfo();
						vmInfo.setVmEsxHost(bkVM.getEsxServerName());
						vmInfo.setVmInstanceUUID(bkVM.getInstanceUUID());
						vmInfo.setVmMorIDPath(morIDPath);
						vmInfo.setVmName(bkVM.getVmName());
						this.newVMList.add(vmInfo);
					}
				}
				else
				{
					logger.info("Found newly added ESX VM " + detailInfo.getVMName() + " morid path " + morIDPath);
					// The new member copies the group's connection, node path and destination
					// settings. Its configuration file is written later, after the duplicate
					// check.
					BackupVM newVMOfGroup = new BackupVM();
					newVMOfGroup.setInstanceUUID(vmInstUUID);
					newVMOfGroup.setVmName(detailInfo.getVMName());
					newVMOfGroup.setVmVMX(detailInfo.getVMVMX());
					newVMOfGroup.setVmType(BackupVM.Type.VMware.ordinal());
					newVMOfGroup.setEsxPassword(backupVMOfGroup.getEsxPassword());
					newVMOfGroup.setEsxServerName(backupVMOfGroup.getEsxServerName());
					newVMOfGroup.setEsxUsername(backupVMOfGroup.getEsxUsername());
					newVMOfGroup.setProtocol(backupVMOfGroup.getProtocol());
					newVMOfGroup.setPort(backupVMOfGroup.getPort());
					newVMOfGroup.setNodePath(backupVMOfGroup.getNodePath());
					newVMOfGroup.setGroupConfig(false);
					newVMOfGroup.setGroupInstanceUUID(backupVMOfGroup.getGroupInstanceUUID());
					newVMOfGroup.setDestination(backupVMOfGroup.getDestination());
					newVMOfGroup.setDesPassword(backupVMOfGroup.getDesPassword());
					newVMOfGroup.setDesUsername(backupVMOfGroup.getDesUsername());
					newVMListForSavingCfg.add(newVMOfGroup);
					
					String activeLogs = WebServiceMessages.getResource("AutoProtectionNewVM",detailInfo.getVMName(), containerName, vsphereBkConf.getPlanName());
					nativeFacade.addLogActivity(0L,
							1075445765L,
							MessageIDEnum.MsgID_autoprotectionnewvm,
		                    activeLogs,
		                    "", "", "", ""); 
					
					newVMList.add(convertVM_InfoIntoVMInfo(detailInfo, morIDPath));
				}
			}
			else 
			{
				// Each later test overwrites the label, so the last matching flag wins. For
				// example, a VM flagged both IVM and AR is logged as "UDP AR".
				String createdBy = "UDP";
				if (detailInfo.isVCM())
					createdBy = "UDP VCM";
				if (detailInfo.isIVM())
					createdBy = "UDP IVM";
				if (detailInfo.isARVM())
					createdBy = "UDP AR";
				if (detailInfo.isIVMLinux())
					createdBy = "UDP IVM Linux";
				if (detailInfo.isVSBVM())
					createdBy = "UDP VSB";
				if (detailInfo.isARVMLinux())
					createdBy = "UDP AR Linux";
				String activeLogs = WebServiceMessages.getResource("AutoProtectionSkipVMCreatedByUDP",vsphereBkConf.getPlanName(), detailInfo.getVMName(), createdBy, containerName);
				nativeFacade.addLogActivity(0L,
						1075445765L,
						MessageIDEnum.MsgID_autoprotectionskipvmcreatedbyudp,
	                    activeLogs,
	                    "", "", "", ""); 
				logger.info(activeLogs);
				
				String vmCfgFilePath = cfgFolderPath + File.separator + vmInstUUID + ".xml";
				File cfgFile = new File(vmCfgFilePath);
				// Only a configuration belonging to this group is removed. It is queued as an
				// exclusion for the console, and its file is deleted.
				if (cfgFile.exists()) 
				{
					VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
					BackupVM bkVM = bkCfg.getBackupVM();
					if (bkVM.getGroupInstanceUUID() != null && bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0)
					{
						VMInfo vmInfo = new VMInfo();
						vmInfo.setVmInstanceUUID(vmInstUUID);
						createdByUDPVMList.add(vmInfo);
						cfgFile.delete();
						logger.info(vmInstUUID + ", " + detailInfo.getVMName() + " is created by UDP, skip from auto protection and delete its cfg file.");
						continue;
					}
				}
			}
		}
		
        // Another launcher may have written a configuration for the same VM since it was
        // classified as new here. Under the shared lock, any VM whose file now exists is dropped
        // from both the batch to save and newVMList, so the VM is not claimed twice.
        if (newVMListForSavingCfg.size() > 0)
        {
        	// drop new VMs whose cfg file exists by now, they may be protected by another container
            synchronized (saveVMLker) {
            	Map<String, Integer> duplicatedVMs = new HashMap<>();
            	for (BackupVM newVM : newVMListForSavingCfg)
            	{
					String vmCfgFilePath = cfgFolderPath + File.separator + newVM.getInstanceUUID() + ".xml";
					File cfgFile = new File(vmCfgFilePath);
					if (cfgFile.exists())
					{
						duplicatedVMs.put(newVM.getInstanceUUID(), 0);
					}
            	}
            	
            	for (Iterator<BackupVM> it = newVMListForSavingCfg.iterator(); it.hasNext();)
            	{
            		BackupVM bkvm = it.next();
            		String vmUUID = bkvm.getInstanceUUID();
        			if( duplicatedVMs.containsKey(vmUUID))
        			{
        				it.remove();
        				logger.warn("Autoprotection: when saving Cfg file for newly add VMs, here found its cfg files, " + 
        						vmUUID + " it could be protected by other container, remove it from newVMListForSavingCfg");
        			}
            	}
            	
                for (Iterator<VMInfo> it2 = newVMList.iterator(); it2.hasNext();)
                {
                    VMInfo vmInfo = it2.next();
                    String vmUUID = vmInfo.getVmInstanceUUID();
					if( duplicatedVMs.containsKey(vmUUID))
					{
						it2.remove();
					}
                }
            }
            
            logger.info(String.format("After revising new vm list, here are %d VMs in savingCfgList, %d VMs in new VM list", 
            		newVMListForSavingCfg.size(), newVMList.size()));
            // Nothing is left to save, which also skips copying export settings.
            if (newVMListForSavingCfg.size() == 0)
            {
            	return;
            }
        		
			// vsphereBkConf is saved carrying only this batch as its VM list. The same object is
			// reused by later batches, and each sets its own list first.
			vsphereBkConf.setBackupVMList(newVMListForSavingCfg.toArray(new BackupVM[newVMListForSavingCfg.size()]));
			VSphereService.getInstance().saveVSphereBackupConfiguration(vsphereBkConf);
			

            saveExportCfg(newVMListForSavingCfg);
        }
 
	}
	
	/**
	 * Gives new members the group's scheduled export settings, if the group has an export
	 * configuration file named by its instance UUID. Before each member's copy is saved, the
	 * destination loses its last backslash-separated part: "E:\exports\grp" becomes "E:\exports".
	 * A destination without a backslash makes substring throw; that is logged, and no member gets
	 * export settings.
	 */
	private void saveExportCfg(List<BackupVM> newVMListForSavingCfg)
	{
        String exportCfgFile = ServiceContext.getInstance().getVsphereScheduleExportConfigurationFolderPath() + File.separator + backupVMOfGroup.getInstanceUUID() + ".xml";
		File cfgFile = new File(exportCfgFile);
		if (!cfgFile.exists()) 
		{
			return;
		}
		
		logger.info("getting exoprt cfg from group cfg file " + exportCfgFile);
		try
		{
			ScheduledExportConfiguration scheduledExportConfiguration =
            		scheduledExportConfigurationXMLDAO.get(exportCfgFile);
			String exportDest = scheduledExportConfiguration.getDestination();
			exportDest = exportDest.substring(0, exportDest.lastIndexOf("\\"));
			scheduledExportConfiguration.setDestination(exportDest);
            for (BackupVM newBkVM : newVMListForSavingCfg)
            {
    			VMCopyService.getInstance().saveScheduledExportConfiguration(newBkVM, 
    					scheduledExportConfiguration, 
    					vsphereBkConf);
            }
		}catch (Exception e)
		{
			logger.error("Exception when saving export cfg " + e.getMessage());
		}
	}
	
	/**
	 * Fetches the Hyper-V inventory as XML from the native layer, using GetVmListXml for view 11
	 * and GetStorageListXml for view 12, then searches it for the group's container. A standalone
	 * Hyper-V group passes true for both boolean flags, and a cluster passes false. Any failure,
	 * including a parse error, is printed, and lists queued before the failure stay as they are.
	 */
	private void checkIfVMListChangedOnHyperV() 
	{
		// get VMs hierarchy as XML
		String vmXML = null;
		long viewType = backupVMOfGroup.getAutoProtctionVMWareViewType();
		boolean isSpecified = true;
		int vmType = backupVMOfGroup.getVmType();
		if(vmType == BackupVM.Type.HyperV.ordinal())
		{
			isSpecified = true;
		}
		else if(vmType == BackupVM.Type.HyperV_Cluster.ordinal())
		{
			isSpecified = false;
		}
		
		try
		{
			if (viewType == 11L)
			{
				String esxServerName = backupVMOfGroup.getEsxServerName();
		    	String esxUsername   = backupVMOfGroup.getEsxUsername();
		    	String esxPassword   = backupVMOfGroup.getEsxPassword();
					
				// The join point wraps the native call so the aspect's before and after hooks run
				// around it. loggAfter sits in finally, so it runs even when the native call
				// throws.
				JoinPoint joinPoint = Factory.makeJP(getVmListXmlJoinPoint, this, null, new Object[] {esxServerName, esxUsername, esxPassword, Conversions.booleanObject(isSpecified), Conversions.booleanObject(isSpecified)});
				try {
					D2DWebServiceEncryptionAtAspectJ.aspectOf().loggBefore(joinPoint);
					vmXML = WSJNI.GetVmListXml(esxServerName, esxUsername, esxPassword, isSpecified, isSpecified);
				} finally {
					D2DWebServiceEncryptionAtAspectJ.aspectOf().loggAfter(joinPoint);
				}

			}
			else if(viewType == 12L)
			{
				String esxServerName = backupVMOfGroup.getEsxServerName();
		    	String esxUsername   = backupVMOfGroup.getEsxUsername();
		    	String esxPassword   = backupVMOfGroup.getEsxPassword();
					
				JoinPoint joinPoint = Factory.makeJP(getStorageListXmlJoinPoint, this, null, new Object[] {esxServerName, esxUsername, esxPassword, Conversions.booleanObject(isSpecified), Conversions.booleanObject(isSpecified)});
				try {
					D2DWebServiceEncryptionAtAspectJ.aspectOf().loggBefore(joinPoint);
					vmXML = WSJNI.GetStorageListXml(esxServerName, esxUsername, esxPassword, isSpecified, isSpecified);
				} finally {
					D2DWebServiceEncryptionAtAspectJ.aspectOf().loggAfter(joinPoint);
				}
			}
			else
			{
				logger.error("Unknown view type " + viewType + " under Hypver V plan " + backupVMOfGroup.getGroupInstanceUUID());
				return;
			}
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// DOCTYPE declarations are rejected, so the parser processes no DTD or external entity
			// from the native output.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			InputStream xmlStream = new ByteArrayInputStream(vmXML.getBytes());

	        DocumentBuilder builder = factory.newDocumentBuilder();
	        Document document = builder.parse(xmlStream);
	        // The document's first child is taken as the root element. A leading non-element node
	        // would fail the cast and end the check.
	        checkVmChangingOnHyperV((Element)document.getFirstChild());
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Recursive search by the InnerName attribute for the group container; an excluded element
	 * prunes its whole subtree. Once the container is found, its VMs are scanned for additions,
	 * and the collected VM GUIDs are then used to find removals.
	 */
	private void checkVmChangingOnHyperV(Element ele)
	{
		String name = ele.getAttribute("InnerName");
		if (isExcludedFromAutoprotection(name))
		{
			logger.info("Container " + name + " is excluded from HyperV auto protection, skip");
			return;
		}
		
		// the group's own container
		if (name.compareToIgnoreCase(backupVMOfGroup.getInstanceUUID()) == 0)
		{
			Map<String, String> vmUnderGroup = new HashMap<String, String>();
			finalCheckVMChaningOnHyperVStorageView(ele, vmUnderGroup);
			checkRemovedHyperVVMs(vmUnderGroup);
		}
		else
		{
			NodeList nodeList = ele.getChildNodes();
	    	for(int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				// Every child node is cast to Element, so the XML is expected to hold element
				// children only. Any other node type throws and ends the scan in
				// checkIfVMListChangedOnHyperV.
				checkVmChangingOnHyperV((Element) node);
			}
		}
	}
	
	/**
	 * Recursively removes the member configuration of each VM below an excluded Hyper-V element.
	 * Elements without a VMUUID attribute are treated as containers.
	 */
	private void removeExcludedVMFromHPVContainer(Element hyperVContainer, VMBackupPolicyApplyer bmBkPolicyApplyer)
	{
		NodeList vmsOfClusterNode = hyperVContainer.getChildNodes();
		for(int excludeIdx = 0; excludeIdx < vmsOfClusterNode.getLength(); excludeIdx++)
		{
			Element node = (Element) vmsOfClusterNode.item(excludeIdx);
			String vmGuid = node.getAttribute("VMUUID");
			if (vmGuid == null || vmGuid.length() == 0)
			{
				removeExcludedVMFromHPVContainer(node, bmBkPolicyApplyer);
			}
			else
			{
				removeCfgForExcludedVM(vmGuid, bmBkPolicyApplyer);
			}
		}
	}
	
	/**
	 * True when any line of the VM notes starts with one of the markers. Prefix matching means a
	 * line "UDP_IVM_LINUX x" already matches "UDP_IVM", while " VCM" with a leading space matches
	 * nothing.
	 */
	private boolean isHyperVVMCreatedByUDP(String notes_of_vm)
	{
		String skipped_symbles[] = { "VCM", "UDP_IVM", "UDP_ARVM", "UDP_ARVM_LINUX", "UDP_IVM_LINUX",  "UDP_VSBVM"};
		String lines[] = notes_of_vm.split("\n");
		for (String aline : lines)
		{
			if (aline == null || aline.length() == 0)
				continue;
			
			for (String skipped_sym : skipped_symbles)
			{
				if (aline.startsWith(skipped_sym))
				{
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * Scans one container element. Only VMs that pass the exclude, type and created-by-UDP filters
	 * are recorded in vmUnderGroup, which checkRemovedHyperVVMs later compares against. VMs
	 * without a configuration become new members, saved as one batch for this level. VMs of
	 * another plan's group on the same server and view are reported as new again.
	 */
	private void finalCheckVMChaningOnHyperVStorageView(Element ele, Map<String, String> vmUnderGroup)
	{
    	NodeList nodeList = ele.getChildNodes();
    	List<BackupVM> newVMListForSavingCfg = new LinkedList<BackupVM>();

    	for (int i = 0 ; i < nodeList.getLength(); i++)
		{
    		Node node = nodeList.item(i);
    		// DOM getAttribute returns an empty string for a missing attribute, so containers have
    		// an empty VMUUID and take the recursive branch below.
    		String vmGuid = ((Element)node).getAttribute("VMUUID");
    		
    		if (isExcludedFromAutoprotection(vmGuid))
    		{
    			logger.info("VM " + vmGuid  + " is excluded from HyperV auto protection, skip");
    			continue;
    		}
    		
    		String VMorNodeName = ((Element)node).getAttribute("Name");
    		if (isExcludedFromAutoprotection(VMorNodeName))
    		{
    			VMBackupPolicyApplyer bmBkPolicyApplyer = new VMBackupPolicyApplyer();
    			removeExcludedVMFromHPVContainer((Element)node, bmBkPolicyApplyer);
    			logger.info("Cluster Node " + vmGuid + " is excluded from HyperV auto protection, skip");
    			continue;
    		}
    		
    		if (vmGuid == null || vmGuid.length() == 0)
			{
				finalCheckVMChaningOnHyperVStorageView((Element)node, vmUnderGroup);
			}
    		else
			{
    			String strVMType = ((Element)node).getAttribute("Type");
    			if (strVMType == null || strVMType.length() == 0)
    			{
    				continue;
    			}
    			
    			int vmType  = backupVMOfGroup.getVmType();
    			// A standalone Hyper-V plan ignores clustered VMs. A cluster plan accepts both
    			// types and records each with its own type.
    			if ( vmType == BackupVM.Type.HyperV.ordinal() && strVMType.compareToIgnoreCase("VM-Cluster") == 0)
    			{
    				logger.info(String.format("Requesting VM %d, but %s is %s, skip it", vmType, VMorNodeName, strVMType));
    				continue;
    			}
    			
    			String notes = ((Element)node).getAttribute("Notes");
    			if (notes != null && notes.length() >0 && isHyperVVMCreatedByUDP(notes))
    			{
    				logger.info(String.format("HyperV %s, %s is created by UDP %s", VMorNodeName, vmGuid, notes));
    				String activeLogs = WebServiceMessages.getResource("AutoProtectionSkipVMCreatedByUDP",vsphereBkConf.getPlanName(), VMorNodeName, notes, backupVMOfGroup.getInstanceUUID());
    				nativeFacade.addLogActivity(0L,
    						1075445765L,
    						MessageIDEnum.MsgID_autoprotectionskipvmcreatedbyudp,
    	                    activeLogs,
    	                    "", "", "", ""); 
    				logger.info(activeLogs);
    				
    				String vmCfgFilePath = cfgFolderPath + File.separator + vmGuid + ".xml";
    				File cfgFile = new File(vmCfgFilePath);
    				if (cfgFile.exists()) 
    				{
    					try {
	    					VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmGuid);
							BackupVM bkVM = bkCfg.getBackupVM();
							if (bkVM.getGroupInstanceUUID() != null && bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0)
							{
								VMInfo vmInfo = new VMInfo();
								vmInfo.setVmInstanceUUID(vmGuid);
								createdByUDPVMList.add(vmInfo);
								cfgFile.delete();
								logger.info(vmGuid + ", " + VMorNodeName + " is created by UDP, skip from auto protection and delete its cfg file.");
							}
						} catch (ServiceException e) {
	    					//not throw exception 
							logger.error("isHyperVVMCreatedByUDP -> getBackupConfiguration, Exception ", e);
						}
    				}
    			}
    			else
    			{
	    			vmUnderGroup.put(vmGuid, VMorNodeName);
	    			String vmCfgFilePath = cfgFolderPath + File.separator + vmGuid + ".xml";
					File cfgFile = new File(vmCfgFilePath);
					if (cfgFile.exists()) 
					{
						try
						{
							VMBackupConfiguration VMBKCfg = VSphereService.getInstance().getBackupConfiguration(vmGuid);
							BackupVM groupBKVM = VMBKCfg.getBackupVM();
							// As on VMware: a VM protected by another group of another plan, on the
							// same server and view type, is reported to the console as new.
							if (groupBKVM.getGroupInstanceUUID() != null &&
								!groupBKVM.isGroupConfig() &&
								groupBKVM.getEsxServerName().compareToIgnoreCase(backupVMOfGroup.getEsxServerName()) == 0 &&
								groupBKVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) != 0 &&
								VSphereService.getInstance().getBackupConfiguration(groupBKVM.getGroupInstanceUUID()).getPlanGUID().compareToIgnoreCase(vsphereBkConf.getPlanUUID()) != 0 &&
								groupBKVM.getAutoProtctionVMWareViewType() == backupVMOfGroup.getAutoProtctionVMWareViewType())
							{
								VMInfo vmInfo = new VMInfo();
								vmInfo.setVmName(VMorNodeName);
								vmInfo.setVmInstanceUUID(vmGuid);
								newVMList.add(vmInfo);
							}
						} catch (ServiceException e) {
							e.printStackTrace();
						}
					}
					else
					{
						// The new member's type follows the element's Type attribute: "VM-Cluster"
						// gives HyperV_Cluster, and any other value gives HyperV.
						BackupVM newVMOfGroup = new BackupVM();
						newVMOfGroup.setInstanceUUID(vmGuid);
						newVMOfGroup.setVmName(VMorNodeName);
						if ( strVMType.compareToIgnoreCase("VM-Cluster") == 0)
						{
							newVMOfGroup.setVmType(BackupVM.Type.HyperV_Cluster.ordinal());
						}
						else
						{
							newVMOfGroup.setVmType(BackupVM.Type.HyperV.ordinal());
						}
						
						newVMOfGroup.setEsxPassword(backupVMOfGroup.getEsxPassword());
						newVMOfGroup.setEsxServerName(backupVMOfGroup.getEsxServerName());
						newVMOfGroup.setEsxUsername(backupVMOfGroup.getEsxUsername());
						newVMOfGroup.setProtocol(backupVMOfGroup.getProtocol());
						newVMOfGroup.setPort(backupVMOfGroup.getPort());
						newVMOfGroup.setNodePath(backupVMOfGroup.getNodePath());
						newVMOfGroup.setGroupConfig(false);
						newVMOfGroup.setGroupInstanceUUID(backupVMOfGroup.getGroupInstanceUUID());
						newVMOfGroup.setDestination(backupVMOfGroup.getDestination());
						newVMOfGroup.setDesPassword(backupVMOfGroup.getDesPassword());
						newVMOfGroup.setDesUsername(backupVMOfGroup.getDesUsername());
						
						newVMListForSavingCfg.add(newVMOfGroup);
						String activeLogs = WebServiceMessages.getResource("AutoProtectionNewVM",VMorNodeName, backupVMOfGroup.getEsxServerName(), vsphereBkConf.getPlanName());
						nativeFacade.addLogActivity(0L,
								1075445765L,
								MessageIDEnum.MsgID_autoprotectionnewvm,
			                    activeLogs,
			                    "", "", "", ""); 
						
						VMInfo vmInfo = new VMInfo();
						vmInfo.setVmName(VMorNodeName);
						vmInfo.setVmInstanceUUID(vmGuid);
						newVMList.add(vmInfo);
					}
    			}
			}
		}
    	
    	logger.info(String.format("After revising new vm list, here are %d VMs in savingCfgList, %d VMs in new VM list", 
        		newVMListForSavingCfg.size(), newVMList.size()));
        if (newVMListForSavingCfg.size() == 0)
        {
        	return;
        }
    		
    	vsphereBkConf.setBackupVMList(newVMListForSavingCfg.toArray(new BackupVM[newVMListForSavingCfg.size()]));
        
		// A save failure is only printed, and export settings are still copied for the batch.
		try {
			VSphereService.getInstance().saveVSphereBackupConfiguration(vsphereBkConf);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
        
        saveExportCfg(newVMListForSavingCfg);
	}
	
	/**
	 * Host-view check through a native Hyper-V handle. It lists VMs as GUID to name, turns each VM
	 * without a configuration file that is not excluded into a new member, saves them, and then
	 * finds removals against the same map. An empty list returns before removals are checked.
	 * Errors are rethrown through AxisFault.fromAxisFault, the handle is closed in every case, and
	 * the result is always false.
	 */
	private boolean checkIfVMListChangedOnHyperVHostView()
	{
		long handle = 0;
		NativeFacade facade  = HAService.getInstance().getNativeFacade();
		try
		{
			String serverName = backupVMOfGroup.getEsxServerName();
			logger.info("checking hyperV server " + serverName);
			String user = backupVMOfGroup.getEsxUsername();
			String pwd = backupVMOfGroup.getEsxPassword();
			handle = facade.OpenHypervHandle(serverName, user, pwd);
			Map<String, String> vmMap = facade.GetHyperVVmList(handle);
			if( vmMap == null || vmMap.size() == 0 )
			{
				logger.info("Got no VM under " + serverName + " using user: " + user);
				return false;
			}
			
			logger.info("Got " + vmMap.size() +" VMs, from HyperV server "  + serverName);
			List<BackupVM> newVMListForSavingCfg = new LinkedList<BackupVM>();
			for (Map.Entry<String,String> entry : vmMap.entrySet()) 
			{
				String vmGUID = entry.getKey();
				String vmName = entry.getValue();
    			String vmCfgFilePath = cfgFolderPath + File.separator + vmGUID + ".xml";
    			
    			File cfgFile = new File(vmCfgFilePath);
    			if (cfgFile.exists()) 
				{
					continue;
				}
				else
				{
					if (isExcludedFromAutoprotection(vmGUID))
		    		{
		    			logger.info(vmGUID + " is in hyperV excluding list, skip");
		    			continue;
		    		}
					
					facade.GetHyperVVmNotes(handle, vmGUID);
					
					BackupVM newVMOfGroup = new BackupVM();
					newVMOfGroup.setInstanceUUID(vmGUID);
					newVMOfGroup.setVmName(vmName);
					newVMOfGroup.setVmType(BackupVM.Type.HyperV.ordinal());
					newVMOfGroup.setEsxPassword(backupVMOfGroup.getEsxPassword());
					newVMOfGroup.setEsxServerName(backupVMOfGroup.getEsxServerName());
					newVMOfGroup.setEsxUsername(backupVMOfGroup.getEsxUsername());
					newVMOfGroup.setProtocol(backupVMOfGroup.getProtocol());
					newVMOfGroup.setPort(backupVMOfGroup.getPort());
					newVMOfGroup.setNodePath(serverName);
					newVMOfGroup.setGroupConfig(false);
					newVMOfGroup.setGroupInstanceUUID(backupVMOfGroup.getGroupInstanceUUID());
					newVMOfGroup.setDestination(backupVMOfGroup.getDestination());
					newVMOfGroup.setDesPassword(backupVMOfGroup.getDesPassword());
					newVMOfGroup.setDesUsername(backupVMOfGroup.getDesUsername());
					newVMOfGroup.setNodePath(backupVMOfGroup.getNodePath());
					newVMListForSavingCfg.add(newVMOfGroup);
					
					VMInfo newVMInfo = new VMInfo();
					newVMInfo.setVmInstanceUUID(vmGUID);
					newVMInfo.setVmEsxHost(backupVMOfGroup.getEsxServerName());
					this.newVMList.add(newVMInfo);
					
					logger.info(String.format("HyperV server %s: %s, %s", backupVMOfGroup.getEsxServerName(), vmGUID, vmName));
				}
			}

			logger.info("hyperv newVMListForSavingCfg" + " size is " + newVMListForSavingCfg.size() );
			if (newVMListForSavingCfg.size() > 0)
			{
				vsphereBkConf.setBackupVMList(newVMListForSavingCfg.toArray(new BackupVM[newVMListForSavingCfg.size()]));
				VSphereService.getInstance().saveVSphereBackupConfiguration(vsphereBkConf);
				saveExportCfg(newVMListForSavingCfg);
			}
			
			checkRemovedHyperVVMs(vmMap);

		}
		catch( Exception e )
		{
			logger.error(e.getMessage());

			throw AxisFault.fromAxisFault(e.getMessage(),
					FlashServiceErrorCode.Common_ErrorOccursInService);	
		} finally {

			try
			{

				logger.debug("GetHyperVVmList() - end");
				facade.CloseHypervHandle(handle);

			}
			catch( ServiceException e )
			{
				logger.error("Failed to close hyperv manager handle." + e.getMessage());
			}
		}
		
		return false;
	}
	
	/**
	 * Copies the inventory details of a VMware VM into the record sent to the console, adding the
	 * MOR id path of its container.
	 */
	VMInfo convertVM_InfoIntoVMInfo(VM_Info vm_info, String morIDPath)
	{
		VMInfo vmInfo = new VMInfo();
		vmInfo.setConnectionState(vm_info.getConnectionState());
		vmInfo.setCpuSocketCount(vm_info.getCpuSocketCount());
		vmInfo.setEssentialLicense(vm_info.isEssentialLicense());
		vmInfo.setIpAddresses(vm_info.getIpAddresses());
		vmInfo.setIVM(vm_info.isIVM());
		vmInfo.setManagedByVCloud(vm_info.isManagedByVCloud());
		vmInfo.setMemoryMB(vm_info.getMemoryMB());
		vmInfo.setUEFI(vm_info.isUEFI());
		vmInfo.setVCM(vm_info.isVCM());
		vmInfo.setVmCluster(vm_info.getVmCluster());
		vmInfo.setVmEsxHost(vm_info.getvmEsxHost());
		vmInfo.setVmGuestOS(vm_info.getvmGuestOS());
		vmInfo.setVmHostName(vm_info.getVMHostName());
		vmInfo.setVmInstanceUUID(vm_info.getVMvmInstanceUUID());
		vmInfo.setVmVersion(vm_info.getVmVersion());
		vmInfo.setVmVMX(vm_info.getVMVMX());
		vmInfo.setVmMorIDPath(morIDPath);
		vmInfo.setVmName(vm_info.getVMName());
		
		return vmInfo;
	}
	
	/**
	 * Queues as removed each member configuration in the folder that belongs to this plan's group,
	 * server, VM type and view type, but whose id is not a key of the given map. Only the list
	 * changes here; configuration files and schedules stay in place. Keys are matched with
	 * containsKey, so their case must agree.
	 */
	private void checkRemovedHyperVVMs(Map<String, String> VMsOnHyperV)
	{
		
		File cfgFolder = new File(cfgFolderPath);
		for (File file : cfgFolder.listFiles()) 
		{
			String filename = file.getName();
			
			int index = filename.indexOf(".xml");
			if (index != -1 && filename.length() == 40)
			{
				String instUUIDOfVM = filename.substring(0, index);
				try
				{
					VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
					BackupVM bkvm = bkCfg.getBackupVM();
					if (IsVMUnderCurrentPlan(bkvm) && !VMsOnHyperV.containsKey(instUUIDOfVM))
					{
						VMInfo vmInfo = new VMInfo();
						vmInfo.setVmInstanceUUID(instUUIDOfVM);
						this.deletedVMList.add(vmInfo);
						logger.info(String.format("A removed VM %s found on Hyper V %s", bkvm.getVmName(), bkvm.getEsxServerName()));
					}
				}catch (ServiceException e)
				{
					logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
				}
			}
		}
	}
	
    /**
     * Membership test for Hyper-V removals: a non-group configuration with the same group UUID and
     * server name, both ignoring case, and an identical VM type and view type.
     */
    private boolean IsVMUnderCurrentPlan(BackupVM bkvm)
    {
    	if (bkvm.isGroupConfig() || bkvm.getGroupInstanceUUID() == null)
    	{
    		return false;
    	}
    	
    	if (bkvm.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0 &&
    			bkvm.getEsxServerName().compareToIgnoreCase(backupVMOfGroup.getEsxServerName()) == 0 &&
    			bkvm.getVmType() == backupVMOfGroup.getVmType() &&
    			bkvm.getAutoProtctionVMWareViewType() == backupVMOfGroup.getAutoProtctionVMWareViewType())
    	{
    		return true;
    	}
    	
    	return false;
    }

	/**
	 * Triggers one backup per member configuration file of this group, named "Auto Protection
	 * Backup Job for" plus the VM name. Files with other names are only logged. A configuration
	 * that cannot be read is logged and skipped, so one bad file does not stop the rest.
	 */
	private void launchBackupjobForVMWithinGroup() 
	{
		logger.info("launchBackupjobForVMWithinGroup - start");
		File cfgFolder = new File(cfgFolderPath);
		for (File file : cfgFolder.listFiles()) 
		{
			String filename = file.getName();
			
			int index = filename.indexOf(".xml");
			if (index != -1 && filename.length() == 40)
			{
				String instUUIDOfVM = filename.substring(0, index);
				try
				{
					VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
					BackupVM bkvm = bkCfg.getBackupVM();
					if (!bkvm.isGroupConfig() && 
							bkvm.getGroupInstanceUUID() != null &&
							bkvm.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0)
					{
					   
						VirtualMachine triggeredVM = new VirtualMachine();
						
						triggeredVM.setVmInstanceUUID(instUUIDOfVM);  
						  
						String jobName = "Auto Protection Backup Job for " + bkvm.getVmName();
						
						logger.info("triggering backup job for " + bkvm.getVmName());
						// Uses the backup type and schedule type as they stand now, which another
						// job for the group may have raised; the two are read together.
						int jobBackupType, jobScheduleType;
						synchronized (this) {
							jobBackupType = backupType;
							jobScheduleType = scheduleType;
						}
						VSphereService.getInstance().backupVM(jobBackupType, jobName, triggeredVM, true, null, 0, jobScheduleType, isManualBackup);
						
					}
				}catch (ServiceException e)
				{
					logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
				}
			}
			else
			{
				logger.info("Found illeague file name " + filename);
			}
		}
		
		logger.info("launchBackupjobForVMWithinGroup - end");
	}
	

    /**
     * Builds a console proxy from the registration info stored for the vSphere manager application
     * type. Any failure yields null, which callers treat as no console connection.
     */
    protected synchronized IEdgeD2DService getEdgeConnection ()
    {
    	IEdgeD2DService proxy = null;
        try
        {
	        D2DEdgeRegistration edgeReg = new D2DEdgeRegistration();
	        EdgeRegInfo edgeRegInfo = edgeReg.getEdgeRegInfo(ApplicationType.vShpereManager);
	        proxy = EdgeServiceProxyFactory.createProxy(IEdgeD2DService.class, edgeRegInfo);
        }catch( Exception ex )   
        {   
        	logger.error(ex);
        	proxy = null;
        }
        
        return proxy;
    }	
	
	/**
	 * Persists pending additions and removals so the next run's loadVMList can send them again.
	 * Nothing is written when both lists are empty, and any existing file is then left unchanged.
	 * The file sits in the parent of the configuration folder and is named AutoProtection_ plus
	 * the group UUID.
	 */
	private void saveVMList()
	{
		logger.info("entered saveVMList");
		
		if (this.newVMList.size() == 0 && this.deletedVMList.size() == 0)
		{
			logger.info("Both new vm list and deleted vm list are empty, return.");
			return;
		}
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			Element rootEle = doc.createElement("AutoProtectionVMChangingList");
			
			Element newVMEle = doc.createElement("NewVMList");
			for (VMInfo vmInfo : newVMList)
			{
				Element vmEle = doc.createElement("VM");
				vmEle.setAttribute("GUID", vmInfo.getVmInstanceUUID());
				vmEle.setAttribute("ESXHost", vmInfo.getVmEsxHost());
				vmEle.setAttribute("MorIDPath", vmInfo.getVmMorIDPath());
				vmEle.setAttribute("VMName", vmInfo.getVmName());
				newVMEle.appendChild(vmEle);
			}
			
			Element removedVMEle = doc.createElement("RemovedVMList");
			for (VMInfo vmInfo : deletedVMList)
			{
				Element vmEle = doc.createElement("VM");
				vmEle.setAttribute("GUID", vmInfo.getVmInstanceUUID());
				removedVMEle.appendChild(vmEle);
			}
			
			rootEle.appendChild(newVMEle);
			rootEle.appendChild(removedVMEle);
			doc.appendChild(rootEle);
			
			String filename = this.cfgFolderPath + File.separator + ".." + File.separator + "AutoProtection_" + backupVMOfGroup.getGroupInstanceUUID() + ".xml";
			logger.info("saving VM list file to " + filename);
			XMLDAO.doc2XmlFile(doc, filename);
		}catch (Exception e)
		{
			logger.info("Exception in saveVMList", e);
		}
	}
	
	/**
	 * Reads the file written by saveVMList. A new-VM entry missing any of GUID, ESXHost, MorIDPath
	 * or VMName is skipped. In the removed list, the first entry without a GUID stops reading the
	 * rest of that list. Parse errors are logged and keep whatever was loaded before the error.
	 */
	private void loadVMList()
	{
		
		String filename = this.cfgFolderPath + File.separator + ".." + File.separator + "AutoProtection_" + backupVMOfGroup.getGroupInstanceUUID() + ".xml";
		logger.info("reading VM list file " + filename);
		File file = new File(filename);
		if (!file.exists())
		{
			logger.info("File does not exist: " + filename);
			return;
		}
		
		String[] newVMAttrs = {"GUID", "ESXHost", "MorIDPath", "VMName"};
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			Node vmChangingList = doc.getChildNodes().item(0);
			NodeList childNodeList = vmChangingList.getChildNodes();
			
			logger.info("here are " + childNodeList.getLength() + " child nodes");
			for (int j =0; j < childNodeList.getLength(); j++ )
			{
				Node childNode = childNodeList.item(j);
				logger.info("reading child node " + childNode.getNodeName());
				if (childNode.getNodeName().compareToIgnoreCase("NewVMList") == 0)
				{
					logger.info("Found NewVMList");
					NodeList vmList = childNode.getChildNodes();
					for (int vmIdx = 0; vmIdx < vmList.getLength(); vmIdx++)
					{
						VMInfo vmInfo = new VMInfo();
						Node vmNode = vmList.item(vmIdx);
						NamedNodeMap attributes = vmNode.getAttributes();
						boolean readVMOK = true;
						for (String vmAtt : newVMAttrs)
						{
							Node attribute = attributes.getNamedItem(vmAtt);
							if (attribute == null)
							{
								logger.error("Here is no attribute " + vmAtt + " in new VM list.");
								readVMOK = false;
								break;
							}
							
							if (vmAtt.compareToIgnoreCase("GUID") == 0)
							{
								vmInfo.setVmInstanceUUID(attribute.getTextContent());
							}
							else if (vmAtt.compareToIgnoreCase("ESXHost") == 0)
							{
								vmInfo.setVmEsxHost(attribute.getTextContent());
							}
							else if (vmAtt.compareToIgnoreCase("MorIDPath") == 0)
							{
								vmInfo.setVmMorIDPath(attribute.getTextContent());
							}
							else if (vmAtt.compareToIgnoreCase("VMName") == 0)
							{
								vmInfo.setVmName(attribute.getTextContent());
							}
						}
						
						if (readVMOK)
						{
							logger.info(String.format("load a new VM %s, %s, %s, %s", 
									vmInfo.getVmName(), vmInfo.getVmEsxHost(), 
									vmInfo.getVmMorIDPath(), vmInfo.getVmInstanceUUID()));
							newVMList.add(vmInfo);
						}
					}
				}
				
				if (childNode.getNodeName().compareToIgnoreCase("RemovedVMList") == 0)
				{
					NodeList vmList = childNode.getChildNodes();
					logger.info("Found RemovedVMList, size " + vmList.getLength());
					for (int vmIdx = 0; vmIdx < vmList.getLength(); vmIdx++)
					{
						VMInfo vmInfo = new VMInfo();
						Node vmNode = vmList.item(vmIdx);
						NamedNodeMap attributes = vmNode.getAttributes();
						Node attribute = attributes.getNamedItem("GUID");
						if (attribute == null)
						{
							logger.error("Here is no attribute GUID in removed VM list.");
							break;
						}
						
						vmInfo.setVmInstanceUUID(attribute.getTextContent());
						logger.info("Load VM " + vmInfo.getVmInstanceUUID() + " from removed VM list");
						deletedVMList.add(vmInfo);
					}
				}
			}
		} catch (Exception e) {
			logger.info("Exception in loadVMList", e);
		}
	}
	
	/**
	 * Finds the first member configuration of the group and checks the vSphere backup license for
	 * its hypervisor; with no readable member, the job is allowed to continue. Valid and trial
	 * licenses pass. Expired and every other status write an activity entry and return false.
	 * LicenseCheckException is rethrown to checkVMListChanging.
	 */
	private boolean checkLicense() throws LicenseCheckException, ServiceException
	{
		
		VSphereLicenseCheck.HyperVisorInfo hyperVisorInfo = null;
		File cfgFile = new File(cfgFolderPath);
		VMBackupConfiguration vmBkConfiguration = null;
		for (File file : cfgFile.listFiles()) 
		{
			String filename = file.getName();
			
			int index = filename.indexOf(".xml");
			if (index != -1 && filename.length() == 40)
			{
				String instUUIDOfVM = filename.substring(0, index);
				logger.info("checking VM " + instUUIDOfVM);
				try
				{
					vmBkConfiguration = null;
					vmBkConfiguration  = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
					BackupVM bkVM = vmBkConfiguration.getBackupVM();
					if (bkVM.getGroupInstanceUUID() != null &&
							!bkVM.isGroupConfig() &&
							bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0 )
					{
						hyperVisorInfo = VSphereLicenseCheck.getInstance().getHyperVisorInfo(vmBkConfiguration);
						break;
					}
				}catch (ServiceException e)
				{
					logger.info("checkLicense Exception with VM " + instUUIDOfVM, e);
				}
			}
				
		}
		
		if (hyperVisorInfo == null)
		{
			logger.error("Falied to get Hyper visor info, returning");
			return true;
		}
		
		logger.info("hyperVisorInfo.getHostname() " + hyperVisorInfo.getHostname());
		try {
			LicenseCheckResultV2 licenseResult = new LicenseCheckResultV2();
			LICENSEDSTATUS licenseValue  = LicenseCheckManager.getInstance().checkVSphereBackupLicense(hyperVisorInfo, true, licenseResult);
			logger.info("Auto protection license checking retruned " + licenseValue);
			if (licenseValue == LICENSEDSTATUS.EXPIRED)
			{
				String activeLogs = WebServiceMessages.getResource("vsphereBackupJobLicenseExpired");
				nativeFacade.addLogActivity(2L,
	                    1075445765L,
	                    MessageIDEnum.MsgID_vspherebackupjoblicenseexpired,
	                    activeLogs,
	                    "", "", "", ""); 
				logger.info("License expired");
				return false;
			}
			
			if (licenseValue == LICENSEDSTATUS.VALID || licenseValue == LICENSEDSTATUS.TRIAL)
			{
				 return true;
			}
			String requiredLicName = null;
			if (licenseResult != null && licenseResult.getLic_required() != null)
			{
				requiredLicName = licenseResult.getLic_required().getDisplayName();
			}
			String activeLogs = WebServiceMessages.getResource("AutoProtectionLicenseFailed",vsphereBkConf.getPlanName(), requiredLicName);
			nativeFacade.addLogActivity(2L,
                    1075445765L,
                    MessageIDEnum.MsgID_autoprotectionlicensefailed,
                    activeLogs,
                    "", "", "", "");
			
		} catch (LicenseCheckException e) {
			logger.info("checkVSphereBackupLicense Exception", e);
			throw e;
		}
		
		return false;
	}
	
	private void reorgVMByTag(VMwareInfrastructureEntityInfo nodeEntityInfo)
	{
		mapVMTag.clear();
		for (VMwareInfrastructureEntityInfo child :nodeEntityInfo.getChildren())
		{
			if (child.getType().equalsIgnoreCase("VirtualMachine"))
			{
				String vmUUID = child.getVmInfo().getVMvmInstanceUUID();
				if (mapVMTag.containsKey(vmUUID))
				{
					String tagIds = mapVMTag.get(vmUUID);
					tagIds += "\r\n" + child.getMorId();
					mapVMTag.put(vmUUID,tagIds);
				}
				else
				{
					mapVMTag.put(vmUUID, child.getMorId());
				}
			}
			else
			{
				reorgVMByTag(nodeEntityInfo);
			}
		}
	}
	
	/**
	 * Reads the supportVmwareVMCreatedByUDP registry value under the product root; only an integer
	 * greater than zero enables it. "1" gives true and "0" gives false. A non-numeric value
	 * throws, is logged and gives false. The key handle is closed whenever it was opened.
	 */
	private boolean supportVMCreatedBYUDP()
	{
		WindowsRegistry registry = new WindowsRegistry();
		int handle = 0;
		try 
		{
			handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot());
			String value = registry.getValue(handle,"supportVmwareVMCreatedByUDP");
			if (value == null || value.isEmpty())
			{
				return false;
			}
			
			if (Integer.parseInt(value) <= 0)
			{
				return false;
			}
			
			return true;
		} catch (Exception e)
		{
			logger.error("Failed to parse VMwareMaxJobNum", e);
		}
		finally
		{
			try 
			{
				if (handle != 0)
				{
					registry.closeKey(handle);
				}
			} 
			catch (Exception e) 
			{
			}
		}
		
		return false;
	}
	
	/**
	 * Applies the same rule to the FakeVM registry value: only an integer above zero gives true.
	 */
	private boolean doesFakeVM()
	{
		WindowsRegistry registry = new WindowsRegistry();
		int handle = 0;
		try 
		{
			handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot());
			String value = registry.getValue(handle,"FakeVM");
			if (value == null || value.isEmpty())
			{
				return false;
			}
			
			if (Integer.parseInt(value) <= 0)
			{
				return false;
			}
			
			return true;
		} catch (Exception e)
		{
			logger.error("Failed to parse VMwareMaxJobNum", e);
		}
		finally
		{
			try 
			{
				if (handle != 0)
				{
					registry.closeKey(handle);
				}
			} 
			catch (Exception e) 
			{
			}
		}
		
		return false;
	}
	
	/**
	 * True only when the FakeVMPlanGUID registry value equals this group's UUID, ignoring case. A
	 * missing, empty or unreadable value gives false, and any value read is logged.
	 */
	private boolean runFakeVM()
	{
		WindowsRegistry registry = new WindowsRegistry();
		int handle = 0;
		String fakeVMPlanGUID = null;
		boolean ret = false;
		try 
		{
			handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot());
			fakeVMPlanGUID = registry.getValue(handle,"FakeVMPlanGUID");
			
			if (fakeVMPlanGUID == null || fakeVMPlanGUID.isEmpty())
			{
				return false;
			}
			
			if (fakeVMPlanGUID.compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0)
			{
				ret = true;
			}
		} catch (Exception e)
		{
			logger.error("Failed to parse FakeVMPlanGUID", e);
		}
		finally
		{
			try 
			{
				if (handle != 0)
				{
					registry.closeKey(handle);
				}
			} 
			catch (Exception e)
			{
			}
			
			if (fakeVMPlanGUID != null)
			{
				logger.info("running FakeVMPlanGUID " + fakeVMPlanGUID);
			}
		}
		
		return ret;
	}
	
	/**
	 * Submits one synthetic backup per child of the root of FakeVM.xml, which sits beside the
	 * configuration folder. Each child's elements named VMName, VMGUID and DiskSize supply the VM
	 * name, the UUID and one disk per DiskSize entry; every such element must have text content.
	 * Any error is printed to standard output and stops the remaining VMs.
	 */
	private void fakeVM()
	{
		String fakeVMCfgFile = this.cfgFolderPath + File.separator + ".." + File.separator + "FakeVM.xml";
		logger.info("reading fake VM list file " + fakeVMCfgFile);
		File file = new File(fakeVMCfgFile);
		if (!file.exists())
		{
			logger.info("File does not exist: " + fakeVMCfgFile);
			return;
		}
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(fakeVMCfgFile);
			Node fakeVMList = doc.getChildNodes().item(0);
			NodeList vmNodeList = fakeVMList.getChildNodes();
			String[] fakeVMAttrNames = {"VMName", "VMGUID", "DiskSize"};
			for (int j =0; j < vmNodeList.getLength(); j++ )
			{
				Node fakeVMNode = vmNodeList.item(j);
				NodeList vmPropNodeList = fakeVMNode.getChildNodes();
				JJobScript result = new JJobScript();
				JJobScriptVSphereNode vsphereNode = new JJobScriptVSphereNode();
				JJobScriptBackupVM jobScriptVM = new JJobScriptBackupVM();
				jobScriptVM.setVmType(7);
				result.setPAFNodeList(new ArrayList<JJobScriptNode>(1));
				
				int disks = 0;
				List<JJobScriptBackupVol> disksizeList = new LinkedList<JJobScriptBackupVol>();
				for (int i = 0; i < vmPropNodeList.getLength(); i ++)
				{
					Node fakevmAttr = vmPropNodeList.item(i);
					String attrName = fakevmAttr.getNodeName();
					String attrVal = fakevmAttr.getFirstChild().getNodeValue();
					if (attrName.compareToIgnoreCase("VMName") == 0)
					{
						jobScriptVM.setVmName(attrVal);
					}else if (attrName.compareToIgnoreCase("VMGUID") == 0)
					{
						result.setLauncherInstanceUUID(attrVal);
						jobScriptVM.setVmUUID(attrVal);
					}else if (attrName.compareToIgnoreCase("DiskSize") == 0)
					{
						disks++;
						// size is given in MB, stored as high and low 32 bits of the byte count
						Long disksize = Long.valueOf(attrVal) << 20;
						JJobScriptBackupVol disksizeNode = new JJobScriptBackupVol();
						// Example: 8192 MB is 2^33 bytes, giving 2 in the high field and 0 in the
						// low one. 100 MB gives 0 and 104857600.
						disksizeNode.setUlFileSystem((int)((disksize & 0xFFFFFFFF00000000L) >> 32));
						disksizeNode.setUlSessionMethod((int)(disksize  & 0xFFFFFFFFL));
						
						disksizeList.add(disksizeNode);
					}
				}
				
				vsphereNode.setVm(jobScriptVM);
				result.setUsJobType(7);
				result.setUsJobMethod(backupType);
				result.setpVSphereNodeList(new ArrayList<JJobScriptVSphereNode>(1));
				result.getpVSphereNodeList().add(vsphereNode);
				
				JJobScriptNode pAFNode = new JJobScriptNode();
				pAFNode.setNVolumeApp(disks);
				pAFNode.setPBackupVolumeList(disksizeList);
				result.getPAFNodeList().add(pAFNode);
				
				BackupService.getInstance().backup(result);
	
			}
		}catch (Exception e)
		{
			System.out.println(e);
		}
		
	}
	

}
