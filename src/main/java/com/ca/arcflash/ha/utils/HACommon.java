package com.ca.arcflash.ha.utils;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.replication.SessionInfo;
import com.ca.arcflash.webservice.service.HAService;

import java.io.File;

import javax.xml.bind.JAXB;

/**
 * Helpers of the virtual standby jobs: the activity log of a node, the snapshot limit of its cloud
 * target, and the disk layout of a session.
 */
public class HACommon {
	/**
	 * The file of a full-machine backup session that records its disk layout (ADRConfigure).
	 */
	public static final String ADR_CONFIGURE = "AdrConfigure.xml";

	/**
	 * Adds an entry (level 0 information, 1 warning, 2 error) of the job to the node's activity log.
	 */
	public static void addActivityLogByAFGuid(long level, long jobID, long resourceID, MessageIDEnum msgID,
			String[] args, String afGuid) {
		HAService.getInstance().getNativeFacade().addLogActivityWithJobID(level, jobID, resourceID, msgID, args, afGuid);
	}

	/**
	 * The most snapshots the node's cloud target keeps: the standby snapshots of its replication job
	 * script, 0 without one.
	 */
	public static int getMaxSnapshotCountForCloud(String afGuid) {
		ReplicationJobScript jobScript = HAService.getInstance().getReplicationJobScript(afGuid);
		return jobScript == null ? 0 : jobScript.getStandbySnapshots();
	}

	public static ADRConfigure getAdrConfigure(SessionInfo session) {
		return JAXB.unmarshal(new File(session.getSessionFolder(), ADR_CONFIGURE), ADRConfigure.class);
	}
}
