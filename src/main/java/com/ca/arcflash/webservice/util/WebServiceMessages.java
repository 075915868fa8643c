package com.ca.arcflash.webservice.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The web service's texts, kept in the bundle WebServiceMessages.properties. A text given
 * arguments is formatted with MessageFormat ({0}, {1} ...); one given none is returned as it is.
 */
public class WebServiceMessages {
	private static final Logger logger = Logger.getLogger(WebServiceMessages.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("WebServiceMessages");

	public static String getResource(String key, Object... args) {
		String text;
		try {
			text = bundle.getString(key);
		} catch (MissingResourceException e) {
			logger.warn("No message for " + key);
			return key;
		}
		if (args == null || args.length == 0) {
			return text;
		}
		return MessageFormat.format(text, args);
	}
}
