package com.ca.arcflash.jobscript.failover;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * The failover job of a node (AFGuid): the production server it stands in for, the server that
 * converts its sessions, and the target it fails over to (the type and its mechanism).
 */
public class FailoverJobScript {
	private String AFGuid;
	private String productionServerName;
	private String converterHostname;
	private VirtualizationType virtualType;
	@XmlElements({@XmlElement(name = "azure", type = MSAzure.class), @XmlElement(name = "amazonEC2", type = AmazonEC2.class)})
	private List<Virtualization> failoverMechanism = new ArrayList<Virtualization>();

	public String getAFGuid() {
		return AFGuid;
	}

	public String getProductionServerName() {
		return productionServerName;
	}

	public String getConverterHostname() {
		return converterHostname;
	}

	public VirtualizationType getVirtualType() {
		return virtualType;
	}

	public List<Virtualization> getFailoverMechanism() {
		return failoverMechanism;
	}
}
