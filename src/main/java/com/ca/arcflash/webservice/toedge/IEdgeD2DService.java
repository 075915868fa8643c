package com.ca.arcflash.webservice.toedge;

import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import java.util.List;

import javax.jws.WebService;

/**
 * The web service the central console offers its nodes.
 */
@WebService(targetNamespace = IEdgeD2DService.NAMESPACE)
public interface IEdgeD2DService {
	String NAMESPACE = "http://toedge.webservice.arcflash.ca.com/";

	/**
	 * The statuses of the node's backup jobs, each under the UUID at the same index.
	 */
	void syncBackupJobsStatusAll(List<String> uuids, List<JobMonitor> jobs) throws EdgeServiceFault;

	/**
	 * All the recovery points of the node, in place of those the console had.
	 */
	void syncRecoveryPoints(String nodeUUID, List<RecoveryPoint> points) throws EdgeServiceFault;
}
