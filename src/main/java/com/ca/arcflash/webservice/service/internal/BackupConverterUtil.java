package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Texts of backups for logs and messages.
 */
public class BackupConverterUtil {

	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * The name of a backup type given as its number ("0" full, "1" incremental, "2" resync), from
	 * the messages "backupType<number>".
	 */
	public static String backupIndicatorToName(String indicator) {
		return WebServiceMessages.getResource("backupType" + indicator);
	}
}
