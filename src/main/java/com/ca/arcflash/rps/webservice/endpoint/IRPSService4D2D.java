package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.rps.webservice.data.RPSJobInfo;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;

import javax.jws.WebService;

/**
 * The web service a recovery point server offers its backup nodes.
 */
@WebService(targetNamespace = IRPSService4D2D.NAMESPACE)
public interface IRPSService4D2D {
	String NAMESPACE = "http://endpoint.webservice.rps.arcflash.ca.com/";

	DataStoreHealthStatus getDataStoreHealthStatus(String dataStoreUUID);

	DataStoreStatusListElem[] getDataStoreStatus(String dataStoreUUID);

	/**
	 * The policy of the server's data store that backs up a node.
	 */
	RpsPolicy4D2D getRPSPolicy(String policyUUID);

	RPSJobInfo[] getRPSWaitingJobs(String dataStoreUUID);

	RPSJobInfo[] getRPSRunningJobs(String dataStoreUUID);

	/**
	 * Queues the backup job; the server launches it back on the node.
	 */
	void submitBackupJob(BackupJobArg jobArg);
}
