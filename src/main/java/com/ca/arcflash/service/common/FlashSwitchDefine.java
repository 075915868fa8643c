package com.ca.arcflash.service.common;

import com.ca.arcflash.common.CommonRegistryKey;

/**
 * Registry keys of the product's switches.
 */
public class FlashSwitchDefine {
	/**
	 * The switches of the virtual standby jobs.
	 */
	public static final String VSB_REG_ROOT = CommonRegistryKey.getD2DRegistryRoot() + "\\VirtualStandby";
}
