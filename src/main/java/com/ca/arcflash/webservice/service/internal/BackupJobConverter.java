package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JJobScriptNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the engine's job scripts of backups.
 */
public class BackupJobConverter {
	private static final int SHAREPOINT_BACKUP_JOB = 95;

	/**
	 * The script backing up the node of a single-node SharePoint plan to the node's destination,
	 * or to the node's folder in the data store of the recovery point server's policy when there
	 * is one.
	 */
	public JJobScript convert(SharePointBackupConfig config, int backupType, int periodRetentionFlag, RpsPolicy4D2D rpsPolicy) {
		SharePointNode node = config.getSharePointNodeList().get(0);
		JJobScript jobScript = new JJobScript();
		jobScript.setUsJobType(SHAREPOINT_BACKUP_JOB);
		jobScript.setUsJobMethod(backupType);
		jobScript.setPwszPlanGUID(config.getPlanGlobalGuid());
		jobScript.setLauncherInstanceUUID(node.getNodeUUID());
		if (rpsPolicy != null) {
			jobScript.setPwszDestination(getDataStoreFolder(rpsPolicy, node));
			jobScript.setPwszUserName(rpsPolicy.getStoreUserName());
			jobScript.setPwszPassword(rpsPolicy.getStorePassword());
		} else {
			jobScript.setPwszDestination(node.getDestination());
			jobScript.setPwszUserName(config.getUserName());
			jobScript.setPwszPassword(config.getPassword());
		}
		JJobScriptNode scriptNode = new JJobScriptNode();
		scriptNode.setPwszNodeName(node.getNodeName());
		scriptNode.setPwszNodeUUID(node.getNodeUUID());
		List<JJobScriptNode> nodes = new ArrayList<JJobScriptNode>();
		nodes.add(scriptNode);
		jobScript.setPAFNodeList(nodes);
		return jobScript;
	}

	/**
	 * The node's own folder in the data store of the policy: the store's shared folder joined with
	 * the node's UUID. The node's backups to the store go there, and it is the node's destination.
	 */
	public static String getDataStoreFolder(RpsPolicy4D2D rpsPolicy, SharePointNode node) {
		return new File(rpsPolicy.getDataStoreSharedPath(), node.getNodeUUID()).getPath();
	}
}
