package com.ca.arcflash.ha.model;

/**
 * The backup of a node that a virtual standby monitor server converts.
 */
public class VCMD2DBackupInfo {
}
