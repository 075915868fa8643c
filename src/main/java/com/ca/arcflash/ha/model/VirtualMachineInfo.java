package com.ca.arcflash.ha.model;

/**
 * The standby virtual machine of a node.
 */
public class VirtualMachineInfo {
}
