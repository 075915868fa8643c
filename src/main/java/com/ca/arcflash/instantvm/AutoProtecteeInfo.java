package com.ca.arcflash.instantvm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A container or VM that a group's auto protection leaves out: a VMware MorId or VM instance UUID, or
 * a Hyper-V InnerName, VMUUID or name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AutoProtecteeInfo {
	private String protecteeID;
	private String protecteeType;

	public String getProtecteeID() {
		return protecteeID;
	}

	public String getProtecteeType() {
		return protecteeType;
	}
}
