package com.ca.arcflash.ha.model;

/**
 * A driver file: its name and the MD5 of its content.
 */
public class CloudDriverFileInfo {
	private String fileName;
	private String md5;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Takes the values of the other entry of the same file.
	 */
	public void update(CloudDriverFileInfo other) {
		md5 = other.md5;
	}
}
