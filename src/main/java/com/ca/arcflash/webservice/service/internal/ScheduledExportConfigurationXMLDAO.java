/*
 * Reads a scheduled export configuration from the XML file at the given path, using JAXB
 * unmarshalling into its class.
 */
package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;

import java.io.File;

import javax.xml.bind.JAXB;

/**
 * The DAO of the scheduled copy (export) cfgs.
 */
public class ScheduledExportConfigurationXMLDAO extends XMLDAO {

	public ScheduledExportConfiguration get(String filePath) {
		return JAXB.unmarshal(new File(filePath), ScheduledExportConfiguration.class);
	}
}
