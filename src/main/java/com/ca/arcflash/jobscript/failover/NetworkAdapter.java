package com.ca.arcflash.jobscript.failover;

/**
 * A network adapter of the VM a node fails over to; each kind of target extends it.
 */
public abstract class NetworkAdapter {
}
