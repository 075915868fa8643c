package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the VMware library's node of an inventory tree: an element of the inventory
 * (VMInventory) and, unless VMs are left out, the elements under it; a VM has its VM_Info.
 */
public class VMwareInfrastructureEntityInfo {
	private final Element entity;
	private final List<VMwareInfrastructureEntityInfo> children = new ArrayList<VMwareInfrastructureEntityInfo>();

	VMwareInfrastructureEntityInfo(Element entity, boolean withVMs) {
		this.entity = entity;
		for (Node child = entity.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (withVMs || !"VirtualMachine".equalsIgnoreCase(((Element) child).getAttribute("type")))) {
				children.add(new VMwareInfrastructureEntityInfo((Element) child, withVMs));
			}
		}
	}

	public String getMorId() {
		return entity.getAttribute("morId");
	}

	public String getName() {
		return entity.getAttribute("name");
	}

	/**
	 * The type, or null for an element without one.
	 */
	public String getType() {
		return entity.hasAttribute("type") ? entity.getAttribute("type") : null;
	}

	public List<VMwareInfrastructureEntityInfo> getChildren() {
		return children;
	}

	public VM_Info getVmInfo() {
		return "VirtualMachine".equalsIgnoreCase(getType()) ? new VM_Info(entity) : null;
	}
}
