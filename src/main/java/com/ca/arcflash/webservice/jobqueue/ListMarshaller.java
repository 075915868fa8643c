package com.ca.arcflash.webservice.jobqueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Keeps a list of objects of one class in an XML file (JAXB: the public properties of each), so that
 * a job queue's waiting jobs outlive a restart.
 */
public class ListMarshaller<J> {
	private static final Logger logger = Logger.getLogger(ListMarshaller.class);
	private final Class<J> type;

	public ListMarshaller(Class<J> type) {
		this.type = type;
	}

	public void saveListToFile(List<J> list, String fileName) {
		Items items = new Items();
		for (J object : list) {
			items.items.add(new JAXBElement<J>(new QName(type.getSimpleName()), type, object));
		}
		try {
			new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
			JAXBContext.newInstance(Items.class, type).createMarshaller().marshal(items, new File(fileName));
		} catch (JAXBException e) {
			logger.error("Fail to save the list to " + fileName, e);
		}
	}

	/**
	 * Adds the objects kept in the file to the result, and removes the file: a list is read once.
	 */
	public void readListFromFile(String fileName, List<J> result) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return;
		}
		try {
			Unmarshaller unmarshaller = JAXBContext.newInstance(Items.class, type).createUnmarshaller();
			for (Object item : ((Items) unmarshaller.unmarshal(file)).items) {
				result.add(unmarshaller.unmarshal((Element) item, type).getValue());
			}
		} catch (JAXBException e) {
			logger.error("Fail to read the list from " + fileName, e);
		}
		file.delete();
	}

	@XmlRootElement(name = "list")
	static class Items {
		@XmlAnyElement
		public List<Object> items = new ArrayList<Object>();
	}
}
