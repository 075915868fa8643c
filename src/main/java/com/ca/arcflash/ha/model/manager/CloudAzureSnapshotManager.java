/*
 * Manages Azure blob snapshots of replicated VHD files through an ICloudCompute client: taking
 * snapshots tagged with Bootable and Timestamp metadata, listing them, finding the latest bootable
 * session, deleting by session guid and reverting blobs to a chosen session. Each operation builds
 * a fresh CloudBlobSnapshotRequest from the storage account and container of either an
 * MSAzureReplicationDestination or an MSAzure, which is why most operations come in two overloads.
 * Listing goes through getAllSnapshots, the filters getBootableSnapshots and getSessionSnapshots
 * narrow its result in place by the bootable flag, and deletion and revert build on those filters.
 * Snapshots are grouped by guid, and first()/last() of the sorted sets pick the ends of the set's
 * ordering, which the code treats as oldest and latest. Failures are logged, mostly also written
 * to the activity log with the job ID and container, and then returned as null, false or an early
 * return rather than thrown.
 */
package com.ca.arcflash.ha.model.manager;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.request.CloudBlobSnapshotRequest;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.replication.AzureJobParameter;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.webservice.replication.ReplicationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CloudAzureSnapshotManager {
	/**
	 * Client that every method sends its requests to; set once by the constructor.
	 */
	ICloudCompute cloudObj = null;
	String afguid;
	private static final Logger log = Logger.getLogger(CloudAzureSnapshotManager.class);  

	public CloudAzureSnapshotManager(ICloudCompute cloudObj, String afguid) {
		this.cloudObj = cloudObj;
		this.afguid = afguid;
	}


	/**
	 * Snapshots every VHD blob listed in the job parameter and stamps each snapshot with the
	 * bootable flag and the current time in milliseconds, e.g. Timestamp "1700000000000". Returns
	 * true when all files succeed, including when the list is empty.
	 */
	public boolean takeBlobSnapshot(
			AzureJobParameter param,
			boolean isBootable,
			MSAzureReplicationDestination dest) {

		ArrayList<AzureJobParameter.D2DFile> d2dFiles = (ArrayList<AzureJobParameter.D2DFile>)param.getD2DFiles();

		int i = 0;
		while (i < d2dFiles.size()) {
			CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
			cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
			cloudBlobSnapshotRequest.setContainer(dest.getContainer());
			cloudBlobSnapshotRequest.setSource(d2dFiles.get(i).getVhdName());

			try {
				// The blob's existing metadata is read first so the snapshot keeps it, with the
				// two added keys overwriting any earlier values.
				HashMap<String, String> metadata = this.cloudObj.getBlobFileMetadata(cloudBlobSnapshotRequest);
				metadata.put("Bootable", isBootable ? "true" : "false");
				metadata.put("Timestamp", new StringBuilder().append(System.currentTimeMillis()).toString());

				cloudBlobSnapshotRequest.setMetadata(metadata);
				BlobSnapshot blobSnapshot = this.cloudObj.takeBlobSnapshot(cloudBlobSnapshotRequest);
				log.info("Take Blob Snapshot, id = " + blobSnapshot.getSnapshotID());

				// The index advances only after a successful snapshot; a failure leaves the loop
				// through the return below instead.
				i++;
			} catch (Exception e) {
				log.error("Failed to take blob snapshot.");
				log.error(e);
				String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_TAKE_BLOB_SNAPSHOT",
						param.getNodeName(), e.getMessage());
	            HACommon.addActivityLogByAFGuid(2L, param.getJobID(), 1075445765L,
	            		                        MessageIDEnum.MsgID_replication_fail_to_take_blob_snapshot, 
	            		                        new String[] {msg, "", "", "", ""}, dest.getContainer());
				// Stops at the first failure, so snapshots already taken for earlier files in this
				// call remain in place.
				return false;
			}
		}

		return true;
	}

	/**
	 * Lists every snapshot in the destination's container without naming a source file and returns
	 * the SessionGuid metadata of the bootable snapshot that comes last in the set's order.
	 * Returns null when none is bootable or when listing fails.
	 */
	public String getLastConvertedSessionGuid(MSAzureReplicationDestination dest){

		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setSnapshot(true);

		try {
			SortedSet<BlobSnapshot> snapshots = this.cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
			Iterator<BlobSnapshot> itor = snapshots.iterator();
			BlobSnapshot b;
			BlobSnapshot latestBootableSnapshot = null;
			while (itor.hasNext()) {
				b = itor.next();
				// Overwriting on every match leaves the last bootable entry in iteration order,
				// not the first one found.
				if (b.isBootable()) {
					latestBootableSnapshot = b;
				}
			}
			if (latestBootableSnapshot == null) {
				return null;
			}
			return latestBootableSnapshot.getMetadata().get("SessionGuid");
		} catch (Exception e) {
			log.error("Failed to list blob snapshot.");
			log.error(e);
			// A null set from the listing also lands here, because the NullPointerException from
			// iterator() is caught as well.
			return null;
		}
	}

	/**
	 * Same search as the destination overload, using the MSAzure's storage account and container.
	 */
	public String getLastConvertedSessionGuid(MSAzure msAzure) {

		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(msAzure.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(msAzure.getContainer());
		cloudBlobSnapshotRequest.setSnapshot(true);

		try {
			SortedSet<BlobSnapshot> snapshots = this.cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
			Iterator<BlobSnapshot> itor = snapshots.iterator();
			BlobSnapshot b;
			BlobSnapshot latestBootableSnapshot = null;
			while (itor.hasNext()) {
				b = itor.next();
				if (b.isBootable()) {
					latestBootableSnapshot = b;
				}
			}
			if (latestBootableSnapshot == null) {
				return null;
			}
			return latestBootableSnapshot.getMetadata().get("SessionGuid");
		} catch (Exception e) {
			log.error("Failed to list blob snapshot.");
			log.error(e);
			return null;
		}
	}

	/**
	 * Counts only non-bootable snapshots, because getSessionSnapshots drops the bootable ones; a
	 * failed listing counts as 0.
	 */
	public int getSnapshotCount(String osVhdFile, MSAzureReplicationDestination dest, String source, long jobID) {
		SortedSet<BlobSnapshot> blobs = getSessionSnapshots(osVhdFile, dest, source, jobID);
		return blobs == null ? 0 : blobs.size();
	}

	/**
	 * Deletes every snapshot that shares the guid of the set's first element, e.g. all VHD
	 * snapshots of one session, across the whole container.
	 */
	public void deleteOldestSnapshot(MSAzureReplicationDestination dest, String source, long jobID) {

		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		// Passing null as the file lists snapshots without restricting the request's source to one
		// VHD.
		SortedSet<BlobSnapshot> blobs = getAllSnapshots(null, dest, source, jobID);
		if (blobs == null || blobs.isEmpty())
			return;

		String oldestGuid = blobs.first().getGuid();
		log.info(String.format("Session %s" + " will be deleted", oldestGuid));

		Iterator<BlobSnapshot> itor = blobs.iterator();
		BlobSnapshot s;
		while (itor.hasNext()) {
			s = itor.next();
			// Each match reuses the same request, replacing its source and snapshot ID before the
			// delete.
			if (s.getGuid().equals(oldestGuid)){
				cloudBlobSnapshotRequest.setSource(s.getName());
				try {
					cloudBlobSnapshotRequest.setSnapshotID(s.getSnapshotID());
					this.cloudObj.deleteBlobSnapshot(cloudBlobSnapshotRequest);
				} catch (Exception e) {
					// A failed delete is reported and the loop continues, so the other snapshots
					// of the session are still attempted.
					log.error(String.format("Failed to delete blob snapshot, source = %s", s.getName()));
					log.error(e);
					String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_DELETE_BLOB_SNAPSHOT",
							source, e.getMessage());
					HACommon.addActivityLogByAFGuid(2L, jobID, 1075445765L,
									                MessageIDEnum.MsgID_replication_fail_to_delete_blob_snapshot, 
									                new String[] {msg, "", "", "", ""}, dest.getContainer());
				}
			}
		}
	}

	/**
	 * Deletes the container's snapshots whose guid equals sessGuid, restricted to bootable ones
	 * when onlyBootable is true. The listed set is pruned in place, and whatever remains is
	 * deleted.
	 */
	public void deleteBlobSnapshot(MSAzureReplicationDestination dest, String sessGuid, boolean onlyBootable,
			String source, long jobID) {
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setSnapshot(true);

		try {
			SortedSet<BlobSnapshot> snapshots = this.cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
			if (snapshots == null)
				return;

			Iterator<BlobSnapshot> itor = snapshots.iterator();
			while (itor.hasNext()) {
				BlobSnapshot s = itor.next();
				// Example: with sessGuid "A", onlyBootable true and snapshots A-bootable, A-plain
				// and B-bootable, only A-bootable survives this pass.
				if (!s.getGuid().equals(sessGuid)) {
					itor.remove();
				} else {
					if (onlyBootable && !s.isBootable()) {
						itor.remove();
					}
				}
			}

			for (BlobSnapshot s : snapshots) {
				cloudBlobSnapshotRequest.setSnapshotID(s.getSnapshotID());
				cloudBlobSnapshotRequest.setSource(s.getName());
				// An exception here skips the remaining deletions, and the catch reports it as a
				// single failure.
				this.cloudObj.deleteBlobSnapshot(cloudBlobSnapshotRequest);
			}

		} catch (Exception e) {
			log.error("Failed to list blob snapshot.");
			log.error(e);
			String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_DELETE_BLOB_SNAPSHOT",
					source, e.getMessage());
			HACommon.addActivityLogByAFGuid(2L, jobID, 1075445765L,
					                        MessageIDEnum.MsgID_replication_fail_to_delete_blob_snapshot, 
					                        new String[] {msg, "", "", "", ""}, dest.getContainer());
		}
	}

	/**
	 * Returns null when the listing fails or is empty, but an empty set when snapshots exist and
	 * none is bootable, so callers check both.
	 */
	public SortedSet<BlobSnapshot> getBootableSnapshots(
			String osVhdFile,
			MSAzureReplicationDestination dest,
			String source,
			long jobID){

		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(osVhdFile, dest, source, jobID);
		if (snapshots == null || snapshots.size() == 0) {
			return null;
		}

		Iterator<BlobSnapshot> itor = snapshots.iterator();
		BlobSnapshot s;
		while (itor.hasNext()) {
			s = itor.next();
			if (!s.isBootable()) {
				itor.remove();
			}
		}
		return snapshots;
	}

	public SortedSet<BlobSnapshot> getBootableSnapshots(
			String osVhdFile,
			MSAzure msAzure,
			String source,
			long jobID){

		// The true flag keeps this request a snapshot listing, as the destination overload of
		// getAllSnapshots always does.
		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(osVhdFile, msAzure, source, jobID, true);
		if (snapshots == null || snapshots.size() == 0) {
			return null;
		}

		Iterator<BlobSnapshot> itor = snapshots.iterator();
		BlobSnapshot s;
		while (itor.hasNext()) {
			s = itor.next();
			if (!s.isBootable()) {
				itor.remove();
			}
		}
		return snapshots;
	}

	/**
	 * Lists with the snapshot flag off and returns null rather than an empty set.
	 */
	public SortedSet<BlobSnapshot> getBlobFiles(
			String osVhdFile,
			MSAzure msAzure,
			String source,
			long jobID) {
		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(osVhdFile, msAzure, source, jobID, false);
		if (snapshots == null || snapshots.size() == 0) {
			return null;
		}
		return snapshots;
	}

	public BlobSnapshot getBlobFile(
			String vhdFile,
			MSAzure msAzure,
			String source,
			long jobID) {
		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(vhdFile, msAzure, source, jobID, false);
		if (snapshots == null || snapshots.size() == 0) {
			return null;
		}
		// With several matches, only the first in the set's order is returned.
		return snapshots.first();
	}

	/**
	 * Reverts every blob of one session to its snapshot, choosing among bootable or non-bootable
	 * snapshots. A null sessionGuid selects the last session in the set's order. No snapshots at
	 * all counts as success.
	 */
	public boolean revertToSnapshot(
			MSAzureReplicationDestination dest,
			String sessionGuid,
			String source,
			long jobID,
			boolean isBootable) {

		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());

		SortedSet<BlobSnapshot> blobs = new TreeSet<BlobSnapshot>();
		if (isBootable) {
			blobs = getBootableSnapshots(null, dest, source, jobID);
		} else {
			blobs = getSessionSnapshots(null, dest, source, jobID);
		}
		if (blobs == null || blobs.isEmpty())
			return true;

		if (sessionGuid == null) {
			sessionGuid = blobs.last().getGuid();
		}

		Iterator<BlobSnapshot> itor = blobs.iterator();
		BlobSnapshot s;
		// Stays false if no guid matches, yet the method still returns true in that case.
		boolean ret = false; 
		while (itor.hasNext()) {
			s = itor.next();
			if (s.getGuid().equals(sessionGuid)){
				cloudBlobSnapshotRequest.setSource(s.getName());
				// Source and revert destination are the same name, so each blob is rolled back
				// onto itself.
				cloudBlobSnapshotRequest.setRevertToDest(s.getName());
				cloudBlobSnapshotRequest.setSnapshotID(s.getSnapshotID());
				try {
					ret = this.cloudObj.revertBlobSnapshot(cloudBlobSnapshotRequest);
					if (!ret) {
						log.error(String.format("Failed to revert blob snapshot, source = %s", s.getName()));
						// A plain false from the client returns at once with only a log entry; the
						// activity log is written only on an exception.
						return false;
					}
				} catch (Exception e) {
					log.error(String.format("Failed to revert blob snapshot, source = %s, " +
							"exception message: %s",
							s.getName(), e.getMessage()));
					String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT",
							s.getName(), e.getMessage());
					HACommon.addActivityLogByAFGuid(2L, jobID, 1075445765L, 
									                MessageIDEnum.MsgID_replication_fail_to_revert_to_snapshot,
									                new String[] {msg, "", "", "", ""}, dest.getContainer());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Like the destination overload, but no snapshots or no reverted blob counts as failure, and
	 * each reverted blob name is appended to the caller's revertedVHD list.
	 */
	public boolean revertToSnapshot(
			MSAzure msAzure,
			String sessionGuid,
			String source,
			long jobID,
			boolean isBootable,
			ArrayList<String> revertedVHD) {

		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(msAzure.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(msAzure.getStorageAccount());

		SortedSet<BlobSnapshot> blobs = new TreeSet<BlobSnapshot>();
		if (isBootable) {
			blobs = getBootableSnapshots(null, msAzure, source, jobID);
		} else {
			blobs = getSessionSnapshots(null, msAzure, source, jobID);
		}
		if (blobs == null || blobs.isEmpty()) {
			log.error(String.format("Failed to revert blob snapshot, the snapshot does not exist."));
			return false;
		}

		if (sessionGuid == null) {
			sessionGuid = blobs.last().getGuid();
		}

		Iterator<BlobSnapshot> itor = blobs.iterator();
		BlobSnapshot s;
		boolean ret = false;
		while (itor.hasNext()) {
			s = itor.next();
			if (s.getGuid().equals(sessionGuid)){
				cloudBlobSnapshotRequest.setSource(s.getName());
				cloudBlobSnapshotRequest.setRevertToDest(s.getName());
				cloudBlobSnapshotRequest.setSnapshotID(s.getSnapshotID());
				try {
					ret = this.cloudObj.revertBlobSnapshot(cloudBlobSnapshotRequest);
					if (ret) {
						// The list is shared with the caller, so names added before a later
						// failure stay in it.
						revertedVHD.add(s.getName());
						log.info("Revert vhd file: " + s.getName());
					} else {
						log.error(String.format("Failed to revert blob snapshot, source = %s", s.getName()));
						return false;
					}
				} catch (Exception e) {
					log.error(String.format("Failed to revert blob snapshot, source = %s, " +
							"exception message: %s",
							s.getName(), e.getMessage()));
					String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT",
							s.getName(), e.getMessage());
					HACommon.addActivityLogByAFGuid(2L, jobID, 1075445765L, 
									                MessageIDEnum.MsgID_replication_fail_to_revert_to_snapshot,
									                new String[] {msg, "", "", "", ""}, msAzure.getContainer());
					return false;
				}
			}
		}

		// This also catches a sessionGuid that matched no snapshot.
		if (revertedVHD.size() == 0) {
			log.error("Failed to revert blob snapshot.");
			return false;
		}
		return true;
	}

	/**
	 * Compares the session number of the last current blob with that of the last bootable
	 * snapshot; for example 12 against 10 returns true with nothing reverted, while 10 against 10
	 * reverts to the last non-bootable session.
	 */
	public boolean revertToLatestBeforeVSB(MSAzureReplicationDestination dest, String source, long jobID) {

		SortedSet<BlobSnapshot> snapshots = getBootableSnapshots(null, dest, source, jobID);
		if (snapshots == null || snapshots.isEmpty()) {
			return true;
		}
		BlobSnapshot latestBootableSnapshot = snapshots.last();

		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		// Snapshot flag off, so the listing returns the current blobs rather than their snapshots.
		cloudBlobSnapshotRequest.setSnapshot(false);

		SortedSet<BlobSnapshot> blobs = new TreeSet<BlobSnapshot>();
		try {
			blobs = this.cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
			// Nothing to revert when the current blobs are newer than the latest bootable snapshot
			if (Long.parseLong(blobs.last().getSessionNum()) > Long.parseLong(
					latestBootableSnapshot.getSessionNum())) {
				return true;
			}
			// A null guid makes revertToSnapshot choose the last session among the non-bootable
			// snapshots.
			return revertToSnapshot(dest, null, source, jobID, false);
		} catch (Exception e) {
			log.error("Failed to revert to latest snapshot before vsb.");
			log.error(e);
			// Falls back to the source name when there is no blob to name in the message.
			String blobName = (blobs == null || blobs.isEmpty()) ? source : blobs.last().getName();
			String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT",
					blobName, e.getMessage());
			HACommon.addActivityLogByAFGuid(2L, jobID, 1075445765L, 
					                        MessageIDEnum.MsgID_replication_fail_to_revert_to_snapshot,
					                        new String[] {msg, "", "", "", ""}, dest.getContainer());
			return false;
		}
	}

	/**
	 * Keeps only non-bootable snapshots, pruning the listed set in place; null or empty listings
	 * give null.
	 */
	public SortedSet<BlobSnapshot> getSessionSnapshots(
			String osVhdFile,
			MSAzureReplicationDestination dest,
			String source,
			long jobID){

		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(osVhdFile, dest, source, jobID);
		if (snapshots == null || snapshots.size() == 0) {
			return null;
		}

		Iterator<BlobSnapshot> itor = snapshots.iterator();
		BlobSnapshot s;
		while (itor.hasNext()) {
			s = itor.next();
			if (s.isBootable()) {
				itor.remove();
			}
		}
		return snapshots;
	}

	public SortedSet<BlobSnapshot> getSessionSnapshots(
			String osVhdFile,
			MSAzure msAzure,
			String source,
			long jobID){

		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(osVhdFile, msAzure, source, jobID, true);
		if (snapshots == null || snapshots.size() == 0) {
			return null;
		}

		Iterator<BlobSnapshot> itor = snapshots.iterator();
		BlobSnapshot s;
		while (itor.hasNext()) {
			s = itor.next();
			if (s.isBootable()) {
				itor.remove();
			}
		}
		return snapshots;
	}

	/**
	 * Builds a snapshot listing request for one VHD, or for the whole container when osVhdFile is
	 * null as several callers pass. On failure the error is logged and reported, and null is
	 * returned.
	 */
	public SortedSet<BlobSnapshot> getAllSnapshots(
			String osVhdFile,
			MSAzureReplicationDestination dest,
			String source,
			long jobID){
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setSource(osVhdFile);
		cloudBlobSnapshotRequest.setSnapshot(true);

		try {
			return this.cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
		} catch (Exception e) {
			log.error("Failed to list blob snapshot for file " + osVhdFile);
			log.error(e);
			String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_LIST_BLOB_SNAPSHOT",
					source, e.getMessage());
			HACommon.addActivityLogByAFGuid(2L, jobID, 1075445765L,
					                        MessageIDEnum.MsgID_replication_fail_to_list_blob_snapshot,
					                        new String[] {msg, "", "", "", ""}, dest.getContainer());
		}
		return null;
	}

	/**
	 * Same as the destination overload, except that isSnapshot chooses between listing snapshots
	 * and listing blobs.
	 */
	public SortedSet<BlobSnapshot> getAllSnapshots(
			String osVhdFile,
			MSAzure msAzure,
			String source,
			long jobID,
			boolean isSnapshot){
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(msAzure.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(msAzure.getContainer());
		cloudBlobSnapshotRequest.setSource(osVhdFile);
		cloudBlobSnapshotRequest.setSnapshot(isSnapshot);

		try {
			return this.cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
		} catch (Exception e) {
			log.error("Failed to list blob snapshot.");
			log.error(e);
			String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_LIST_BLOB_SNAPSHOT",
					source, e.getMessage());
			HACommon.addActivityLogByAFGuid(2L, jobID, 1075445765L,
					                        MessageIDEnum.MsgID_replication_fail_to_list_blob_snapshot,
					                        new String[] {msg, "", "", "", ""}, msAzure.getContainer());
		}
		return null;
	}
}
