/*
 * Names one node of a job script by name and UUID; for a virtual machine it also carries
 * nVolumeApp and its volumes as JJobScriptBackupVol entries.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.List;

/**
 * A node a job script backs up.
 */
public class JJobScriptNode {
	private String pwszNodeName;
	private String pwszNodeUUID;

	public String getPwszNodeName() {
		return pwszNodeName;
	}

	public void setPwszNodeName(String pwszNodeName) {
		this.pwszNodeName = pwszNodeName;
	}

	public String getPwszNodeUUID() {
		return pwszNodeUUID;
	}

	public void setPwszNodeUUID(String pwszNodeUUID) {
		this.pwszNodeUUID = pwszNodeUUID;
	}

	// the volumes of a virtual machine
	private int nVolumeApp;
	/**
	 * This list and nVolumeApp have setters only: code here fills them for the job script but
	 * cannot read them back.
	 */
	private List<JJobScriptBackupVol> pBackupVolumeList;

	public void setNVolumeApp(int nVolumeApp) {
		this.nVolumeApp = nVolumeApp;
	}

	public void setPBackupVolumeList(List<JJobScriptBackupVol> pBackupVolumeList) {
		this.pBackupVolumeList = pBackupVolumeList;
	}
}
