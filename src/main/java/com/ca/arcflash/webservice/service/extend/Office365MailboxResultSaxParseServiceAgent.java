/*
 * A SAX handler that gathers the status, the message and one Mailbox per Mailbox element as a
 * parser feeds it events; the getters hold the results once parsing ends.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.Mailbox;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the result the Office365 tool prints:
 * <Result><Status>..</Status><Message>..</Message><Mailboxes><Mailbox EmailAddress=".."
 * AccountDisplayName=".."/>..</Mailboxes></Result>. The status is "Success", "Failure" (the
 * message tells why) or "UnhandledError".
 */
public class Office365MailboxResultSaxParseServiceAgent extends DefaultHandler {
	private final List<Mailbox> mailboxes = new ArrayList<Mailbox>();
	private final StringBuilder text = new StringBuilder();
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<Mailbox> getMailboxes() {
		return mailboxes;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Emptying the buffer at each opening tag keeps earlier text out of the Status or Message
		// value read at its closing tag.
		text.setLength(0);
		if ("Mailbox".equals(qName)) {
			Mailbox mailbox = new Mailbox();
			// getValue gives null for a missing attribute, so a mailbox's fields may be null.
			mailbox.setEmailAddress(attributes.getValue("EmailAddress"));
			mailbox.setAccountDisplayName(attributes.getValue("AccountDisplayName"));
			mailboxes.add(mailbox);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// A parser may split one text run over several calls, so the pieces are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("Status".equals(qName)) {
			status = text.toString().trim();
		} else if ("Message".equals(qName)) {
			message = text.toString().trim();
		}
	}
}
