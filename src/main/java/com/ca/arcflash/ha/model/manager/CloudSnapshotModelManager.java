package com.ca.arcflash.ha.model.manager;

import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.model.compute.CloudBlockDeviceMapping;
import com.ca.arcflash.ha.model.CloudDiskSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotSessionInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.utils.VCMCloudManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.xml.bind.JAXB;

/**
 * Holds the snapshot list for one cloud target. It reads it from storage under the given prefix
 * and key "snapshotinfo" when constructed, so the constructor throws on any storage error except a
 * missing key.
 */
public class CloudSnapshotModelManager {
	private ICloudStorage iStorage = null;
	private String snapshotPrefix;
	private String snapshotKeyName = "snapshotinfo";
	private String snapshotXmlFile; 
	private CloudSnapshotInfo snapshotInfo = new CloudSnapshotInfo();
	
	public CloudSnapshotModelManager(ICloudStorage storage, String prefix) throws Exception {
		iStorage = storage;
		snapshotXmlFile = snapshotKeyName + ".xml";
		snapshotPrefix = prefix;
		initialize();
	}
	
	private synchronized void initialize() throws Exception {
		try {
			getVMSnapshotXmlFromStorage();
		} catch (CloudComputeException ce) {
			throw ce;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/* this function will get the vm snapshot xml file from cloud storage 
	 * return : true -- snapshot xml found and loaded
	 * 			false -- snapshot xml does not exist. 
	 * 			throw Exception: some exception happened
	 * */
	private synchronized boolean getVMSnapshotXmlFromStorage() throws Exception {
		try (InputStream snapshotxml = VCMCloudManager.getFileFromStorage(iStorage, snapshotPrefix, snapshotKeyName, null)) {
			// A "NoSuchKey" error means no snapshot info was saved yet. The method returns false
			// and snapshotInfo keeps the empty instance created at field init, so getSnapshotInfo
			// is not null on a fresh target.
			setSnapshotInfo(JAXB.unmarshal(snapshotxml, CloudSnapshotInfo.class));
		} catch (CloudComputeException ce) {
			if (ce.getErrorCode().compareToIgnoreCase("NoSuchKey") == 0 )
				return false;
			throw ce;
		}
				
		return true;
	}
	
	/*
	 * Recompose VM sessions list parent SID. 
	 * The sessions in snapshotInfo.getVmSnapshots() keep the snapshot sequence,
	 * Sample result:
	 * 		session1=null -> session2=session1, -> session3=session2, -> session4=session3 
	 * */
	public synchronized boolean recomposeVMSnapshotParentSid() {
		if (snapshotInfo.getVmSnapshots().isEmpty()) {
			return true;
		}
		
		boolean isFirstSnapshot = true;
		String lastVmSid = null;
		
		// Parents follow the sorted set's iteration order. For sessions A, B, C the parents become
		// null, A, B. Any earlier parent values are overwritten.
		for(CloudSnapshotSessionInfo vmSnapshot : snapshotInfo.getVmSnapshots()) {
			if (isFirstSnapshot) {
				vmSnapshot.setParentVmSid(null);
				isFirstSnapshot = false;
			} else {
				vmSnapshot.setParentVmSid(lastVmSid);
			}
			
			lastVmSid = vmSnapshot.getVmSid();
		}
		
		return true;
	}
	
	/*
	 * Save current snapshot xml to storage
	 * 
	 * return: always return true. 
	 * */
	public synchronized boolean saveVMSnapshotToStorage() throws Exception {
		// Each save writes its own temp file, named from snapshotXmlFile, so saves of other
		// targets at the same time never share one; the storage key is always
		// snapshotKeyName. The local file is deleted only after the upload returns, so an upload
		// exception leaves it in the temp folder.
		String tempFolder = System.getProperty("java.io.tmpdir");  
		File xmlFile = File.createTempFile(snapshotXmlFile, null, new File(tempFolder));
		JAXB.marshal(snapshotInfo, xmlFile);
		
		//upload to cloud. 
		VCMCloudManager.uploadToCloud(iStorage, snapshotPrefix, xmlFile.getPath(),  snapshotKeyName);		
		xmlFile.delete();

		return true;
	}
	
	public String getSnapshotXmlFile() {
		return snapshotXmlFile;
	}

	/**
	 * Changes only the start of the local temp file names used by saveVMSnapshotToStorage, not the
	 * key read or written in storage.
	 */
	public void setSnapshotXmlFile(String snapshotXmlFile) {
		this.snapshotXmlFile = snapshotXmlFile;
	}

	public CloudSnapshotInfo getSnapshotInfo() {
		return snapshotInfo;
	}

	public void setSnapshotInfo(CloudSnapshotInfo snapshotInfo) {
		this.snapshotInfo = snapshotInfo;
	}
	
	/**
	 * Returns an empty array, not null, when there are no sessions. The order follows the sorted
	 * set.
	 */
	public synchronized VMSnapshotsInfo[] getVMSnapshot() {
		SortedSet<CloudSnapshotSessionInfo> cloudVMSnapshots = snapshotInfo.getVmSnapshots();
		if (cloudVMSnapshots == null || cloudVMSnapshots.isEmpty()) {
			return new VMSnapshotsInfo[0];
		}

		List<VMSnapshotsInfo> vmSnapshots = new ArrayList<VMSnapshotsInfo>();
		
		for(CloudSnapshotSessionInfo sessInfo : cloudVMSnapshots) {
			VMSnapshotsInfo vmSnapshot = new VMSnapshotsInfo();
			vmSnapshot.setSessionName(sessInfo.getSessionName());
			vmSnapshot.setSessionGuid(sessInfo.getSessionGUID());
			vmSnapshot.setDesc(sessInfo.getSnapshotDesc());
			vmSnapshot.setTimestamp(sessInfo.getTimeStamp());
			vmSnapshot.setSnapGuid(sessInfo.getSessionSnapshotGuid());
			vmSnapshot.setBootableSnapGuid(sessInfo.getSessionBootableSnapshotGuid());

			vmSnapshots.add(vmSnapshot);
		}
		
		VMSnapshotsInfo[] vmSnapshotArray =  new VMSnapshotsInfo[vmSnapshots.size()];
		return vmSnapshots.toArray(vmSnapshotArray);
	}
	
	/**
	 * The first match wins. The newest session is tried by root volume id; after that, every
	 * session in order is tried by bootable snapshot id and then by snapshot id. Returns null for
	 * a null device, no sessions or no match.
	 */
	public synchronized String getVMCurrentRunningSnapshot(CloudBlockDeviceMapping rootDevice) {
		if (rootDevice == null )
			return null;
		
		if (snapshotInfo.getVmSnapshots().isEmpty())
			return null;
			
		// snapshot is compose of diskSnapshot
		// we find out the disk snapshot first, and find which session contains it
		
		// first compare whether latest vm session contains the root device volume
		CloudSnapshotSessionInfo lastSess = snapshotInfo.getVmSnapshots().last();
		for (CloudDiskSnapshotInfo lastSnapshot : lastSess.getDiskSnapshots() ) {
			if (rootDevice.getVolumeId().equalsIgnoreCase(lastSnapshot.getVolumeId())) {
				return lastSess.getSessionBootableSnapshotGuid();				
			}
		}
		
		for (CloudSnapshotSessionInfo session : snapshotInfo.getVmSnapshots()) {
			for (CloudDiskSnapshotInfo snapshot : session.getDiskSnapshots()) {
				if  (rootDevice.getSnapshotId().equalsIgnoreCase(snapshot.getbootableSnapshotId()) ) {
					return session.getSessionBootableSnapshotGuid();
				}
			
				if  (rootDevice.getSnapshotId().equalsIgnoreCase(snapshot.getSnapshotId()) ) {
					return session.getSessionBootableSnapshotGuid();
				}
			}
		}
		
		return null;
	}
}
