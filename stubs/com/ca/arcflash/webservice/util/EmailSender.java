package com.ca.arcflash.webservice.util;

import com.ca.arcflash.common.CommonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Stand-in for the mail server: each mail is written as a file to the folder of the setting
 * mail.folder.
 */
public class EmailSender {
	private static final Logger logger = Logger.getLogger(EmailSender.class);

	public static void sendEmail(String recipients, String subject, String content) {
		Path folder = Paths.get(CommonUtil.getSetting("mail.folder"));
		Path mail = folder.resolve(System.currentTimeMillis() + "-" + UUID.randomUUID() + ".eml");
		String text = "To: " + recipients + "\nDate: " + new Date() + "\nSubject: " + subject + "\n\n" + content + "\n";
		try {
			Files.createDirectories(folder);
			Files.write(mail, text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.error("Fail to send the mail " + subject, e);
		}
	}
}
