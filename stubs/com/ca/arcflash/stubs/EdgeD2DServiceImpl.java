package com.ca.arcflash.stubs;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.arcflash.webservice.data.vsphere.VMInfo;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.toedge.IEdgeD2DService;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jws.WebService;

/**
 * Stand-in for the central console's web service for nodes (IEdgeD2DService): each report of
 * backup jobs' statuses is a line appended to backupJobsStatus.txt in the folder of the setting
 * edge.folder, "time: n jobs" and then, per job, its UUID, type, method, phase and status.
 */
@WebService(endpointInterface = "com.ca.arcflash.webservice.toedge.IEdgeD2DService",
		targetNamespace = IEdgeD2DService.NAMESPACE, serviceName = "EdgeD2DService")
public class EdgeD2DServiceImpl implements IEdgeD2DService {

	@Override
	public synchronized void syncBackupJobsStatusAll(List<String> uuids, List<JobMonitor> jobs) {
		StringBuilder line = new StringBuilder(new Date() + ": " + (jobs == null ? 0 : jobs.size()) + " jobs");
		for (int i = 0; jobs != null && i < jobs.size(); i++) {
			JobMonitor job = jobs.get(i);
			line.append(String.format(" [%s type=%d method=%d phase=%d status=%d]", uuids.get(i), job.getJobType(),
					job.getJobMethod(), job.getJobPhase(), job.getJobStatus()));
		}
		Path file = Paths.get(CommonUtil.getSetting("edge.folder"), "backupJobsStatus.txt");
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException("Fail to record in " + file, e);
		}
	}

	// Auto protection. The console has the plans whose files plans/<plan GUID> are in edge.folder; each
	// change it is told of is a line of autoProtection.txt there: the plan, the change, the group and
	// the VMs' instance UUIDs. It takes no change of a plan it does not have, and answers the changes of
	// a plan whose file holds "fault" with a fault.

	@Override
	public int checkPolicyStatusForAutoProctection(String proxyNodeUUID, String groupInstanceUUID, String planGUID,
			String planGlobalGUID, String vmInstanceUUID, long viewType) {
		return Files.exists(Paths.get(CommonUtil.getSetting("edge.folder"), "plans", String.valueOf(planGUID))) ? 0 : 2;
	}

	@Override
	public synchronized List<HypervisorEntityChangeResponseInfo> addOrDeleteVMForAutoProtection(String planGUID,
			List<HypervisorEntityChangeInfo> changes) throws EdgeServiceFault {
		try {
			if (Files.readString(Paths.get(CommonUtil.getSetting("edge.folder"), "plans", String.valueOf(planGUID))).trim().equals("fault")) {
				throw new EdgeServiceFault("The console fails to take the changes of the plan " + planGUID);
			}
		} catch (IOException e) {
			// a plan the console does not have: its changes are refused below
		}
		List<HypervisorEntityChangeResponseInfo> refused = new ArrayList<HypervisorEntityChangeResponseInfo>();
		StringBuilder lines = new StringBuilder();
		for (HypervisorEntityChangeInfo change : changes) {
			List<String> vms = new ArrayList<String>();
			for (VMInfo vm : change.getVmInfos() != null ? change.getVmInfos() : new ArrayList<VMInfo>()) {
				vms.add(vm.getVmInstanceUUID());
			}
			if (checkPolicyStatusForAutoProctection(null, null, planGUID, null, null, 0) == 0) {
				lines.append(String.join("\t", planGUID, String.valueOf(change.getChangeStatus()), change.getVmGroupUuid(),
						String.join(",", vms))).append('\n');
				continue;
			}
			HypervisorEntityChangeResponseInfo response = new HypervisorEntityChangeResponseInfo();
			response.setVmGroupUuid(change.getVmGroupUuid());
			response.setVmInstanceUUID(String.join(",", vms));
			response.setHypervisorType(change.getHypervisorType());
			refused.add(response);
		}
		Path file = Paths.get(CommonUtil.getSetting("edge.folder"), "autoProtection.txt");
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException("Fail to record in " + file, e);
		}
		return refused;
	}

	/**
	 * Keeps the node's recovery points in &lt;edge.folder&gt;/&lt;node UUID&gt;.recoveryPoints.txt, a
	 * line per point: session number, type, status and time.
	 */
	@Override
	public synchronized void syncRecoveryPoints(String nodeUUID, List<RecoveryPoint> points) {
		StringBuilder lines = new StringBuilder();
		for (RecoveryPoint point : points == null ? new ArrayList<RecoveryPoint>() : points) {
			lines.append(String.format("S%010d type=%d status=%d time=%s%n", point.getSessionID(), point.getBackupType(),
					point.getBackupStatus(), point.getTime()));
		}
		Path file = Paths.get(CommonUtil.getSetting("edge.folder"), nodeUUID + ".recoveryPoints.txt");
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, lines.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Fail to record in " + file, e);
		}
	}
}
