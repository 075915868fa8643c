package com.ca.arcflash.jobscript.replication;

import java.util.ArrayList;
import java.util.List;

/**
 * The script of an upload to Azure, which the engine's startVsbToAzure reads: the sessions
 * startSessNum to endSessNum of the data store (the backup destination) and their disks (D2DFiles)
 * to convert to VHD blobs, or, when convertSession is false, the local VHD files to upload as they
 * are; the storage account's connection string and the passwords are encrypted.
 */
public class AzureJobParameter {
	private long jobID;
	private String jobUUID;
	private String nodeName;
	private String nodeUUID;
	private String dataStoreRoot;
	private String dataStoreUser;
	private String dataStorePwd;
	private int jobType;
	private boolean convertSession;
	private boolean isSmartCopy;
	private int backupDescType;
	private String azureStorConnString;
	private int parallelNumber;
	private WebProxy webProxy;
	private int startSessNum;
	private int endSessNum;
	private List<D2DFile> d2DFiles = new ArrayList<D2DFile>();

	public long getJobID() {
		return jobID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getDataStoreRoot() {
		return dataStoreRoot;
	}

	public void setDataStoreRoot(String dataStoreRoot) {
		this.dataStoreRoot = dataStoreRoot;
	}

	public String getDataStoreUser() {
		return dataStoreUser;
	}

	public void setDataStoreUser(String dataStoreUser) {
		this.dataStoreUser = dataStoreUser;
	}

	public String getDataStorePwd() {
		return dataStorePwd;
	}

	public void setDataStorePwd(String dataStorePwd) {
		this.dataStorePwd = dataStorePwd;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public boolean isConvertSession() {
		return convertSession;
	}

	public void setConvertSession(boolean convertSession) {
		this.convertSession = convertSession;
	}

	public boolean getIsSmartCopy() {
		return isSmartCopy;
	}

	public void setIsSmartCopy(boolean isSmartCopy) {
		this.isSmartCopy = isSmartCopy;
	}

	public int getBackupDescType() {
		return backupDescType;
	}

	public void setBackupDescType(int backupDescType) {
		this.backupDescType = backupDescType;
	}

	public String getAzureStorConnString() {
		return azureStorConnString;
	}

	public void setAzureStorConnString(String azureStorConnString) {
		this.azureStorConnString = azureStorConnString;
	}

	public int getParallelNumber() {
		return parallelNumber;
	}

	public void setParallelNumber(int parallelNumber) {
		this.parallelNumber = parallelNumber;
	}

	public WebProxy getWebProxy() {
		return webProxy;
	}

	public void setWebProxy(WebProxy webProxy) {
		this.webProxy = webProxy;
	}

	public int getStartSessNum() {
		return startSessNum;
	}

	public void setStartSessNum(int startSessNum) {
		this.startSessNum = startSessNum;
	}

	public int getEndSessNum() {
		return endSessNum;
	}

	public void setEndSessNum(int endSessNum) {
		this.endSessNum = endSessNum;
	}

	public List<D2DFile> getD2DFiles() {
		return d2DFiles;
	}

	public void setD2DFiles(List<D2DFile> d2DFiles) {
		this.d2DFiles = d2DFiles;
	}

	/**
	 * The proxy the upload goes through; the password is encrypted.
	 */
	public static class WebProxy {
		private String server;
		private int port;
		private String user;
		private String password;

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	/**
	 * A disk to upload: diskName is the session's disk file (relative to the session's folder) or a
	 * local VHD file, vhdName the blob it goes to, diskSize the disk's size in bytes.
	 */
	public static class D2DFile {
		private boolean OSDisk;
		private String diskName;
		private String vhdName;
		private long diskSize;

		public boolean isOSDisk() {
			return OSDisk;
		}

		public void setOSDisk(boolean oSDisk) {
			OSDisk = oSDisk;
		}

		public String getDiskName() {
			return diskName;
		}

		public void setDiskName(String diskName) {
			this.diskName = diskName;
		}

		public String getVhdName() {
			return vhdName;
		}

		public void setVhdName(String vhdName) {
			this.vhdName = vhdName;
		}

		public long getDiskSize() {
			return diskSize;
		}

		public void setDiskSize(long diskSize) {
			this.diskSize = diskSize;
		}
	}
}
