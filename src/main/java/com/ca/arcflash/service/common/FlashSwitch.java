/*
 * Reads product switches from the Windows registry, opening and closing the key on each lookup;
 * the int form reads the string value and parses it.
 */
package com.ca.arcflash.service.common;

import com.ca.arcflash.common.WindowsRegistry;

import org.apache.log4j.Logger;

/**
 * The product's switches: registry values under a key, with a default when they are absent.
 */
public class FlashSwitch {
	private static final Logger logger = Logger.getLogger(FlashSwitch.class);

	public static int getSwitchIntFromReg(String name, int defaultValue, String keyPath) {
		String value = getSwitchStringFromReg(name, null, keyPath);
		try {
			// Spaces around the value are trimmed, so " 5 " yields 5; an absent value returns the
			// default.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			// A value that isn't an int, such as "abc" or a number beyond int range, is logged and
			// replaced by the default.
			logger.warn("The switch " + keyPath + "\\" + name + " is not a number: " + value);
			return defaultValue;
		}
	}

	public static String getSwitchStringFromReg(String name, String defaultValue, String keyPath) {
		WindowsRegistry registry = new WindowsRegistry();
		int handle = registry.openKey(keyPath);
		try {
			String value = registry.getValue(handle, name);
			return value == null ? defaultValue : value;
		} finally {
			// Releases the handle even when reading the value throws.
			registry.closeKey(handle);
		}
	}
}
