package com.ca.arcflash.jobscript.failover;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * A target a node fails over to, with the network adapters of its VM; each kind of target extends it.
 */
public abstract class Virtualization {
	@XmlElements({@XmlElement(name = "azureNetworkAdapter", type = MSAzureNetworkAdapter.class),
			@XmlElement(name = "ec2NetworkAdapter", type = AmazonEC2NetworkAdapter.class)})
	private List<NetworkAdapter> networkAdapters = new ArrayList<NetworkAdapter>();

	public List<NetworkAdapter> getNetworkAdapters() {
		return networkAdapters;
	}
}
