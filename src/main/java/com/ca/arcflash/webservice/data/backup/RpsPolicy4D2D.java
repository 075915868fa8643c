package com.ca.arcflash.webservice.data.backup;

/**
 * What a recovery point server tells a node about a data store: its shared folder, the account
 * that reaches it, its encryption password.
 */
public class RpsPolicy4D2D {
	private String dataStoreSharedPath;
	private String storeUserName;
	private String storePassword;
	private String encryptionPassword;

	public String getDataStoreSharedPath() {
		return dataStoreSharedPath;
	}

	public void setDataStoreSharedPath(String dataStoreSharedPath) {
		this.dataStoreSharedPath = dataStoreSharedPath;
	}

	public String getStoreUserName() {
		return storeUserName;
	}

	public void setStoreUserName(String storeUserName) {
		this.storeUserName = storeUserName;
	}

	public String getStorePassword() {
		return storePassword;
	}

	public void setStorePassword(String storePassword) {
		this.storePassword = storePassword;
	}

	public String getEncryptionPassword() {
		return encryptionPassword;
	}

	public void setEncryptionPassword(String encryptionPassword) {
		this.encryptionPassword = encryptionPassword;
	}
}
