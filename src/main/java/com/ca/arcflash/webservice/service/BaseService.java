package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.NativeFacadeImpl;
import com.ca.arcflash.webservice.service.extend.Office365MailboxResultSaxParseServiceAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

/**
 * Base of the services: the shared facade of the native backup engine, and the faults built from
 * error codes.
 */
public class BaseService {
	private static final Logger logger = Logger.getLogger(BaseService.class);
	private static final NativeFacade nativeFacade = new NativeFacadeImpl();

	public NativeFacade getNativeFacade() {
		return nativeFacade;
	}

	protected ServiceException generateAxisFault(String errorCode) {
		return new ServiceException(errorCode);
	}

	protected ServiceException generateInternalErrorAxisFault() {
		return generateAxisFault(FlashServiceErrorCode.Common_ErrorOccursInService);
	}

	/**
	 * Base64 of the UTF-8 bytes of the text; null gives an empty text.
	 */
	protected String base64Encode(String text) {
		return text == null ? "" : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The switches that give the tool the account it logs on with, the registry values LogonUser
	 * and LogonPassword; nothing when they are absent.
	 */
	protected String generateLogonCredentials4Tool() {
		WindowsRegistry registry = new WindowsRegistry();
		int handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot());
		try {
			String user = registry.getValue(handle, "LogonUser");
			if (user == null) {
				return "";
			}
			return " -LogonUserName:" + base64Encode(user) + " -LogonPassword:"
					+ base64Encode(registry.getValue(handle, "LogonPassword"));
		} finally {
			registry.closeKey(handle);
		}
	}

	/**
	 * Runs the command line, split into arguments as a Windows program splits its own, and parses
	 * the XML the tool prints.
	 */
	protected Office365MailboxResultSaxParseServiceAgent executeCommand(String commandLine) throws Exception {
		Process process = new ProcessBuilder(splitCommandLine(commandLine)).redirectErrorStream(true).start();
		byte[] output;
		try (InputStream in = process.getInputStream()) {
			output = in.readAllBytes();
		}
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new Exception("The command ended with " + exitCode + ": " + new String(output, StandardCharsets.UTF_8));
		}
		Office365MailboxResultSaxParseServiceAgent handler = new Office365MailboxResultSaxParseServiceAgent();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(output), handler);
		logger.debug("The command gave status " + handler.getStatus());
		return handler;
	}

	/**
	 * Outside quotes, white space ends an argument. Backslashes count only before a quote: 2n of
	 * them give n and the quote opens or closes a quoted part, 2n+1 give n and a plain quote.
	 */
	private static List<String> splitCommandLine(String commandLine) {
		List<String> args = new ArrayList<String>();
		StringBuilder arg = null;
		boolean quoted = false;
		int backslashes = 0;
		for (char c : commandLine.toCharArray()) {
			if (c == '\\') {
				backslashes++;
				continue;
			}
			if (arg == null) {
				if (Character.isWhitespace(c) && backslashes == 0) {
					continue;
				}
				arg = new StringBuilder();
			}
			if (c == '"') {
				arg.append("\\".repeat(backslashes / 2));
				if (backslashes % 2 == 1) {
					arg.append(c);
				} else {
					quoted = !quoted;
				}
			} else {
				arg.append("\\".repeat(backslashes));
				if (Character.isWhitespace(c) && !quoted) {
					args.add(arg.toString());
					arg = null;
				} else {
					arg.append(c);
				}
			}
			backslashes = 0;
		}
		if (arg != null || backslashes > 0) {
			args.add((arg == null ? "" : arg.toString()) + "\\".repeat(backslashes));
		}
		return args;
	}
}
