package com.ca.arcflash.ha.model;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The replica of a node on a standby target; each kind of target extends it.
 */
@XmlSeeAlso(AzureReplicaRoot.class)
public class ReplicaRoot {
}
