/*
 * Writes an object to a file as XML under a root element named after its class's simple name, and
 * reads such a file back as a given type. Each call builds a fresh JAXBContext for the class
 * involved.
 */
package com.ca.arcflash.service.common;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

/**
 * Keeps objects on disk as XML files.
 */
public class CommonUtils {

	public static void serializedToDisk(Object object, String fileName)
			throws ClassNotFoundException, FileNotFoundException, JAXBException {
		File file = new File(fileName);
		// Creates any missing parent folders first; if they can't be made, the write stops with
		// FileNotFoundException before JAXB runs.
		if (file.getParentFile() != null && !file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
			throw new FileNotFoundException(fileName);
		}
		JAXBContext.newInstance(object.getClass()).createMarshaller().marshal(createElement(object.getClass(), object), file);
	}

	public static Object deSerializedFromDisk(String fileName, Class<?> type) throws FileNotFoundException, JAXBException {
		File file = new File(fileName);
		if (!file.isFile()) {
			throw new FileNotFoundException(fileName);
		}
		// Unmarshals by declared type, so the root element's name is not checked against the
		// class; a missing path or a folder fails earlier with FileNotFoundException.
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StreamSource(file), type).getValue();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static JAXBElement<?> createElement(Class type, Object object) {
		// Wrapping the object lets a class without @XmlRootElement be written; for example, a
		// ReplicationJobScript is written under the root ReplicationJobScript.
		return new JAXBElement(new QName(type.getSimpleName()), type, object);
	}
}
