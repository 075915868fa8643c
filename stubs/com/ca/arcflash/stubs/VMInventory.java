package com.ca.arcflash.stubs;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the inventories of the vCenter/ESX and Hyper-V servers: the XML file of the setting
 * vm.inventory (its format is in README.md), read at each call; white space between elements is
 * dropped.
 */
public class VMInventory {

	/**
	 * The view of the server; a ServiceException when the inventory has none.
	 */
	public static Element view(String server, int type) throws ServiceException {
		Element view = (Element) find("/inventory/view[@server='" + server + "' and @type='" + type + "']");
		if (view == null) {
			throw new ServiceException("No view " + type + " of " + server, FlashServiceErrorCode.Common_ErrorOccursInService);
		}
		return view;
	}

	/**
	 * The VM of that instance UUID (VMware uuid or Hyper-V VMUUID) in a view of the server (any
	 * server when null), or null.
	 */
	public static Element findVM(String server, String uuid) {
		try {
			return (Element) find("/inventory/view" + (server == null ? "" : "[@server='" + server + "']")
					+ "//*[@uuid='" + uuid + "' or @VMUUID='" + uuid + "']");
		} catch (ServiceException e) {
			return null;
		}
	}

	private static Node find(String path) throws ServiceException {
		try {
			Node inventory = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(CommonUtil.getSetting("vm.inventory")));
			NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space()='']",
					inventory, XPathConstants.NODESET);
			for (int i = 0; i < blanks.getLength(); i++) {
				blanks.item(i).getParentNode().removeChild(blanks.item(i));
			}
			return (Node) XPathFactory.newInstance().newXPath().evaluate(path, inventory, XPathConstants.NODE);
		} catch (Exception e) {
			throw new ServiceException("Cannot read the inventory: " + e, FlashServiceErrorCode.Common_ErrorOccursInService);
		}
	}
}
