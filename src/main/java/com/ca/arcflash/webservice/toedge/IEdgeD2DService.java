package com.ca.arcflash.webservice.toedge;

import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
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

	// Auto protection of groups of VMs.

	/**
	 * Whether the plan of a group (or, with vmInstanceUUID, of one VM) holds on the console: 0 it
	 * does, 1 it is being deployed, 2 the console does not have it.
	 */
	int checkPolicyStatusForAutoProctection(String proxyNodeUUID, String groupInstanceUUID, String planGUID,
			String planGlobalGUID, String vmInstanceUUID, long viewType) throws EdgeServiceFault;

	/**
	 * Tells the console of the changes of the plan's groups; returns the changes it could not take
	 * (none when it took them all).
	 */
	List<HypervisorEntityChangeResponseInfo> addOrDeleteVMForAutoProtection(String planGUID,
			List<HypervisorEntityChangeInfo> changes) throws EdgeServiceFault;

	/**
	 * All the recovery points of the node, in place of those the console had.
	 */
	void syncRecoveryPoints(String nodeUUID, List<RecoveryPoint> points) throws EdgeServiceFault;
}
