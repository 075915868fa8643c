/*
 * Runs a failover to Azure. executeFailover gets a compute connection from the job script and
 * picks the session, which is the last converted one when none is given or for auto failover. It
 * then checks for an existing VM with the configured name. A VM that already holds that session is
 * only started. Otherwise the VM is terminated, the snapshot is reverted to fill a list of VHD
 * names, and prepareDiskParameter turns those names into disk requests. Disks are then reused or
 * created, a VM is built from them and an alert mail is sent.
 */
package com.ca.arcflash.failover;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.model.compute.CloudInstanceStatus;
import com.arcserve.cloud.request.CloudBlobSnapshotRequest;
import com.arcserve.cloud.request.CloudCreateDiskRequest;
import com.arcserve.cloud.request.CloudCreateVMRequest;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.manager.CloudAzureSnapshotManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.ha.utils.VirtualConversionEmailAlertUtil;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.failover.MSAzureNetworkAdapter;
import com.ca.arcflash.jobscript.failover.Virtualization;
import com.ca.arcflash.webservice.util.WebServiceMessages;
import com.ca.arcserve.linuximaging.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class AzureFailoverCommand extends CloudFailoverCommand
{
	private static final long serialVersionUID = -5804335335540933527L;

	private static final Logger log = Logger.getLogger(AzureFailoverCommand.class);

	/**
	 * Example for the OS disk name: snapshot "disk0", session "g1" and region "East US" give
	 * "OS_disk0_g1_East_US", because spaces in the region become underscores.
	 */
	private static final String OS_DISK_NAME_FORMAT = "OS_%s_%s_%s";

	/**
	 * Data disks use the same three parts without the OS_ prefix, so an OS disk and a data disk
	 * never share a name.
	 */
	private static final String DISK_NAME_FORMAT = "%s_%s_%s";

	/**
	 * Set on each executeFailover call and stays null until the first call.
	 */
	ICloudCompute cloudOBJ = null;
	
	/**
	 * Built in executeFailover from cloudOBJ and the AF GUID. prepareDiskParameter reads this
	 * field, so it must only be called after executeFailover has set it.
	 */
	CloudAzureSnapshotManager azureSnapshotMgr = null;

	@Override
	protected VCMCloudManager.CloudInfo getCloudInfo(String afGuid, Virtualization virtualization)
	{
		return null;
	}

	@Override
	protected boolean prepareForDriverInject(String driverPath)
	{
		return false;
	}

	@Override
	protected String cloudDriverFolderName()
	{
		return "MSAzure";
	}

	@Override
	public int configureBootableSession(String job, FailoverJobScript jobScript, VMSnapshotsInfo snapshotForD2DSession, long movedSessionID) throws Exception
	{
		return 0;
	}

	@Override
	public int executeFailover(String jobID, FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover) throws Exception
	{
		log.info("Start to failover on Azure");
		log.info("The provided session GUID is " + sessionGuid);

		// An empty or null job ID becomes -1. A non-numeric ID throws NumberFormatException before
		// any cloud call is made.
		long lJobID = 0;
		if (StringUtil.isEmptyOrNull(jobID))
		{
			lJobID = -1L;
		}
		else
		{
			lJobID = Long.parseLong(jobID);
		}

		try
		{
			cloudOBJ = VCMCloudManager.getCloudManger(jobScript);
		}
		catch (Exception e)
		{
			log.error("Failed to get cloud connection.", e);
		}

		// A failed connection lookup has already been logged above. Return 1 is the only non-zero
		// result of this method.
		if (cloudOBJ == null)
		{
			log.error("Can't get the cloud object. job id is " + jobID);
			return 1;
		}

		// Auto failover ignores the caller's GUID so that the GUID is resolved to the last
		// converted session below.
		if (isAutoFailover)
		{
			log.info("It is auto failover and need always failover to the last session.");
			sessionGuid = null;
		}

		azureSnapshotMgr = new CloudAzureSnapshotManager(cloudOBJ, jobScript.getAFGuid());
		MSAzure msAzure = (MSAzure) jobScript.getFailoverMechanism().get(0);

		// The resolved GUID is used to match the existing VM and to build the disk names.
		if (StringUtil.isEmptyOrNull(sessionGuid))
		{
			sessionGuid = azureSnapshotMgr.getLastConvertedSessionGuid(msAzure);
			log.info("Get last converted session GUID " + sessionGuid);
		}

		// 1. Check VM is exist or not.
		CloudInstanceRequest instanceRequest = new CloudInstanceRequest();
		instanceRequest.setInstanceName(msAzure.getVirtualMachineDisplayName());
		instanceRequest.setResourceGroup(msAzure.getResourceGroup());
		CloudInstanceStatus status = cloudOBJ.getInstanceStatus(instanceRequest);
		// When a VM exists but holds a different session, it is terminated with deleteAll false.
		// The call waits for completion so the revert and VM creation below start only after the
		// old VM is gone.
		if (status != null)
		{
			if ((status.getSessionGuid() != null) && (status.getSessionGuid().equals(sessionGuid)))
			{
				log.info("The selected snapshot exists, only power on the virtual machine.");
				CloudInstanceRequest request = new CloudInstanceRequest();
				request.setInstanceId(status.getInstanceId());
				request.setWaitRequestComplete(true);
				cloudOBJ.startInstance(request);
				return 0;
			}
			CloudInstanceRequest request = new CloudInstanceRequest();
			request.setInstanceId(status.getInstanceId());
			request.setWaitRequestComplete(true);
			request.setDeleteAll(false);
			cloudOBJ.terminateInstance(request);
		}

		try
		{
			log.info("Revert to session " + sessionGuid);

			ArrayList<String> revertedVHD = new ArrayList<String>();
			boolean ret = false;
			// In auto mode the revert gets null for the session, while sessionGuid still holds the
			// last converted GUID used in disk names and the VM request.
			if (isAutoFailover)
			{
				ret = azureSnapshotMgr.revertToSnapshot(msAzure, null, jobScript.getProductionServerName(), lJobID, true, revertedVHD);
			}
			else
			{
				ret = azureSnapshotMgr.revertToSnapshot(msAzure, sessionGuid, jobScript.getProductionServerName(), lJobID, true, revertedVHD);
			}
			// On a failed revert the activity log records the error and the method returns 0. No
			// disks or VM are created and no alert mail is sent.
			if (!ret)
			{
				log.error("Failed to revert to snapshot");
				String msg = FailoverMessage.getResource("FAILOVER_PROCESS_AZURE_FAIL_REVERT_SNAPSHOT");
				HACommon.addActivityLogByAFGuid(2L, -1L, 1075445765L,
						MessageIDEnum.MsgID_failover_azure_fail_revert_snapshot, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
				return 0;
			}

			log.info("Prepare disk parameter");
			ArrayList<CloudCreateDiskRequest> createDiskRequests = prepareDiskParameter(msAzure, jobScript.getProductionServerName(), sessionGuid, lJobID, revertedVHD);

			log.info("Create disks");
			ArrayList<String> diskIDs = new ArrayList<String>();
			// A disk whose name already exists is reused, not created again. The name comes from
			// the snapshot, session and region, so a rerun for the same session picks up disks
			// from an earlier attempt.
			for (CloudCreateDiskRequest r : createDiskRequests)
			{
				String id = cloudOBJ.isDiskExist(r.getName());
				if (id == null)
				{
					id = cloudOBJ.createDiskFormVHD(r);
				}
				diskIDs.add(id);
				log.info(String.format("Disk %s is created.", new Object[] { id }));
			}

			log.info(String.format("Create VM %s", new Object[] { msAzure.getVirtualMachineDisplayName() }));
			CloudCreateVMRequest createVMRequest = new CloudCreateVMRequest();
			createVMRequest.setDiskIDs(diskIDs);

			createVMRequest.setRegion(msAzure.getRegion());
			createVMRequest.setVmName(msAzure.getVirtualMachineDisplayName());
			createVMRequest.setSize(msAzure.getVmSize());
			ArrayList<CloudCreateVMRequest.AzureNetworkInterface> networkInterfaces = new ArrayList<CloudCreateVMRequest.AzureNetworkInterface>();

			// One interface is built per configured adapter, in list order. Each entry is cast to
			// MSAzureNetworkAdapter, so any other adapter type throws ClassCastException and ends
			// in the catch below.
			for (int i = 0; i < msAzure.getNetworkAdapters().size(); i++)
			{
				CloudCreateVMRequest.AzureNetworkInterface azNetworkInterface = createVMRequest.new AzureNetworkInterface(msAzure.getVirtualMachineDisplayName());
				azNetworkInterface.networkName = ((MSAzureNetworkAdapter)msAzure.getNetworkAdapters().get(i)).getNetworkName();
				azNetworkInterface.subnetName = ((MSAzureNetworkAdapter)msAzure.getNetworkAdapters().get(i)).getSubnetName();
				azNetworkInterface.enableAssignPublicIP = ((MSAzureNetworkAdapter)msAzure.getNetworkAdapters().get(i)).isEnableAssignPublicIP();

				networkInterfaces.add(azNetworkInterface);
			}
			createVMRequest.setNetworkInterfaces(networkInterfaces);

			// The session GUID goes into the VM request. An existing VM is compared against the
			// session GUID reported by its instance status.
			createVMRequest.setSessionGuid(sessionGuid);
			cloudOBJ.createVMFromVHD(createVMRequest);

			String msgFormat = "";
			String alertMsg = "";
			AlertType alertType = AlertType.Unknown;
			// Both alert formats get the VM display name and the production server name. Only the
			// resource key and the alert type depend on the mode.
			if (isAutoFailover)
			{
				alertType = AlertType.AutoFaiover;
				msgFormat = WebServiceMessages.getResource("COLDSTANDBY_ALERT_AUTO_FAILOVER_FOR_AZURE");
				alertMsg = String.format(msgFormat, new Object[] { msAzure.getVirtualMachineDisplayName(), jobScript.getProductionServerName() });
			}
			else
			{
				alertType = AlertType.MaualFaiover;
				msgFormat = WebServiceMessages.getResource("COLDSTANDBY_ALERT_MANUAL_FAILOVER_FOR_AZURE");
				alertMsg = String.format(msgFormat, new Object[] { msAzure.getVirtualMachineDisplayName(), jobScript.getProductionServerName() });
			}
			VirtualConversionEmailAlertUtil.sendAlertMail(alertType, alertMsg, alertMsg, jobScript.getAFGuid(), -1L, new Date());
		}
		catch (Exception e)
		{
			// Any exception from the revert through the alert is written to the activity log and
			// mailed as FailoverFailure. The method still returns 0.
			log.error(e);
			String msg = FailoverMessage.getResource("FAILOVER_RET_MSG", new Object[] { e.getMessage() });
			HACommon.addActivityLogByAFGuid(2L, -1L, 1075445765L,
					MessageIDEnum.MsgID_failover_ret_msg, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

			VirtualConversionEmailAlertUtil.sendAlertMail(AlertType.FailoverFailure, e.getMessage(), e.getMessage(), jobScript.getAFGuid(), -1L, new Date());
		}

		return 0;
	}

	/**
	 * Builds one create-disk request per reverted VHD, in input order. If a lookup throws or finds
	 * no blob, the error is logged and thrown, so that no VM is built without the disk.
	 */
	public ArrayList<CloudCreateDiskRequest> prepareDiskParameter(MSAzure msAzure, String source, String sessionGuid, long jobID, ArrayList<String> revertedVHD)
	{
		ArrayList<CloudCreateDiskRequest> createDiskRequests = new ArrayList<CloudCreateDiskRequest>();

		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(msAzure.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(msAzure.getStorageAccount());

		try
		{
			for (String s : revertedVHD)
			{
				BlobSnapshot snapshot = azureSnapshotMgr.getBlobFile(s, msAzure, source, jobID);
				if (snapshot == null)
				{
					throw new IllegalStateException(String.format("The blob %s does not exist.", s));
				}

				CloudCreateDiskRequest request = new CloudCreateDiskRequest();
				request.setRegion(msAzure.getRegion());

				// Bytes are divided by 2^30 and rounded up. Example: 10737418241 bytes (10 GiB
				// plus one byte) gives 11 GB, so the disk is never smaller than the blob.
				int sizeInGB = (int) Math.ceil(snapshot.getSize() / 1073741824.0);
				request.setSize(sizeInGB);
				request.setVhdURL(snapshot.getUrl());
				// The OS disk gets the OS_ name format and disk type 1. Every other blob is a data
				// disk with type 0.
				if (snapshot.isOSDisk())
				{
					request.setName(String.format(OS_DISK_NAME_FORMAT, new Object[] { snapshot.getName(), sessionGuid, msAzure.getRegion().replace(" ", "_") }));
					request.setDiskType(1L);
				}
				else
				{
					request.setName(String.format(DISK_NAME_FORMAT, new Object[] { snapshot.getName(), sessionGuid, msAzure.getRegion().replace(" ", "_") }));
					request.setDiskType(0L);
				}
				
				createDiskRequests.add(request);
			}
		}
		catch (Exception e)
		{
			log.error("Failed to prepare disk parameter.");
			log.error(e);
			throw e;
		}
		
		return createDiskRequests;
	}
}
