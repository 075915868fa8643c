package com.ca.arcflash.instantvm;

import java.util.ArrayList;

/**
 * The request of an instant VM or instant VHD job: the job, its nodes, the folder of its
 * configuration, the hypervisor and the disk type, and whether the machines are powered on.
 */
public class InstantVMConfig {
	private long jobID;
	private int jobType;
	private String IVMJobUUID;
	private String currentNodeUUID;
	private String nodeUUID;
	private boolean needInstallNFSFeature;
	private boolean needPowerOn;
	private String vmConfigPath;
	private HypervisorType hypervisorType;
	private int diskType;
	private ArrayList<InstantVMNode> instantVMNodes;

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public void setIVMJobUUID(String iVMJobUUID) {
		IVMJobUUID = iVMJobUUID;
	}

	public void setCurrentNodeUUID(String currentNodeUUID) {
		this.currentNodeUUID = currentNodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public void setNeedInstallNFSFeature(boolean needInstallNFSFeature) {
		this.needInstallNFSFeature = needInstallNFSFeature;
	}

	public void setNeedPowerOn(boolean needPowerOn) {
		this.needPowerOn = needPowerOn;
	}

	public void setVmConfigPath(String vmConfigPath) {
		this.vmConfigPath = vmConfigPath;
	}

	public void setHypervisorType(HypervisorType hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

	public void setDiskType(int diskType) {
		this.diskType = diskType;
	}

	public ArrayList<InstantVMNode> getInstantVMNodes() {
		return instantVMNodes;
	}

	public void setInstantVMNodes(ArrayList<InstantVMNode> instantVMNodes) {
		this.instantVMNodes = instantVMNodes;
	}
}
