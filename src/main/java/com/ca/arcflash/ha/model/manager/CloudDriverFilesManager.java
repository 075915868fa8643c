/*
 * Keeps the list of cloud driver files with an MD5 for each, loaded from a JAXB XML file or built
 * from three default files in a folder. init hashes each listed file found in the XML file's own
 * folder, updateFileInfo merges one entry by case-insensitive name, and save writes the current
 * list back as XML. Errors are printed and returned as false.
 */
package com.ca.arcflash.ha.model.manager;

import com.ca.arcflash.ha.model.CloudDriverFileInfo;
import com.ca.arcflash.ha.model.CloudDriverFiles;
import com.ca.arcflash.ha.utils.VCMCloudManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;

public class CloudDriverFilesManager {
	private CloudDriverFiles driverFiles = new CloudDriverFiles();
	public CloudDriverFiles getDriverFiles() {
		return driverFiles;
	}

	public boolean init(String xmlFile) {
		boolean result = true;
		try {
			File file = new File(xmlFile);
			String parentPath = file.getParent();
			// A missing XML file still returns true and leaves the current list unchanged.
			if (file.exists()) {
				setDriverFiles(JAXB.unmarshal(file, CloudDriverFiles.class));
				for (CloudDriverFileInfo fileInfo : driverFiles.getDriverFiles()) {
					// Driver files are expected beside the XML file.
					String fileName = parentPath + File.separator + fileInfo.getFileName();
					String md5 = VCMCloudManager.calcFileMD5(fileName);
					fileInfo.setMd5(md5);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public boolean initWithDefaultFile(String cloudDriverFolder) {
		// This local object shadows the field until setDriverFiles replaces the field with it.
		CloudDriverFiles driverFiles = new CloudDriverFiles();
		List<CloudDriverFileInfo> files = new ArrayList<CloudDriverFileInfo>();
		files.add(getCloudDriverFileInfo(cloudDriverFolder, VCMCloudManager.ec2_local_config));
		files.add(getCloudDriverFileInfo(cloudDriverFolder, VCMCloudManager.ec2_local_pv_08));
		files.add(getCloudDriverFileInfo(cloudDriverFolder, VCMCloudManager.ec2_local_pv_12));
		driverFiles.setDriverFiles(files);
		setDriverFiles(driverFiles);
		return true;
	}

	private CloudDriverFileInfo getCloudDriverFileInfo(String cloudDriverFolder, String fileName) {
		CloudDriverFileInfo file = new CloudDriverFileInfo();
		file.setFileName(fileName);
		// The folder and name are joined without a separator, so cloudDriverFolder must end with
		// one.
		String md5 = VCMCloudManager.calcFileMD5(cloudDriverFolder + fileName);
		file.setMd5(md5);
		return file;
	}

	public void updateFileInfo(CloudDriverFileInfo file) {
		boolean updated = false;
		for (CloudDriverFileInfo fileInfo : driverFiles.getDriverFiles()) {
			// Only the first case-insensitive match is updated; with no match the entry is
			// appended instead.
			if (file.getFileName().compareToIgnoreCase(fileInfo.getFileName()) == 0) {
				fileInfo.update(file);
				updated = true;
				break;
			}
		}
		if (!updated) {
			driverFiles.getDriverFiles().add(file);
		}
	}

	public boolean save(String xmlFile) {
		boolean result = true;
		try {
			JAXB.marshal(driverFiles, new File(xmlFile));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void setDriverFiles(CloudDriverFiles driverFiles) {
		this.driverFiles = driverFiles;
	}
}
