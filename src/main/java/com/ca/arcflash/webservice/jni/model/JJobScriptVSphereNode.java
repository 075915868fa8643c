package com.ca.arcflash.webservice.jni.model;

/**
 * A virtual machine a job script backs up.
 */
public class JJobScriptVSphereNode {
	private JJobScriptBackupVM vm;

	public JJobScriptBackupVM getVm() {
		return vm;
	}

	public void setVm(JJobScriptBackupVM vm) {
		this.vm = vm;
	}
}
