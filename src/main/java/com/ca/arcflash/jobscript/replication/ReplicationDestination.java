package com.ca.arcflash.jobscript.replication;

/**
 * A target a replication job converts the node's backup sessions to; each kind of target extends it.
 */
public abstract class ReplicationDestination {
}
