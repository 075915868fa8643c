/*
 * Plain holder for one group of names that ZipHelper.writeArchive reads: each name is opened as
 * new File(realBasePath, name) and stored as virtualBasePath + "/" + name with every backslash
 * made '/', so virtual "docs" and name "a\b.txt" give entry "docs/a/b.txt".
 */
package com.ca.arcflash.service.zip;

import java.util.List;

/**
 * Files and folders named relative to realBasePath, stored in the archive under virtualBasePath.
 */
public class ZipEntryMapper {
	private List<String> fileList;
	private String realBasePath;
	private String virtualBasePath;

	public List<String> getFileList() {
		return fileList;
	}

	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}

	public String getRealBasePath() {
		return realBasePath;
	}

	public void setRealBasePath(String realBasePath) {
		this.realBasePath = realBasePath;
	}

	public String getVirtualBasePath() {
		return virtualBasePath;
	}

	public void setVirtualBasePath(String virtualBasePath) {
		this.virtualBasePath = virtualBasePath;
	}
}
