package com.ca.arcflash.webservice.jni.model;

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
}
