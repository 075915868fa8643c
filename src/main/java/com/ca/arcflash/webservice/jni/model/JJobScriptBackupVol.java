/*
 * One volume of a JJobScriptNode, given as file system and session method codes with setters only.
 */
package com.ca.arcflash.webservice.jni.model;

/**
 * A volume of a JJobScriptNode.
 */
public class JJobScriptBackupVol {
	private int ulFileSystem;
	private int ulSessionMethod;

	public void setUlFileSystem(int ulFileSystem) {
		this.ulFileSystem = ulFileSystem;
	}

	public void setUlSessionMethod(int ulSessionMethod) {
		this.ulSessionMethod = ulSessionMethod;
	}
}
