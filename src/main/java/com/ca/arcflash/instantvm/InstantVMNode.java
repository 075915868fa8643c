package com.ca.arcflash.instantvm;

import java.util.ArrayList;

/**
 * A node an instant VM job brings up: its names, the session it is made from (present from the
 * start) and its virtual machine.
 */
public class InstantVMNode {
	private String nodeName;
	private String nodeHostname;
	private String nodeUUID;
	private SessionInfo sessionInfo = new SessionInfo();
	private VMInfo vmInfo;
	private ArrayList<TestMethod> arTestMethods;

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setNodeHostname(String nodeHostname) {
		this.nodeHostname = nodeHostname;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public VMInfo getVmInfo() {
		return vmInfo;
	}

	public void setVmInfo(VMInfo vmInfo) {
		this.vmInfo = vmInfo;
	}

	public void setArTestMethods(ArrayList<TestMethod> arTestMethods) {
		this.arTestMethods = arTestMethods;
	}
}
