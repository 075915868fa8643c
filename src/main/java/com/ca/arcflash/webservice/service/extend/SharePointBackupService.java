package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * Owns the SharePoint backup plans. Each plan is kept as the XML file
 * SharePointBackup_<plan global GUID>.xml in the SharePoint configuration folder, its passwords
 * encrypted.
 */
public class SharePointBackupService extends AbstractBackupService {
	private static final Logger logger = Logger.getLogger(SharePointBackupService.class);
	private static final String CONFIG_PREFIX = "SharePointBackup_";
	private static final String CONFIG_SUFFIX = ".xml";
	private static final SharePointBackupService instance = new SharePointBackupService();

	private SharePointBackupService() {
	}

	public static SharePointBackupService getInstance() {
		return instance;
	}

	/**
	 * Saves the plan of the configuration under planGlobalGuid, replacing what was kept before.
	 */
	public synchronized long saveSharePointConfiguration(SharePointConfiguration configuration, String planGlobalGuid)
			throws ServiceException {
		if (configuration == null || configuration.getBackupConfiguration() == null
				|| StringUtil.isEmptyOrNull(planGlobalGuid)) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		SharePointBackupConfig config = configuration.getBackupConfiguration();
		config.setPlanGlobalGuid(planGlobalGuid);
		saveSharePointBackupConfig(config);
		return 0;
	}

	/**
	 * The plan's configuration; with a node, narrowed to that node, and with only a node, the
	 * plan that holds the node.
	 */
	public SharePointConfiguration getSharePointConfiguration(String planGlobalGuid, String nodeUUID)
			throws ServiceException {
		SharePointBackupConfig config = StringUtil.isEmptyOrNull(planGlobalGuid)
				? getSharePointBackupConfigByNodeUUID(nodeUUID) : getSharePointBackupConfig(planGlobalGuid, nodeUUID);
		if (config == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		return configuration;
	}

	/**
	 * Removes the nodes from the plan, which takes planGuid when one is given; a plan left without
	 * nodes is deleted. Returns how many nodes were removed.
	 */
	public synchronized long removeSharePointNodeList(String planGlobalGuid, List<String> nodeUUIDList, String planGuid)
			throws ServiceException {
		SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid);
		if (config == null || nodeUUIDList == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		List<SharePointNode> nodes = config.getSharePointNodeList();
		int count = nodes.size();
		nodes.removeIf(node -> nodeUUIDList.contains(node.getNodeUUID()));
		if (nodes.isEmpty()) {
			logger.info("Remove plan " + planGlobalGuid);
			getConfigFile(planGlobalGuid).delete();
		} else {
			if (!StringUtil.isEmptyOrNull(planGuid)) {
				config.setPlanGuid(planGuid);
			}
			saveSharePointBackupConfig(config);
		}
		return count - nodes.size();
	}

	/**
	 * The whole plan, or null when there is none.
	 */
	public SharePointBackupConfig getSharePointBackupConfig(String planGlobalGuid) {
		File file = getConfigFile(planGlobalGuid);
		if (!file.isFile()) {
			return null;
		}
		SharePointBackupConfig config = JAXB.unmarshal(file, SharePointBackupConfig.class);
		ExtendServiceUtil.decrypt(config);
		return config;
	}

	/**
	 * The plan narrowed to the node, as getSingleNodeConfig makes it; the whole plan for a null
	 * node; null when the plan does not hold the node.
	 */
	public SharePointBackupConfig getSharePointBackupConfig(String planGlobalGuid, String nodeUUID) {
		SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid);
		if (config == null || nodeUUID == null) {
			return config;
		}
		for (SharePointNode node : config.getSharePointNodeList()) {
			if (nodeUUID.equals(node.getNodeUUID())) {
				return getSingleNodeConfig(config, node);
			}
		}
		return null;
	}

	/**
	 * The plan holding the node, narrowed to it.
	 */
	public SharePointBackupConfig getSharePointBackupConfigByNodeUUID(String nodeUUID) {
		for (String planGlobalGuid : getAllPlanGlobalGuids(ServiceContext.getInstance().getSharePointConfigFolderPath())) {
			SharePointBackupConfig config = getSharePointBackupConfig(planGlobalGuid, nodeUUID);
			if (config != null) {
				return config;
			}
		}
		return null;
	}

	/**
	 * A copy of the plan whose node list holds only the node.
	 */
	public SharePointBackupConfig getSingleNodeConfig(SharePointBackupConfig config, SharePointNode node) {
		SharePointBackupConfig single = copy(config);
		List<SharePointNode> nodes = new ArrayList<SharePointNode>();
		nodes.add(node);
		single.setSharePointNodeList(nodes);
		return single;
	}

	/**
	 * The plan as the backup services share it: planGUID is the plan global GUID its schedules are
	 * grouped by, and a single-node plan has its node's destination.
	 */
	public BackupConfiguration convert2BackupConfiguration(SharePointBackupConfig config) {
		BackupConfiguration backupConfig = new BackupConfiguration();
		backupConfig.setPlanGUID(config.getPlanGlobalGuid());
		List<SharePointNode> nodes = config.getSharePointNodeList();
		backupConfig.setDestination(nodes != null && nodes.size() == 1 ? nodes.get(0).getDestination()
				: config.getDestination());
		backupConfig.setUserName(config.getUserName());
		backupConfig.setPassword(config.getPassword());
		backupConfig.setD2dOrRPSDestType(config.isD2dOrRPSDestType());
		backupConfig.setBackupRpsDestSetting(config.getBackupRpsDestSetting());
		backupConfig.setDisablePlan(config.isDisablePlan());
		return backupConfig;
	}

	public List<String> getAllPlanGlobalGuids(String configFolder) {
		List<String> guids = new ArrayList<String>();
		String[] names = new File(configFolder).list();
		if (names != null) {
			for (String name : names) {
				if (name.startsWith(CONFIG_PREFIX) && name.endsWith(CONFIG_SUFFIX)) {
					guids.add(name.substring(CONFIG_PREFIX.length(), name.length() - CONFIG_SUFFIX.length()));
				}
			}
		}
		return guids;
	}

	private void saveSharePointBackupConfig(SharePointBackupConfig config) throws ServiceException {
		SharePointBackupConfig stored = copy(config);
		ExtendServiceUtil.encrypt(stored);
		File file = getConfigFile(config.getPlanGlobalGuid());
		try {
			file.getParentFile().mkdirs();
			JAXB.marshal(stored, file);
		} catch (DataBindingException e) {
			logger.error("Fail to save plan " + file, e);
			throw generateInternalErrorAxisFault();
		}
	}

	private File getConfigFile(String planGlobalGuid) {
		return new File(ServiceContext.getInstance().getSharePointConfigFolderPath() + CONFIG_PREFIX + planGlobalGuid
				+ CONFIG_SUFFIX);
	}

	private static SharePointBackupConfig copy(SharePointBackupConfig config) {
		StringWriter xml = new StringWriter();
		JAXB.marshal(config, xml);
		return JAXB.unmarshal(new StringReader(xml.toString()), SharePointBackupConfig.class);
	}
}
