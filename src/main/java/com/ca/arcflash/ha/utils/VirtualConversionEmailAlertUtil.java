package com.ca.arcflash.ha.utils;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.util.EmailSender;

import java.util.Date;

/**
 * The alert mails of a node's virtual standby, to the alert address of its replication job script.
 */
public class VirtualConversionEmailAlertUtil {

	public static void sendAlertMail(AlertType type, String subject, String body, String afGuid, long jobID, Date time) {
		ReplicationJobScript jobScript = HAService.getInstance().getReplicationJobScript(afGuid);
		if (jobScript != null && !StringUtil.isEmptyOrNull(jobScript.getAlertEmail())) {
			EmailSender.sendEmail(jobScript.getAlertEmail(), type + ": " + subject,
					body + "\n\nNode " + jobScript.getNodeName() + ", job " + jobID + ", " + time);
		}
	}
}
