package com.ca.arcflash.common;

/**
 * Root keys of the product's two registry hives.
 */
public class CommonRegistryKey {
	private static final String D2D_REGISTRY_ROOT = "SOFTWARE\\D2D";
	private static final String UDP_REGISTRY_ROOT = "SOFTWARE\\UDP";

	public static String getD2DRegistryRoot() {
		return D2D_REGISTRY_ROOT;
	}

	public static String getUDPRegistryRoot() {
		return UDP_REGISTRY_ROOT;
	}
}
