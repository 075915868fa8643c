package com.arcserve.cloud;

import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.model.compute.CloudInstance;
import com.arcserve.cloud.model.compute.CloudInstanceStatus;
import com.arcserve.cloud.model.compute.CloudSecurityGroup;
import com.arcserve.cloud.model.compute.CloudSubnet;
import com.arcserve.cloud.request.CloudBlobSnapshotRequest;
import com.arcserve.cloud.request.CloudCreateDiskRequest;
import com.arcserve.cloud.request.CloudCreateVMRequest;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.arcserve.cloud.request.CloudSecurityGroupRequest;
import com.arcserve.cloud.request.CloudSubnetRequest;

import java.util.HashMap;
import java.util.SortedSet;

/**
 * Stand-in for the cloud provider's compute API, one signed-in session to a subscription: the
 * blobs of its storage accounts and their snapshots, its VMs (instances), managed disks, subnets and
 * security groups.
 */
public interface ICloudCompute {

	/**
	 * The connection string of the storage account, which the engine's upload uses.
	 */
	String getStorageAccountConnectionString(String storageAccount) throws Exception;

	/**
	 * The metadata of the blob request.getSource() (a map the caller may change).
	 */
	HashMap<String, String> getBlobFileMetadata(CloudBlobSnapshotRequest request) throws Exception;

	/**
	 * Snapshots the blob request.getSource() with the metadata request.getMetadata().
	 */
	BlobSnapshot takeBlobSnapshot(CloudBlobSnapshotRequest request) throws Exception;

	/**
	 * The snapshots (request.isSnapshot()) or else the blobs of the container, only those of the blob
	 * request.getSource() when it is not null, oldest session first; a mutable set.
	 */
	SortedSet<BlobSnapshot> listBlobSnapshot(CloudBlobSnapshotRequest request) throws Exception;

	/**
	 * Deletes the snapshot request.getSnapshotID() of the blob request.getSource().
	 */
	void deleteBlobSnapshot(CloudBlobSnapshotRequest request) throws Exception;

	/**
	 * Copies the snapshot request.getSnapshotID() of the blob request.getSource(), data and metadata,
	 * over the blob request.getRevertToDest().
	 */
	boolean revertBlobSnapshot(CloudBlobSnapshotRequest request) throws Exception;

	/**
	 * The VM request.getInstanceName() of request.getResourceGroup(); null when there is none, as
	 * for the lookups below.
	 */
	CloudInstanceStatus getInstanceStatus(CloudInstanceRequest request) throws Exception;

	CloudInstance getInstance(CloudInstanceRequest request) throws Exception;

	void startInstance(CloudInstanceRequest request) throws Exception;

	/**
	 * Deletes the VM, its disks too when request.isDeleteAll().
	 */
	void terminateInstance(CloudInstanceRequest request) throws Exception;

	/**
	 * The ID of the managed disk of that name.
	 */
	String isDiskExist(String diskName) throws Exception;

	String createDiskFormVHD(CloudCreateDiskRequest request) throws Exception;

	/**
	 * Makes and starts a VM from the disks (one of type OS), tagged with the session.
	 */
	void createVMFromVHD(CloudCreateVMRequest request) throws Exception;

	CloudSubnet getCloudSubnet(CloudSubnetRequest request) throws Exception;

	/**
	 * The group request.getSecurityGroupId(), or else the name of the resource group.
	 */
	CloudSecurityGroup getSecurityGroup(CloudSecurityGroupRequest request) throws Exception;
}
