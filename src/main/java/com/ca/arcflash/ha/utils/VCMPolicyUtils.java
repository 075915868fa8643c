package com.ca.arcflash.ha.utils;

/**
 * The checks of the virtual standby policies; VCMPolicyCloudUtils holds those of the cloud targets.
 */
public class VCMPolicyUtils {
}
