package com.ca.arcflash.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Stand-in for the Windows registry. Values are read from the properties file named by the setting
 * registry.file, one line per value: the key path and the value name joined by backslashes, e.g.
 * SOFTWARE\\UDP\\Engine\\DownloadCatalog=0. A value that is not there reads as absent.
 */
public class WindowsRegistry {
	private static final Logger logger = Logger.getLogger(WindowsRegistry.class);
	private static final Map<Integer, String> openKeys = new HashMap<Integer, String>();
	private static int lastHandle;

	/**
	 * Returns a handle of the key, never 0.
	 */
	public int openKey(String keyPath) {
		synchronized (openKeys) {
			openKeys.put(++lastHandle, keyPath);
			return lastHandle;
		}
	}

	/**
	 * The value, or null when it is absent.
	 */
	public String getValue(int handle, String valueName) {
		String keyPath;
		synchronized (openKeys) {
			keyPath = openKeys.get(handle);
		}
		return keyPath == null ? null : readValues().getProperty(keyPath + "\\" + valueName);
	}

	public void closeKey(int handle) {
		synchronized (openKeys) {
			openKeys.remove(handle);
		}
	}

	private static Properties readValues() {
		Properties values = new Properties();
		String file = CommonUtil.getSetting("registry.file");
		if (file != null) {
			Path path = Paths.get(file);
			if (Files.exists(path)) {
				try (InputStream in = Files.newInputStream(path)) {
					values.load(in);
				} catch (IOException e) {
					logger.error("Fail to read the registry file " + path, e);
				}
			}
		}
		return values;
	}
}
