package com.ca.arcflash.webservice.util;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;

/**
 * The archive-to-tape settings of the virtual machines: one file &lt;instance UUID&gt;.xml each in
 * the folder Configuration/vSphereArchiveToTape of the install folder.
 */
public class VSphereArchiveToTapeUtils {

	public static void removeArchiveToTape(String vmInstanceUUID) {
		new File(CommonUtil.D2DInstallPath + "Configuration" + File.separator + "vSphereArchiveToTape", vmInstanceUUID + ".xml").delete();
	}
}
