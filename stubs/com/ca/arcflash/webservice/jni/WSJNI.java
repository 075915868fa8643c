package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.webservice.jni.model.JRWLong;
import com.ca.arcflash.stubs.VMInventory;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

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

	// Hyper-V: the views of a server or cluster are the inventory's (VMInventory), its one element as
	// XML without white space. isHost and onlyHost say a single server rather than a cluster, which
	// the inventory names alike.

	/**
	 * The VMs of the server or cluster (view 11).
	 */
	public static String GetVmListXml(String server, String user, String password, boolean isHost, boolean onlyHost)
			throws ServiceException {
		return toXml(VMInventory.view(server, 11));
	}

	/**
	 * The storage of the server or cluster and the VMs on it (view 12).
	 */
	public static String GetStorageListXml(String server, String user, String password, boolean isHost, boolean onlyHost)
			throws ServiceException {
		return toXml(VMInventory.view(server, 12));
	}

	private static String toXml(Element view) throws ServiceException {
		try {
			StringWriter xml = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(view.getFirstChild()), new StreamResult(xml));
			return xml.toString();
		} catch (TransformerException e) {
			throw new ServiceException(e.toString(), FlashServiceErrorCode.Common_ErrorOccursInService);
		}
	}
}
