/*
 * Holds the settings of a plan's scheduled copy as a plain bean. Each setter stores its argument
 * unchanged and each getter returns it, so nothing here checks, derives or copies a value. The
 * AdvanceSchedule and ArchiveCloudDestInfo objects are held by reference, so later changes made
 * through the caller's reference show up here. Until its setter runs, every field keeps its Java
 * default of null, false or 0.
 */
package com.ca.arcflash.webservice.data.export;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;

/**
 * The settings of a plan's scheduled copy of recovery points: where to (a folder or the cloud),
 * after how many backups or on which schedule, how many to keep.
 */
public class ScheduledExportConfiguration {
	private String planUUID;
	private String planGlobalUUID;
	private String vmInstanceUUID;
	private boolean enableScheduledExport;
	/**
	 * exportInterval and schedule are stored side by side, and setting one never clears the other.
	 * An int interval that was never set reads as 0.
	 */
	private int exportInterval;
	private AdvanceSchedule schedule;
	/**
	 * copyToCloud, cloudInfo and the three folder fields (destination, destUserName, destPassword)
	 * are independent. No setter clears the other kind of destination, so both may be filled at
	 * once.
	 */
	private boolean copyToCloud;
	private ArchiveCloudDestInfo cloudInfo;
	private String destination;
	private String destUserName;
	private String destPassword;
	/**
	 * compressionLevel and encryptionAlgorithm are raw int codes with no named constants or range
	 * checks here. They read as 0 until set.
	 */
	private int compressionLevel;
	private int encryptionAlgorithm;
	/**
	 * encryptionKey and destPassword are ordinary String fields, returned exactly as they were
	 * set.
	 */
	private String encryptionKey;
	/**
	 * keepRecoveryPoints is an unchecked int count: a negative value is stored as given, and an
	 * unset one reads as 0.
	 */
	private int keepRecoveryPoints;

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public String getPlanGlobalUUID() {
		return planGlobalUUID;
	}

	public void setPlanGlobalUUID(String planGlobalUUID) {
		this.planGlobalUUID = planGlobalUUID;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public boolean isEnableScheduledExport() {
		return enableScheduledExport;
	}

	public void setEnableScheduledExport(boolean enableScheduledExport) {
		this.enableScheduledExport = enableScheduledExport;
	}

	public int getExportInterval() {
		return exportInterval;
	}

	public void setExportInterval(int exportInterval) {
		this.exportInterval = exportInterval;
	}

	public AdvanceSchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(AdvanceSchedule schedule) {
		this.schedule = schedule;
	}

	public boolean isCopyToCloud() {
		return copyToCloud;
	}

	public void setCopyToCloud(boolean copyToCloud) {
		this.copyToCloud = copyToCloud;
	}

	public ArchiveCloudDestInfo getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(ArchiveCloudDestInfo cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDestUserName() {
		return destUserName;
	}

	public void setDestUserName(String destUserName) {
		this.destUserName = destUserName;
	}

	public String getDestPassword() {
		return destPassword;
	}

	public void setDestPassword(String destPassword) {
		this.destPassword = destPassword;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public int getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(int encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public int getKeepRecoveryPoints() {
		return keepRecoveryPoints;
	}

	public void setKeepRecoveryPoints(int keepRecoveryPoints) {
		this.keepRecoveryPoints = keepRecoveryPoints;
	}
}
