package com.ca.arcflash.webservice.data.restore;

import com.ca.arcflash.jni.common.JMountRecoveryPointParams;

import java.util.List;

/**
 * Files and folders of one volume of a recovery point, named relative to the volume's root.
 */
public class DownloadItems {
	private List<String> filelist;
	private JMountRecoveryPointParams mountParam;
	private String rootName;

	public List<String> getFilelist() {
		return filelist;
	}

	public void setFilelist(List<String> filelist) {
		this.filelist = filelist;
	}

	public JMountRecoveryPointParams getMountParam() {
		return mountParam;
	}

	public void setMountParam(JMountRecoveryPointParams mountParam) {
		this.mountParam = mountParam;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}
}
