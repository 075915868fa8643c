/*
 * Checks that a cloud failover target is usable before a virtual standby job runs against it, and
 * answers questions about VMs already created there and about platform boot support. validateCloud
 * reads the failover and replication job scripts, connects through VCMCloudManager, then checks
 * the EC2 proxy instance, subnets and security group, or the Azure security group, turning each
 * failure into a ServiceException with an error code and message arguments. validateCloudInstance
 * compares the instance ID reported by the monitor server with the configured proxy.
 * checkCloudVMNameExist looks for an already created VM, first in the agent ownership record in
 * cloud storage, then in the snapshot XML loaded by CloudSnapshotModelManager, and hands the ID
 * back through a StringBuilder. All methods are static and share only the logger.
 */
package com.ca.arcflash.ha.utils;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.model.compute.CloudInstance;
import com.arcserve.cloud.model.compute.CloudSecurityGroup;
import com.arcserve.cloud.model.compute.CloudSubnet;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.arcserve.cloud.request.CloudSecurityGroupRequest;
import com.arcserve.cloud.request.CloudSubnetRequest;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.ha.model.CloudSnapshotInfo;
import com.ca.arcflash.ha.model.JobScriptCombo;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.VCMD2DBackupInfo;
import com.ca.arcflash.ha.model.manager.CloudSnapshotModelManager;
import com.ca.arcflash.jobscript.failover.AmazonEC2;
import com.ca.arcflash.jobscript.failover.AmazonEC2NetworkAdapter;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.data.ServerCloudInfo;
import com.ca.arcflash.webservice.data.VersionInfo;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.List;

import org.apache.log4j.Logger;

