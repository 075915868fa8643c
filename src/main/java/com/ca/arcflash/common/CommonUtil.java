package com.ca.arcflash.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The settings of the web service come from webservice.properties on the class path; a system
 * property of the same name (-Dname=value) overrides each of them.
 */
public class CommonUtil {
	private static final Logger logger = Logger.getLogger(CommonUtil.class);
	private static final Properties settings = new Properties();

	static {
		try (InputStream in = CommonUtil.class.getResourceAsStream("/webservice.properties")) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			logger.error("Fail to read webservice.properties", e);
		}
	}

	/**
	 * The install folder, absolute and ending with a separator; the BIN folder with the download
	 * mount points and the Configuration folder lie under it.
	 */
	public static String D2DInstallPath = new File(getSetting("install.path")).getAbsolutePath() + File.separator;

	public static String getSetting(String name) {
		return System.getProperty(name, settings.getProperty(name));
	}
}
