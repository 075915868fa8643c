/*
 * Holds the three strings needed to reach a cloud bucket; each is stored as given and stays null
 * until set.
 */
package com.ca.arcflash.webservice.data.archive;

/**
 * A cloud destination: the bucket and the account that reaches it.
 */
public class ArchiveCloudDestInfo {
	private String bucketName;
	private String userName;
	private String password;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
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
}
