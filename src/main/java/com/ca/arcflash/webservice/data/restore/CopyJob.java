/*
 * Holds the parameters of one recovery point copy job as a plain bean, one getter and setter per
 * field with no validation or copying. The int codes, such as job type, launcher, compression and
 * encryption type, are stored raw without named constants, and each is 0 until set. Object fields
 * (the schedule, cloud info and RPS host) are shared by reference with whoever set them.
 */
package com.ca.arcflash.webservice.data.restore;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;

/**
 * A job copying one recovery point, session sessionNumber of sessionPath, to destinationPath or to
 * the cloud of cloudInfo; submitCopy and sessionNumber are filled by the engine's check.
 */
public class CopyJob {
	/**
	 * adhoc and schedule are independent, and setting one never changes the other.
	 */
	private boolean adhoc;
	private AdvanceSchedule schedule;
	private String planGlobalUUID;
	private String vmInstanceUUID;
	/**
	 * userName and password form one credential pair, and destinationUserName and
	 * destinationPassword form a separate one. Setting either pair leaves the other untouched.
	 */
	private String userName;
	private String password;
	private String sessionPath;
	/**
	 * sessionNumber is a long and reads as 0 until it is filled in.
	 */
	private long sessionNumber;
	/**
	 * encryptPassword and encryptPasswordCopySession are two distinct strings. The second is
	 * paired with the int code encryptTypeCopySession, and nothing here keeps the type and the
	 * password consistent.
	 */
	private String encryptPassword;
	private boolean submitCopy;
	private String destinationPath;
	private String destinationUserName;
	private String destinationPassword;
	/**
	 * jobLauncher, jobType, compressionLevel and encryptTypeCopySession are unchecked int codes.
	 * An out-of-range value is stored as given.
	 */
	private int jobLauncher;
	private int jobType;
	private int compressionLevel;
	private int encryptTypeCopySession;
	private String encryptPasswordCopySession;
	/**
	 * restPoint is an int, unlike the long sessionNumber, and is not derived from it here.
	 */
	private int restPoint;
	/**
	 * cloudInfo and destinationPath may both be set, because neither setter clears the other.
	 */
	private ArchiveCloudDestInfo cloudInfo;
	/**
	 * rpsHost is held by reference, while rpsDataStore, rpsPolicy, rpsDataStoreDisplayName and
	 * dataStoreHashKey are plain strings. Nothing here checks that they all describe the same data
	 * store.
	 */
	private RpsHost rpsHost;
	private String rpsDataStore;
	private String rpsPolicy;
	private String rpsDataStoreDisplayName;
	private String dataStoreHashKey;

	public boolean isAdhoc() {
		return adhoc;
	}

	public void setAdhoc(boolean adhoc) {
		this.adhoc = adhoc;
	}

	public AdvanceSchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(AdvanceSchedule schedule) {
		this.schedule = schedule;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionPath() {
		return sessionPath;
	}

	public void setSessionPath(String sessionPath) {
		this.sessionPath = sessionPath;
	}

	public long getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(long sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public String getEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public boolean isSubmitCopy() {
		return submitCopy;
	}

	public void setSubmitCopy(boolean submitCopy) {
		this.submitCopy = submitCopy;
	}

	public String getDestinationPath() {
		return destinationPath;
	}

	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public String getDestinationUserName() {
		return destinationUserName;
	}

	public void setDestinationUserName(String destinationUserName) {
		this.destinationUserName = destinationUserName;
	}

	public String getDestinationPassword() {
		return destinationPassword;
	}

	public void setDestinationPassword(String destinationPassword) {
		this.destinationPassword = destinationPassword;
	}

	public int getJobLauncher() {
		return jobLauncher;
	}

	public void setJobLauncher(int jobLauncher) {
		this.jobLauncher = jobLauncher;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public int getEncryptTypeCopySession() {
		return encryptTypeCopySession;
	}

	public void setEncryptTypeCopySession(int encryptTypeCopySession) {
		this.encryptTypeCopySession = encryptTypeCopySession;
	}

	public String getEncryptPasswordCopySession() {
		return encryptPasswordCopySession;
	}

	public void setEncryptPasswordCopySession(String encryptPasswordCopySession) {
		this.encryptPasswordCopySession = encryptPasswordCopySession;
	}

	public int getRestPoint() {
		return restPoint;
	}

	public void setRestPoint(int restPoint) {
		this.restPoint = restPoint;
	}

	public ArchiveCloudDestInfo getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(ArchiveCloudDestInfo cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public RpsHost getRpsHost() {
		return rpsHost;
	}

	public void setRpsHost(RpsHost rpsHost) {
		this.rpsHost = rpsHost;
	}

	public String getRpsDataStore() {
		return rpsDataStore;
	}

	public void setRpsDataStore(String rpsDataStore) {
		this.rpsDataStore = rpsDataStore;
	}

	public String getRpsPolicy() {
		return rpsPolicy;
	}

	public void setRpsPolicy(String rpsPolicy) {
		this.rpsPolicy = rpsPolicy;
	}

	public String getRpsDataStoreDisplayName() {
		return rpsDataStoreDisplayName;
	}

	public void setRpsDataStoreDisplayName(String rpsDataStoreDisplayName) {
		this.rpsDataStoreDisplayName = rpsDataStoreDisplayName;
	}

	public String getDataStoreHashKey() {
		return dataStoreHashKey;
	}

	public void setDataStoreHashKey(String dataStoreHashKey) {
		this.dataStoreHashKey = dataStoreHashKey;
	}
}
