package com.arcserve.cloud;

import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.request.CloudBlobSnapshotRequest;

import java.util.HashMap;
import java.util.SortedSet;

/**
 * Stand-in for the cloud provider's compute API, one signed-in session to a subscription: the
 * blobs of its storage accounts and their snapshots.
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
}
