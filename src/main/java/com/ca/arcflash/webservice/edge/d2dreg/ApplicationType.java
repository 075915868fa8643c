package com.ca.arcflash.webservice.edge.d2dreg;

/**
 * The applications of the central console a node registers with.
 */
public enum ApplicationType {
	vShpereManager
}
