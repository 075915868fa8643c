/*
 * Describes the VM or VM group that a backup configuration protects. Because of
 * @XmlAccessorType(XmlAccessType.FIELD), JAXB binds each non-static, non-transient field directly
 * and ignores the getters and setters. As a result, vmVMX (which has only a setter) and
 * excludeList (which has only a getter) still go out to XML and come back when it is read. The XML
 * element names follow the field names as spelled, so renaming a field changes the stored format.
 */
package com.ca.arcflash.webservice.data.vsphere;

import com.ca.arcflash.instantvm.AutoProtecteeInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A virtual machine that a backup configuration protects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BackupVM {
	private String vmName;
	private String vmHostName;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmHostName() {
		return vmHostName;
	}

	public void setVmHostName(String vmHostName) {
		this.vmHostName = vmHostName;
	}

	// Auto protection: a group's cfg protects the container instanceUUID (a VMware MorId or a Hyper-V
	// InnerName) of the server esxServerName; groupInstanceUUID names the group (its cfg file), and a
	// member's cfg protects the VM instanceUUID of the group groupInstanceUUID.

	/**
	 * The kinds of VM (vmType is the ordinal).
	 */
	public enum Type {
		/**
		 * vmType stores the position of these constants: VMware is 0, HyperV is 1 and
		 * HyperV_Cluster is 2. Reordering the constants or inserting one before another changes
		 * what already stored vmType values mean.
		 */
		VMware, HyperV, HyperV_Cluster
	}

	private String instanceUUID;
	private String groupInstanceUUID;
	private String vmVMX;
	/**
	 * vmType is a plain int rather than a Type. An unset vmType reads as 0, which is the ordinal
	 * of VMware.
	 */
	private int vmType;
	/**
	 * groupConfig defaults to false and is not tied to groupInstanceUUID here. Setting one leaves
	 * the other as it was.
	 */
	private boolean groupConfig;
	/**
	 * autoProtctionVMWareViewType keeps its spelling because, with field access, that exact name
	 * becomes the XML element name.
	 */
	private long autoProtctionVMWareViewType;
	private String esxServerName;
	private String esxUsername;
	private String esxPassword;
	private String protocol;
	/**
	 * port is an int with no range check and reads as 0 until set.
	 */
	private int port;
	private String nodePath;
	private String destination;
	private String desUsername;
	private String desPassword;
	/**
	 * excludeList has no setter, so Java code sets it only through JAXB reading the field. The
	 * array is held and returned by reference, not copied.
	 */
	private AutoProtecteeInfo[] excludeList;

	public String getInstanceUUID() {
		return instanceUUID;
	}

	public void setInstanceUUID(String instanceUUID) {
		this.instanceUUID = instanceUUID;
	}

	public String getGroupInstanceUUID() {
		return groupInstanceUUID;
	}

	public void setGroupInstanceUUID(String groupInstanceUUID) {
		this.groupInstanceUUID = groupInstanceUUID;
	}

	/**
	 * No getVmVMX exists, yet the value still reaches XML through the field binding.
	 */
	public void setVmVMX(String vmVMX) {
		this.vmVMX = vmVMX;
	}

	public int getVmType() {
		return vmType;
	}

	public void setVmType(int vmType) {
		this.vmType = vmType;
	}

	public boolean isGroupConfig() {
		return groupConfig;
	}

	public void setGroupConfig(boolean groupConfig) {
		this.groupConfig = groupConfig;
	}

	public long getAutoProtctionVMWareViewType() {
		return autoProtctionVMWareViewType;
	}

	public void setAutoProtctionVMWareViewType(long autoProtctionVMWareViewType) {
		this.autoProtctionVMWareViewType = autoProtctionVMWareViewType;
	}

	public String getEsxServerName() {
		return esxServerName;
	}

	public void setEsxServerName(String esxServerName) {
		this.esxServerName = esxServerName;
	}

	public String getEsxUsername() {
		return esxUsername;
	}

	public void setEsxUsername(String esxUsername) {
		this.esxUsername = esxUsername;
	}

	public String getEsxPassword() {
		return esxPassword;
	}

	public void setEsxPassword(String esxPassword) {
		this.esxPassword = esxPassword;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getNodePath() {
		return nodePath;
	}

	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDesUsername() {
		return desUsername;
	}

	public void setDesUsername(String desUsername) {
		this.desUsername = desUsername;
	}

	public String getDesPassword() {
		return desPassword;
	}

	public void setDesPassword(String desPassword) {
		this.desPassword = desPassword;
	}

	public AutoProtecteeInfo[] getExcludeList() {
		return excludeList;
	}
}
