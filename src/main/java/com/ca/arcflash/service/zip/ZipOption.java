/*
 * Settings ZipHelper reads while it builds one archive: whether to stage it in a temp file and
 * where, and whether to keep a catalog, where to write it, and how many entries the archive needs
 * before the catalog is stored in it.
 */
package com.ca.arcflash.service.zip;

/**
 * How ZipHelper builds an archive.
 */
public class ZipOption {
	private boolean encrypt;
	private String password;
	private boolean createTempFile;
	private String tempfilename;
	private boolean needcatalog;
	private String catalogPath;
	/**
	 * The catalog entry is added only when the entry count, folders included, is strictly above
	 * this value; with 3, an archive of 3 entries gets none and one of 4 gets it.
	 */
	private long catalogThreshold;

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isCreateTempFile() {
		return createTempFile;
	}

	public void setCreateTempFile(boolean createTempFile) {
		this.createTempFile = createTempFile;
	}

	public String getTempfilename() {
		return tempfilename;
	}

	public void setTempfilename(String tempfilename) {
		this.tempfilename = tempfilename;
	}

	public boolean isNeedcatalog() {
		return needcatalog;
	}

	public void setNeedcatalog(boolean needcatalog) {
		this.needcatalog = needcatalog;
	}

	public String getCatalogPath() {
		return catalogPath;
	}

	public void setCatalogPath(String catalogPath) {
		this.catalogPath = catalogPath;
	}

	public long getCatalogThreshold() {
		return catalogThreshold;
	}

	public void setCatalogThreshold(long catalogThreshold) {
		this.catalogThreshold = catalogThreshold;
	}
}