public class VCMPolicyCloudUtils {
	private static final Logger logger = Logger.getLogger(VCMPolicyUtils.class);
	/***
	 * Connects to the cloud target and checks the configured cloud resources.
	 * 
	 * @param jobScriptCombo
	 * @return the cloud object, or null when the target is not a cloud
	 */
	public static ICloudCompute validateCloud(JobScriptCombo jobScriptCombo) throws Exception {
		FailoverJobScript failoverJobScript = jobScriptCombo.getFailoverJobScript();
		ReplicationJobScript replicationJobScript = jobScriptCombo.getRepJobScript();

		// The failover script's virtual type decides both whether any checking happens and which
		// platform branch runs below.
		VirtualizationType virtualType = failoverJobScript.getVirtualType();
		
		// whether target is cloud
		if (!HAService.getInstance().isHypervisorCloud(virtualType)) {
			return null;
		}
			
		// targetPlatform is only used in log lines and error arguments; it stays empty for cloud
		// types other than EC2 and Azure. The destination lookup and cast sit outside the try
		// below, so an exception from them reaches the caller unwrapped.
		String targetPlatform = "";
		if (virtualType == VirtualizationType.AmazonEC2) {
			AmazonEC2Storage ec2Storage = (AmazonEC2Storage)replicationJobScript.getReplicationDestination().get(0);
			targetPlatform = ec2Storage.getAwsServerName();
		} else if (virtualType == VirtualizationType.MSAzure) {
			MSAzureReplicationDestination azureStorage = (MSAzureReplicationDestination)replicationJobScript.getReplicationDestination().get(0);
			targetPlatform = azureStorage.getAzureServerName();
		}
		
		ICloudCompute cloudObject = null;
		String ConverterHostname = failoverJobScript.getConverterHostname();
		try {
			// A null cloud object makes validateCloud return null, the same result as a non-cloud
			// target, so callers cannot tell the two apart.
			cloudObject = VCMCloudManager.getCloudManger(replicationJobScript);	
			if (cloudObject == null) {
				return null;
			}
		} catch (CloudException ce) {
			logger.error("Failed to create cloudObject for " + targetPlatform + " from " + ConverterHostname + ".", ce);
			// Only an AuthFailure code, compared ignoring case, becomes the login error and
			// carries the cloud message; every other CloudException and any other exception become
			// the connect error with just platform and host name.
			if (ce.getErrorCode().equalsIgnoreCase("AuthFailure")) {
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_LOGIN_ERROR, 
						new String[] {targetPlatform, ConverterHostname, ce.getMessage()});
			}
			throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_CONNECT_ERROR, new String[] {targetPlatform, ConverterHostname});
		} catch (Exception e) {
			logger.error("Failed to create cloudObject for " + targetPlatform + " from " + ConverterHostname +"." , e);
			throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_CONNECT_ERROR, new String[] {targetPlatform, ConverterHostname});
		}
		
		// EC2 checks run in a fixed order, proxy instance, then each adapter's subnet, then the
		// security group, and the first failure throws, so later resources are not checked.
		if (virtualType == VirtualizationType.AmazonEC2) {
			//check whether proxy instance id available
			//must be in the same available zone. 
			AmazonEC2 ec2 = (AmazonEC2) failoverJobScript.getFailoverMechanism().get(0);
			
			try {
				logger.info("Checking EC2 proxy instance " + ec2.getProxyInstanceID());
				CloudInstanceRequest instanceRequest = new CloudInstanceRequest();
				instanceRequest.setInstanceId(ec2.getProxyInstanceID());
				CloudInstance inst = cloudObject.getInstance(instanceRequest);
				// A missing instance or one with a blank availability zone fails here, before the
				// zone comparison that would otherwise dereference it.
				if (inst==null || StringUtil.isEmptyOrNull(inst.getAvailabilityZone())) {
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_ERROR, new String[] {ec2.getProxyInstanceID()});
				}
				
				if (inst.getAvailabilityZone().compareToIgnoreCase(ec2.getAvailibilityZone()) != 0) {
					logger.error(
							String.format("The available zone of cloud instance %s is not %s.", ec2.getProxyInstanceID(), ec2.getAvailibilityZone()));
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_AVAILZONE_ERROR,
							new String[] {ec2.getProxyInstanceID(), ec2.getAvailibilityZone()});
				}
			} catch (Exception e) {
				// ServiceExceptions thrown inside the try are rethrown unchanged so their specific
				// codes survive; any other failure, such as the cloud call itself, is logged and
				// replaced by the general proxy instance error. The subnet and security group
				// blocks follow the same pattern.
				if (e instanceof ServiceException)
					throw e;
				else {
					logger.error("Failed to get cloud instance with id " + ec2.getProxyInstanceID(), e);	
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_ERROR,
						new String[] {ec2.getProxyInstanceID()});
				}
			}
			
			// vpcID ends up holding the VPC of the last adapter in the list, and the security
			// group is compared against that one. With no adapters it stays empty, and the later
			// check passes only if the group's network ID is empty too.
			String vpcID = "";
			List<NetworkAdapter> networkAdapters = ec2.getNetworkAdapters();
			for(NetworkAdapter na : networkAdapters) {
				AmazonEC2NetworkAdapter ec2na = (AmazonEC2NetworkAdapter) na;
				
				vpcID = ec2na.getVpcID();
				
				//check the subnet is in the same available zone as the proxy instance
				try {
					logger.info("Checking EC2 subnet " + ec2na.getSubnetID());
					// A blank subnet ID fails before any cloud request is made.
					if (StringUtil.isEmptyOrNull(ec2na.getSubnetID())) {
						throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, new String[] {ec2na.getSubnetID()});
					}
					
					CloudSubnetRequest subnetRequest = new CloudSubnetRequest();
					subnetRequest.setSubnetId(ec2na.getSubnetID());
					CloudSubnet subnet = cloudObject.getCloudSubnet(subnetRequest);
					if (subnet==null) {
						throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, new String[] {ec2na.getSubnetID()});
					}
					
					// Subnets are compared with the configured availability zone, the same one the
					// proxy instance was matched against, so proxy and subnets end up in one zone.
					if (subnet.getAvailabilityZone().compareToIgnoreCase(ec2.getAvailibilityZone()) != 0) {
						logger.error(
								String.format("The available zone of subnet %s is not %s.", ec2na.getSubnetID(), ec2.getAvailibilityZone()));
						throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, new String[] {ec2na.getSubnetID()});
					}
				} catch (Exception e) {
					if (e instanceof ServiceException)
						throw e;
					else {
						logger.error("Failed to get subnet with id " + ec2na.getSubnetID(), e);
						throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, 
								new String[] {ec2na.getSubnetID()});
					}
				}
			}
			
			//check the security group in the same vpc.
			//must be in the same vpc. 
			AmazonEC2Storage ec2Storage = (AmazonEC2Storage) replicationJobScript.getReplicationDestination().get(0);
			try {
				logger.info("Checking EC2 security group " + ec2Storage.getVmSecurityGroupID());
				CloudSecurityGroupRequest segroupRequest = new CloudSecurityGroupRequest();
				segroupRequest.setSecurityGroupId(ec2Storage.getVmSecurityGroupID());
				CloudSecurityGroup gp = cloudObject.getSecurityGroup(segroupRequest);
				if (gp==null) {
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR,
							new String[] {ec2Storage.getVmSecurityGroupID()});
				}
				
				// For example, a group in VPC "vpc-1" passes when the last adapter also reported
				// "VPC-1", since case is ignored; any other value throws the VPC mismatch error
				// with all three IDs.
				if (!gp.getNetworkId().equalsIgnoreCase(vpcID)) {
					logger.error(
							String.format("The VPC %s of security group %s is not same to %s.", gp.getNetworkId(), ec2Storage.getVmSecurityGroupID(), vpcID));
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_VPC_ERROR, 
							new String[] {gp.getNetworkId(), ec2Storage.getVmSecurityGroupID(), vpcID});
				}
			} catch (Exception e) {
				if (e instanceof ServiceException)
					throw e;
				else {
					logger.error("Failed to get security group with id " + ec2Storage.getVmSecurityGroupID(), e);
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR, 
						new String[] {ec2Storage.getVmSecurityGroupID()});
				}
			}
		} else if (virtualType == VirtualizationType.MSAzure) {
			// check security group information. 
			MSAzureReplicationDestination azureStorage = (MSAzureReplicationDestination) replicationJobScript.getReplicationDestination().get(0);
			// Azure looks the group up by name within its resource group, and only its existence
			// is checked; no network comparison is made.
			try {
				logger.info("Checking Azure security group " + azureStorage.getSecurityGroup());
				CloudSecurityGroupRequest segroupRequest = new CloudSecurityGroupRequest();
				segroupRequest.setSecurityGroupName(azureStorage.getSecurityGroup());
				segroupRequest.setResourceGroup(azureStorage.getResourceGroup());
				CloudSecurityGroup gp = cloudObject.getSecurityGroup(segroupRequest);
				if (gp==null) {
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR, 
							new String[] {azureStorage.getSecurityGroup()});
				}				
			} catch (Exception e) {
				if (e instanceof ServiceException)
					throw e;
				else {
					logger.error("Failed to get security group with id " + azureStorage.getSecurityGroup(), e);
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR, 
						new String[] {azureStorage.getSecurityGroup()});
				}
			}
		}
			
		return cloudObject;
	}
	
	/***
	 * Checks that the monitor server runs on the proxy instance configured in the replication job script.
	 * 
	 * @param replicationJobScript
	 * @param vcmBackupInfo
	 * @param monitorClient
	 * @throws ServiceException 
	 */
	public static void validateCloudInstance(ReplicationJobScript replicationJobScript, 
			VCMD2DBackupInfo vcmBackupInfo, WebServiceClientProxy monitorClient) throws ServiceException {

		// Here the virtual type comes from the replication script rather than the failover script;
		// for Azure and every other type the method returns without checking anything.
		VirtualizationType virtualType = replicationJobScript.getVirtualType();
		if (virtualType == VirtualizationType.AmazonEC2)
		{
			VersionInfo versionInfo = monitorClient.getServiceV2().getLiteVersionInfo(false);
			if (versionInfo==null || versionInfo.getServerCloudInfo() == null ) {
				logger.info("Could not get server cloud info from monitor server.");
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_IN_CLOUD);
			}
			
			AmazonEC2Storage ec2Storage = (AmazonEC2Storage) replicationJobScript.getReplicationDestination().get(0);
			ServerCloudInfo serverCloudInfo = versionInfo.getServerCloudInfo();
			// The proxy ID from the job script must equal the monitor server's own instance ID,
			// ignoring case; a server with no cloud info was already rejected above as not being
			// in the cloud.
			if (!ec2Storage.getProxyInstanceID().equalsIgnoreCase(serverCloudInfo.getInstanceId())) {
				logger.info(String.format("The instance ID of the monitor server is %s, which does not match %s configured in VSB task.", 
						serverCloudInfo.getInstanceId(), ec2Storage.getProxyInstanceID()));
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_MATCH, new String[] {ec2Storage.getProxyInstanceID()});
			}
		}
		else if (virtualType == VirtualizationType.MSAzure) {
		}
	}
	
	/*
	 * Check cloud instance exist for current source with maintained snapshot info within cloud storage.
	 * 
	 * */
	public static boolean checkCloudVMNameExist(ReplicationJobScript replicationJobScript, String vmName, StringBuilder vmUUID, ICloudCompute cloudOBJ) {
		VirtualizationType virtualizationType = replicationJobScript.getVirtualType();
		if (!HAService.getInstance().isHypervisorCloud(virtualizationType)) {
			return false;
		}
		
		// Azure targets always report no existing VM, so only EC2 reaches the storage lookups.
		if (virtualizationType == VirtualizationType.MSAzure)
			return false;		
		
		ICloudStorage cloudStorageOBJ = null;
		
		try {
			cloudStorageOBJ = VCMCloudManager.getCloudStorage(replicationJobScript);
			String prefix = VCMCloudManager.getCloudSnapshotStoragePrefix(replicationJobScript);
			
			// firstly find out the VM creation tab to find VM information. 
			ProductionServerRoot serverRoot = HAService.getInstance().ifVmOwnedByAgent(cloudStorageOBJ, replicationJobScript.getAFGuid(), prefix);
			// The ownership record wins when its replica root has a non-blank VM UUID; the local
			// repository is updated from it before the ID is handed back.
			if (serverRoot != null && serverRoot.getReplicaRoot() != null && !StringUtil.isEmptyOrNull(serverRoot.getReplicaRoot().getVmuuid())) {
				logger.info(String.format("The virtual machine %s (%s) was created against the current agent. Reuse it.", 
					serverRoot.getReplicaRoot().getVmname(), 
					serverRoot.getReplicaRoot().getVmuuid()));
				HAService.getInstance().updateLocalRepository(serverRoot);
				// The ID is appended, so a caller must pass an empty builder to read back just the
				// UUID.
				vmUUID.append(serverRoot.getReplicaRoot().getVmuuid());
				return true;
			}

			// The constructor loads the snapshot XML at once; when the key does not exist the
			// manager keeps its initial CloudSnapshotInfo, so the vmId check below decides the
			// result.
			CloudSnapshotModelManager cloudSnapshotMgr = new CloudSnapshotModelManager(cloudStorageOBJ, prefix);
			CloudSnapshotInfo snapshotInfo = cloudSnapshotMgr.getSnapshotInfo();
			if (snapshotInfo == null ) {
				// Cloud instance does not find
				logger.error("can't get the snapshot infomation.");
				return false;
			}
			
			if (StringUtil.isEmptyOrNull(snapshotInfo.getVmId())) {
				return false;
			}
			
			logger.info(String.format("The virtual machine %s (%s) was created against the current agent on snapshotinfo. Reuse it.", 
					snapshotInfo.getVmName(), 
					snapshotInfo.getVmId()));
			vmUUID.append(snapshotInfo.getVmId());
		} catch (Exception e) {
			// Any exception, including a failed XML load or connection, yields false, so the
			// caller sees an error the same way as a missing VM.
			logger.error("Failed to get all cloud instances, ", e);
			return false;
		} finally {
			// The finally block disconnects storage on every exit path, including the early true
			// return above; errors from disconnect are ignored so they cannot change the result.
			if (cloudStorageOBJ != null ) {
				try {
					cloudStorageOBJ.disconnect();
					cloudStorageOBJ = null;
				} catch (Exception e){
				}
			}
		}
		
		return true;
	}
	
	/*
	 * Whether current target platform supports UEFI boot.
	 */
	public static boolean isTargetPlatformSupportUEFI(VirtualizationType virtualType) {
		// Only EC2 and Azure report no UEFI support; every other type, including non-cloud
		// hypervisors, gets true.
		if (virtualType == VirtualizationType.AmazonEC2 || virtualType == VirtualizationType.MSAzure) {
			return false;
		}
		
		return true;
	}
}
