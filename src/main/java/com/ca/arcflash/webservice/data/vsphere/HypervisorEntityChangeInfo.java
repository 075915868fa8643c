package com.ca.arcflash.webservice.data.vsphere;

import com.ca.arcflash.instantvm.HypervisorType;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A change of a group of auto protection the console is told of: VMs added, removed or left out,
 * or the whole group removed (vmInfos null).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HypervisorEntityChangeInfo {
	public enum ChangeStatus {
		ADD_VM, DELETE_VM, DELETE_GROUP, EXCLUDE_VM
	}

	private ChangeStatus changeStatus;
	private String vmGroupUuid;
	private List<VMInfo> vmInfos;
	private long viewType;
	private HypervisorType hypervisorType;

	public ChangeStatus getChangeStatus() {
		return changeStatus;
	}

	public void setChangeStatus(ChangeStatus changeStatus) {
		this.changeStatus = changeStatus;
	}

	public String getVmGroupUuid() {
		return vmGroupUuid;
	}

	public void setVmGroupUuid(String vmGroupUuid) {
		this.vmGroupUuid = vmGroupUuid;
	}

	public List<VMInfo> getVmInfos() {
		return vmInfos;
	}

	public void setVmInfos(List<VMInfo> vmInfos) {
		this.vmInfos = vmInfos;
	}

	public void setViewType(long viewType) {
		this.viewType = viewType;
	}

	public HypervisorType getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(HypervisorType hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
}
