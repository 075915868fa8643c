package com.ca.arcflash.ha.model;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The replica of a node on a standby target, the VM (name and UUID) made there; each kind of target
 * extends it.
 */
@XmlSeeAlso(AzureReplicaRoot.class)
public class ReplicaRoot {
	private String vmname;
	private String vmuuid;

	public String getVmname() {
		return vmname;
	}

	public void setVmname(String vmname) {
		this.vmname = vmname;
	}

	public String getVmuuid() {
		return vmuuid;
	}

	public void setVmuuid(String vmuuid) {
		this.vmuuid = vmuuid;
	}
}
