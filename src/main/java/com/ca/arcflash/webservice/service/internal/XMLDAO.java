package com.ca.arcflash.webservice.service.internal;

import java.io.File;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Base of the DAOs of XML files.
 */
public class XMLDAO {

	/**
	 * Writes the document to the file as it is, without indentation.
	 */
	public static void doc2XmlFile(Document doc, String fileName) throws Exception {
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(fileName)));
	}
}
