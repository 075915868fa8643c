package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.webservice.jni.model.JRWLong;

/**
 * Stand-in for the static native calls of the backup engine; registry reads go to the registry
 * stand-in (WindowsRegistry).
 */
public class WSJNI {

	/**
	 * Reads the integer value valueName of the key root\keyPath into out; returns 0 when it was
	 * read, 1 when it is absent or not a number.
	 */
	public static int GetRegIntValue(String keyPath, String valueName, String root, JRWLong out) {
		WindowsRegistry registry = new WindowsRegistry();
		int handle = registry.openKey(root + "\\" + keyPath);
		try {
			String value = registry.getValue(handle, valueName);
			if (value == null) {
				return 1;
			}
			out.setValue(Long.parseLong(value.trim()));
			return 0;
		} catch (NumberFormatException e) {
			return 1;
		} finally {
			registry.closeKey(handle);
		}
	}
}
