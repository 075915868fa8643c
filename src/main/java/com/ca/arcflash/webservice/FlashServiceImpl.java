/*
 * Serves SOAP operations on backups, restores, SharePoint plans, replication, failover, remote
 * deployment, node statuses and activity logs, each by calling a service class's getInstance()
 * object. A call packs this, its arguments (primitives boxed through Conversions) and a JoinPoint
 * built from its static part into a state array; the closure class unpacks the same slots, runs
 * the static _aroundBody method and boxes any primitive result, which the public method casts or
 * unboxes on return. The static parts, set once in the static initializer, are the only shared
 * state. Failures reach clients through convertException only in bodies that catch them.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.aspects.D2DWebServiceEncryptionAtAspectJ;
import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.NextScheduleEvent;
import com.ca.arcflash.webservice.data.activitylog.ActivityLogResult;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.DestinationCapacity;
import com.ca.arcflash.webservice.data.backup.ProtectionInformation;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointItem;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.data.job.rps.CopyJobArg;
import com.ca.arcflash.webservice.data.merge.MergeStatus;
import com.ca.arcflash.webservice.data.node.ArcNodeInfo;
import com.ca.arcflash.webservice.data.node.ArcNodeStatus;
import com.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.data.restore.DownloadTaskParam;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.data.restore.RecoveryPointSummary;
import com.ca.arcflash.webservice.data.syncdata.SyncRequest;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.edge.datasync.EdgeDataSynchronization;
import com.ca.arcflash.webservice.jni.model.JJobScriptRestoreOptionSP;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.DownloadManager;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.RemoteDeployService;
import com.ca.arcflash.webservice.service.RestoreService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VSphereMergeService;
import com.ca.arcflash.webservice.service.VSphereService;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;
import com.ca.arcflash.webservice.service.extend.SharePointCopyService;
import com.ca.arcflash.webservice.service.extend.SharePointService;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * The SOAP endpoint. Each operation is written in the woven form: the public web method makes its
 * join point and hands the closure FlashServiceImpl$AjcClosureN to the aspect, and the closure runs
 * the static body. A ServiceException leaves a body as a SOAP fault whose fault code is its error
 * code; any other exception as the fault of an internal error.
 */
@WebService(serviceName = "FlashService")
public class FlashServiceImpl {
	/**
	 * Used only by convertException, to log an exception before it is replaced by the generic
	 * internal-error code.
	 */
	private static final Logger logger = Logger.getLogger(FlashServiceImpl.class);
	/**
	 * Each static part holds the fixed half of one method's join point (kind, signature, source
	 * location). The field suffixes do not follow method order, so the static block, not the name,
	 * tells which method each belongs to; a public method must pass the field whose signature
	 * names it, as copyNow passes ajc$tjp_553 and startReplication passes ajc$tjp_552.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_531;
	private static final JoinPoint.StaticPart ajc$tjp_538;
	private static final JoinPoint.StaticPart ajc$tjp_539;
	private static final JoinPoint.StaticPart ajc$tjp_540;
	private static final JoinPoint.StaticPart ajc$tjp_541;
	private static final JoinPoint.StaticPart ajc$tjp_542;
	private static final JoinPoint.StaticPart ajc$tjp_543;
	private static final JoinPoint.StaticPart ajc$tjp_544;
	private static final JoinPoint.StaticPart ajc$tjp_545;
	private static final JoinPoint.StaticPart ajc$tjp_546;
	private static final JoinPoint.StaticPart ajc$tjp_547;
	private static final JoinPoint.StaticPart ajc$tjp_548;
	private static final JoinPoint.StaticPart ajc$tjp_549;
	private static final JoinPoint.StaticPart ajc$tjp_550;
	private static final JoinPoint.StaticPart ajc$tjp_551;
	private static final JoinPoint.StaticPart ajc$tjp_552;
	private static final JoinPoint.StaticPart ajc$tjp_553;
	private static final JoinPoint.StaticPart ajc$tjp_554;
	private static final JoinPoint.StaticPart ajc$tjp_555;
	private static final JoinPoint.StaticPart ajc$tjp_53;
	private static final JoinPoint.StaticPart ajc$tjp_54;
	private static final JoinPoint.StaticPart ajc$tjp_55;
	private static final JoinPoint.StaticPart ajc$tjp_56;
	private static final JoinPoint.StaticPart ajc$tjp_57;
	private static final JoinPoint.StaticPart ajc$tjp_58;
	private static final JoinPoint.StaticPart ajc$tjp_59;
	private static final JoinPoint.StaticPart ajc$tjp_60;
	private static final JoinPoint.StaticPart ajc$tjp_61;
	private static final JoinPoint.StaticPart ajc$tjp_62;
	private static final JoinPoint.StaticPart ajc$tjp_63;
	private static final JoinPoint.StaticPart ajc$tjp_64;
	private static final JoinPoint.StaticPart ajc$tjp_65;
	private static final JoinPoint.StaticPart ajc$tjp_66;
	private static final JoinPoint.StaticPart ajc$tjp_530;
	private static final JoinPoint.StaticPart ajc$tjp_532;
	private static final JoinPoint.StaticPart ajc$tjp_533;
	private static final JoinPoint.StaticPart ajc$tjp_534;
	private static final JoinPoint.StaticPart ajc$tjp_535;
	private static final JoinPoint.StaticPart ajc$tjp_536;
	private static final JoinPoint.StaticPart ajc$tjp_537;

	static {
		// The Factory stamps every static part with this source file name and class; each static
		// final below must be assigned exactly once here, before the class finishes loading.
		Factory factory = new Factory("FlashServiceImpl.java", FlashServiceImpl.class);
		// makeMethodSig takes, in order: modifiers ("1" is Modifier.PUBLIC), method name,
		// declaring class, parameter types joined by ':', parameter names in the same order,
		// thrown types ("" for none) and return type; makeSJP adds the kind "method-execution" and
		// the source line kept in the join point's location.
		ajc$tjp_531 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "submitAdhocCRPJob",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.restore.CopyJob", "job", "",
				"void"), 246);
		// Types and names pair by position: "configuration:planGlobalGuid" gives
		// SharePointConfiguration configuration and String planGlobalGuid, matching
		// saveSharePointConfiguration; a parameter added to the method has to be added to both
		// strings at the same place.
		ajc$tjp_538 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveSharePointConfiguration",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration:java.lang.String",
				"configuration:planGlobalGuid", "", "java.lang.Long"), 302);
		// Generic arguments are not written: List<String> nodeUUIDList appears only as
		// "java.util.List".
		ajc$tjp_539 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeSharePointNodeList",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String:java.util.List:java.lang.String",
				"planGlobalGuid:nodeUUIDList:planGuid", "", "java.lang.Long"), 321);
		ajc$tjp_540 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSharePointBackupConfiguration",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String:java.lang.String", "planGlobalGuid:nodeUUID",
				"", "com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration"), 342);
		ajc$tjp_541 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "backupSharePoint",
				"com.ca.arcflash.webservice.FlashServiceImpl", "int:java.lang.String:java.lang.String:java.lang.String",
				"backupType:planGlobalGuid:jobName:nodeUUID", "", "long"), 362);
		// Arrays use the Class.getName form, so "[Ljava.lang.String;" stands for the String[]
		// nodeUUIDs that backupMultipleSharePoint takes last, and primitives use their keyword, as
		// "int" for backupType.
		ajc$tjp_542 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "backupMultipleSharePoint",
				"com.ca.arcflash.webservice.FlashServiceImpl", "int:java.lang.String:java.lang.String:[Ljava.lang.String;",
				"backupType:planGlobalGuid:jobName:nodeUUIDs", "", "java.lang.Long"), 383);
		// Six types pair with six names: the fourth, "long", is sessionNum, the only primitive
		// parameter of getSharePointChildrenFromSession.
		ajc$tjp_543 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSharePointChildrenFromSession",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"java.lang.String:java.lang.String:java.lang.String:long:java.lang.String:com.ca.arcflash.webservice.data.backup.extend.SharePointItem",
				"sessionRootPath:username:password:sessionNum:sessionPass:parent", "", "java.util.List"), 407);
		ajc$tjp_544 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "prepareDownloadLink",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.restore.DownloadTaskParam",
				"param", "", "java.lang.String"), 432);
		ajc$tjp_545 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSharePointRootSite",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String:java.lang.String:java.lang.String",
				"url:user:password", "", "com.ca.arcflash.webservice.data.backup.extend.SharePointItem"), 450);
		ajc$tjp_546 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSharePointChildren",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.backup.extend.SharePointItem",
				"parent", "", "java.util.List"), 470);
		ajc$tjp_547 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cleanSharePointCache",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String", "url", "", "void"), 489);
		ajc$tjp_548 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "verifySharePointUserPassword",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String:java.lang.String:java.lang.String",
				"url:user:password", "", "long"), 508);
		ajc$tjp_549 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "launchSharePointBackupByRPS",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.job.rps.BackupJobArg",
				"jobArg", "", "long"), 550);
		ajc$tjp_550 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "restoreSharePointItems",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"java.lang.String:java.lang.String:long:[Ljava.lang.String;:com.ca.arcflash.webservice.jni.model.JJobScriptRestoreOptionSP",
				"nodeUUID:sessionRootPath:sessionNum:itemUrls:option", "", "long"), 526);
		ajc$tjp_551 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "submitSharePointCopyJob",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.restore.CopyJob:java.lang.String",
				"job:planGlobalGuid", "", "void"), 264);
		ajc$tjp_553 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "copyNow",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.job.rps.CopyJobArg", "jobArg",
				"", "long"), 284);
		ajc$tjp_552 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "startReplication",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String", "afGuid", "", "long"), 585);
		ajc$tjp_554 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "startFailover",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String:java.lang.String:boolean",
				"afGuid:sessionGuid:isAutoFailover", "", "int"), 605);
		ajc$tjp_555 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "backupVMGroup",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String:int:java.lang.String",
				"groupInstanceUUID:backupType:periodRetentionIdentity", "", "void"), 628);
		// A method without parameters gives "" for both the types and the names.
		ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1",
				"getBackupInformationSummaryWithLicInfo",
				"com.ca.arcflash.webservice.FlashServiceImpl", "", "", "",
				"com.ca.arcflash.webservice.data.BackupInformationSummary"), 594);
		ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDestSizeInformation",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"com.ca.arcflash.webservice.data.backup.BackupConfiguration", "configuration", "",
				"com.ca.arcflash.webservice.data.backup.DestinationCapacity"), 663);
		// An array return type uses the same "[L...;" form, here for ProtectionInformation[].
		ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProtectionInformation",
				"com.ca.arcflash.webservice.FlashServiceImpl", "", "", "",
				"[Lcom.ca.arcflash.webservice.data.backup.ProtectionInformation;"), 683);
		ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRecoveryPointSummary",
				"com.ca.arcflash.webservice.FlashServiceImpl", "", "", "",
				"com.ca.arcflash.webservice.data.restore.RecoveryPointSummary"), 697);
		ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateProtectionInformation",
				"com.ca.arcflash.webservice.FlashServiceImpl", "", "", "",
				"[Lcom.ca.arcflash.webservice.data.backup.ProtectionInformation;"), 715);
		ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateVMProtectionInformation",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"com.ca.arcflash.webservice.data.vsphere.VirtualMachine", "vm", "",
				"[Lcom.ca.arcflash.webservice.data.backup.ProtectionInformation;"), 729);
		ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMostRecentRecoveryPoints",
				"com.ca.arcflash.webservice.FlashServiceImpl", "int:int:int", "backupType:backupStatus:count", "",
				"[Lcom.ca.arcflash.webservice.data.restore.RecoveryPoint;"), 748);
		ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRecentBackupsByServerTime",
				"com.ca.arcflash.webservice.FlashServiceImpl", "int:int:java.lang.String:java.lang.String:boolean",
				"backupType:backupStatus:beginDate:endDate:needCatalogStatus", "",
				"[Lcom.ca.arcflash.webservice.data.restore.RecoveryPoint;"), 771);
		ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getActivityLogs",
				"com.ca.arcflash.webservice.FlashServiceImpl", "int:int", "start:count", "",
				"com.ca.arcflash.webservice.data.activitylog.ActivityLogResult"), 795);
		ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getJobActivityLogs",
				"com.ca.arcflash.webservice.FlashServiceImpl", "long:int:int", "jobID:start:count", "",
				"com.ca.arcflash.webservice.data.activitylog.ActivityLogResult"), 816);
		ajc$tjp_63 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNextScheduleEvent",
				"com.ca.arcflash.webservice.FlashServiceImpl", "", "", "",
				"com.ca.arcflash.webservice.data.NextScheduleEvent"), 838);
		ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRemoteDeployTargets",
				"com.ca.arcflash.webservice.FlashServiceImpl", "[Ljava.lang.String;", "serverNames", "",
				"[Lcom.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;"), 852);
		ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setRemoteDeployTargets",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"[Lcom.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;", "targets", "",
				"int"), 868);
		ajc$tjp_66 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "startRemoteDeploy",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"java.lang.String:java.lang.String:java.lang.String:[Ljava.lang.String;",
				"domain:user:password:serverNames", "",
				"int"), 888);
		ajc$tjp_530 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVMMergeJobStatusEx",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String", "vmInstanceUUID", "",
				"com.ca.arcflash.webservice.data.merge.MergeStatus"), 908);
		ajc$tjp_532 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setNodesStatus",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"java.util.List:java.lang.String:com.ca.arcflash.webservice.data.node.ArcNodeStatus",
				"nodes:updatedBy:status", "",
				"java.lang.Integer"), 928);
		ajc$tjp_533 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNodeStatus",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.node.ArcNodeInfo",
				"node", "",
				"com.ca.arcflash.webservice.data.node.ArcNodeStatus"), 948);
		ajc$tjp_534 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNodesStatus",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.util.List", "nodes", "",
				"java.util.List"), 962);
		ajc$tjp_535 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "doSyncData",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.syncdata.SyncRequest",
				"request", "",
				"java.lang.Integer"), 977);
		ajc$tjp_536 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRecoveryPointsInBucket",
				"com.ca.arcflash.webservice.FlashServiceImpl",
				"com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo", "info", "",
				"[Lcom.ca.arcflash.webservice.data.restore.RecoveryPoint;"), 995);
		ajc$tjp_537 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deCryptString",
				"com.ca.arcflash.webservice.FlashServiceImpl", "java.lang.String", "text", "",
				"java.lang.String"), 1014);
	}

	/**
	 * Copies a recovery point of a SharePoint plan's node now.
	 */
	@WebMethod
	public void submitAdhocCRPJob(CopyJob job) {
		// With one argument, makeJP takes job directly; the join point records this both as the
		// executing object and as the target.
		JoinPoint jp = Factory.makeJP(ajc$tjp_531, this, this, job);
		// The state array must keep this first and the join point last: linkClosureAndJoinPoint
		// takes the join point from the last slot, attaches this closure to it and returns it to
		// aroundWebMethod. The aspect's return value is dropped, since the method returns nothing.
		D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1063(new Object[] {this, job, jp}).linkClosureAndJoinPoint(69648));
	}

	static void submitAdhocCRPJob_aroundBody1062(FlashServiceImpl ajc$this, CopyJob job, JoinPoint jp) {
		// Any Exception from the copy service, unchecked ones included, is thrown back as the
		// SOAPFaultException that convertException builds.
		try {
			SharePointCopyService.getInstance().submitAdhocCrpJob(job);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Copies the newest recovery point of a SharePoint plan's node now, to the job's destination.
	 */
	@WebMethod
	public void submitSharePointCopyJob(CopyJob job, String planGlobalGuid) {
		// Two arguments use the two-argument makeJP overload, so the join point's arguments are
		// job then planGlobalGuid.
		JoinPoint jp = Factory.makeJP(ajc$tjp_551, this, this, job, planGlobalGuid);
		// AjcClosure1103 casts slot 1 to CopyJob and slot 2 to String, so the order of job and
		// planGlobalGuid here must match those casts.
		D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(new FlashServiceImpl$AjcClosure1103(
				new Object[] {this, job, planGlobalGuid, jp}).linkClosureAndJoinPoint(69648));
	}

	static void submitSharePointCopyJob_aroundBody1102(FlashServiceImpl ajc$this, CopyJob job, String planGlobalGuid,
			JoinPoint jp) {
		// A void body ends either normally or by throwing the fault that convertException returns.
		try {
			SharePointCopyService.getInstance().submitSharePointCopyJob(job, planGlobalGuid);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Runs the copy of a SharePoint plan's recovery point that a recovery point server launches on
	 * this node; 0 when it started.
	 */
	@WebMethod
	public long copyNow(CopyJobArg jobArg) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_553, this, this, jobArg);
		// AjcClosure1107 boxes the body's long into a Long; Conversions.longValue turns the Object
		// the aspect hands back into the primitive long this method declares.
		return Conversions.longValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1107(new Object[] {this, jobArg, jp}).linkClosureAndJoinPoint(69648)));
	}

	static long copyNow_aroundBody1106(FlashServiceImpl ajc$this, CopyJobArg jobArg, JoinPoint jp) {
		// The service's long is returned from inside try, so a throw from the service skips the
		// return and goes to convertException.
		try {
			return SharePointCopyService.getInstance().copyNow(jobArg);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Saves a SharePoint backup plan under its plan global GUID; 0 when it is saved.
	 */
	@WebMethod
	public Long saveSharePointConfiguration(SharePointConfiguration configuration, String planGlobalGuid) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_538, this, this, configuration, planGlobalGuid);
		// The aspect returns Object, so the result is cast back to Long; AjcClosure1077 must find
		// configuration in slot 1 and planGlobalGuid in slot 2.
		return (Long) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(new FlashServiceImpl$AjcClosure1077(
				new Object[] {this, configuration, planGlobalGuid, jp}).linkClosureAndJoinPoint(69648));
	}

	static Long saveSharePointConfiguration_aroundBody1076(FlashServiceImpl ajc$this, SharePointConfiguration configuration,
			String planGlobalGuid, JoinPoint jp) {
		try {
			// The service already gives a Long object, so neither side needs a Conversions step,
			// unlike the methods that return a primitive.
			return SharePointBackupService.getInstance().saveSharePointConfiguration(configuration, planGlobalGuid);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Removes nodes from a SharePoint backup plan; returns how many were removed.
	 */
	@WebMethod
	public Long removeSharePointNodeList(String planGlobalGuid, List<String> nodeUUIDList, String planGuid) {
		// Three arguments exceed makeJP's fixed-arity overloads, so they go in an Object[] in
		// parameter order.
		JoinPoint jp = Factory.makeJP(ajc$tjp_539, this, this, new Object[] {planGlobalGuid, nodeUUIDList, planGuid});
		// State layout {this, planGlobalGuid, nodeUUIDList, planGuid, jp}; the join point stays in
		// the last slot, where linkClosureAndJoinPoint looks for it.
		return (Long) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(new FlashServiceImpl$AjcClosure1079(
				new Object[] {this, planGlobalGuid, nodeUUIDList, planGuid, jp}).linkClosureAndJoinPoint(69648));
	}

	/**
	 * The body takes a raw List, so handing it to the service is an unchecked conversion that this
	 * annotation silences; the elements are not checked to be Strings here.
	 */
	@SuppressWarnings("unchecked")
	static Long removeSharePointNodeList_aroundBody1078(FlashServiceImpl ajc$this, String planGlobalGuid, List nodeUUIDList,
			String planGuid, JoinPoint jp) {
		try {
			return SharePointBackupService.getInstance().removeSharePointNodeList(planGlobalGuid, nodeUUIDList, planGuid);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * A SharePoint backup plan: the whole plan, the plan narrowed to a node, or (without a plan)
	 * the plan of a node.
	 */
	@WebMethod
	public SharePointConfiguration getSharePointBackupConfiguration(String planGlobalGuid, String nodeUUID) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_540, this, this, planGlobalGuid, nodeUUID);
		// AjcClosure1081 gets {this, planGlobalGuid, nodeUUID, jp}; the configuration comes back
		// as Object and is cast to SharePointConfiguration.
		return (SharePointConfiguration) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1081(new Object[] {this, planGlobalGuid, nodeUUID, jp})
						.linkClosureAndJoinPoint(69648));
	}

	static SharePointConfiguration getSharePointBackupConfiguration_aroundBody1080(FlashServiceImpl ajc$this,
			String planGlobalGuid, String nodeUUID, JoinPoint jp) {
		try {
			// The public name and the service method differ: this calls
			// getSharePointConfiguration, passing both identifiers unchanged.
			return SharePointBackupService.getInstance().getSharePointConfiguration(planGlobalGuid, nodeUUID);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Runs a backup of a SharePoint plan's node (of every node for none) now; 0 when it started.
	 */
	@WebMethod
	public long backupSharePoint(int backupType, String planGlobalGuid, String jobName, String nodeUUID) {
		// backupType is boxed with Conversions.intObject because join point arguments are Objects;
		// the state array below boxes it again for its own slot 1.
		JoinPoint jp = Factory.makeJP(ajc$tjp_541, this, this, new Object[] {Conversions.intObject(backupType),
				planGlobalGuid, jobName, nodeUUID});
		// Conversions.longValue turns the aspect's Object result back into the long that
		// backupSharePoint declares.
		return Conversions.longValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1083(new Object[] {this, Conversions.intObject(backupType), planGlobalGuid,
						jobName, nodeUUID, jp}).linkClosureAndJoinPoint(69648)));
	}

	static long backupSharePoint_aroundBody1082(FlashServiceImpl ajc$this, int backupType, String planGlobalGuid,
			String jobName, String nodeUUID, JoinPoint jp) {
		try {
			// backupType reaches the service as the int received; the body ends by returning the
			// service's long or by throwing convertException's fault.
			return SharePointBackupService.getInstance().backupSharePoint(backupType, planGlobalGuid, jobName, nodeUUID);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Runs a backup of each of the SharePoint plan's nodes now; 0 when they started.
	 */
	@WebMethod
	public Long backupMultipleSharePoint(int backupType, String planGlobalGuid, String jobName, String[] nodeUUIDs) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_542, this, this, new Object[] {Conversions.intObject(backupType),
				planGlobalGuid, jobName, nodeUUIDs});
		// Unlike backupSharePoint, the result here is a Long object, so a plain cast replaces
		// Conversions.longValue.
		return (Long) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1085(new Object[] {this, Conversions.intObject(backupType), planGlobalGuid,
						jobName, nodeUUIDs, jp}).linkClosureAndJoinPoint(69648));
	}

	static Long backupMultipleSharePoint_aroundBody1084(FlashServiceImpl ajc$this, int backupType, String planGlobalGuid,
			String jobName, String[] nodeUUIDs, JoinPoint jp) {
		try {
			// Nodes are started one at a time in array order inside one try: with {"a", "b", "c"}
			// and "b" failing, "a" has already been started, "c" is never tried, and the client
			// gets only the fault. An empty array starts nothing and returns 0; a null array
			// throws NullPointerException, which becomes the internal-error fault.
			for (String nodeUUID : nodeUUIDs) {
				// Each call's own return value is dropped; only a throw stops the loop.
				SharePointBackupService.getInstance().backupSharePoint(backupType, planGlobalGuid, jobName, nodeUUID);
			}
			// 0L is returned whatever the individual calls returned, once all of them have
			// returned.
			return 0L;
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * The SharePoint items a backup session holds under parent (its root sites for no parent).
	 */
	@WebMethod
	public List<SharePointItem> getSharePointChildrenFromSession(String sessionRootPath, String username, String password,
			long sessionNum, String sessionPass, SharePointItem parent) {
		// Six arguments go in one Object[], with sessionNum boxed by Conversions.longObject in
		// fourth place to match the signature made for ajc$tjp_543.
		JoinPoint jp = Factory.makeJP(ajc$tjp_543, this, this, new Object[] {sessionRootPath, username, password,
				Conversions.longObject(sessionNum), sessionPass, parent});
		// The cast to List<SharePointItem> is unchecked: at run time it checks only that the
		// object is a List, not the type of its elements.
		return (List<SharePointItem>) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1087(new Object[] {this, sessionRootPath, username, password,
						Conversions.longObject(sessionNum), sessionPass, parent, jp}).linkClosureAndJoinPoint(69648));
	}

	static List<SharePointItem> getSharePointChildrenFromSession_aroundBody1086(FlashServiceImpl ajc$this,
			String sessionRootPath, String username, String password, long sessionNum, String sessionPass,
			SharePointItem parent, JoinPoint jp) {
		try {
			// All six arguments go to SharePointService in the order the public method received
			// them.
			return SharePointService.getInstance().getSharePointChildrenFromSession(sessionRootPath, username, password,
					sessionNum, sessionPass, parent);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Prepares the download of files of a recovery point; the returned task id is the tid
	 * parameter of the download servlet.
	 */
	@WebMethod
	public String prepareDownloadLink(DownloadTaskParam param) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_544, this, this, param);
		return (String) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1089(new Object[] {this, param, jp}).linkClosureAndJoinPoint(69648));
	}

	static String prepareDownloadLink_aroundBody1088(FlashServiceImpl ajc$this, DownloadTaskParam param, JoinPoint jp) {
		// Only ServiceException is caught here, so an unchecked exception from DownloadManager
		// leaves this body as thrown, without passing through convertException or its log entry.
		try {
			return DownloadManager.getInstance().prepareDownloadLink(param);
		} catch (ServiceException e) {
			throw convertException(e);
		}
	}

	/**
	 * Opens the SharePoint farm of url with the user's credentials and gives its root site.
	 */
	@WebMethod
	public SharePointItem getSharePointRootSite(String url, String user, String password) {
		// url, user and password go in an Object[]; the same three strings also sit in slots 1 to
		// 3 of the state array below.
		JoinPoint jp = Factory.makeJP(ajc$tjp_545, this, this, new Object[] {url, user, password});
		return (SharePointItem) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1091(new Object[] {this, url, user, password, jp})
						.linkClosureAndJoinPoint(69648));
	}

	static SharePointItem getSharePointRootSite_aroundBody1090(FlashServiceImpl ajc$this, String url, String user,
			String password, JoinPoint jp) {
		try {
			// Any exception from opening the farm becomes a fault through convertException.
			return SharePointService.getInstance().getSharePointRootSite(url, user, password);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * The sub-sites and items of a site of an opened farm (the opened root sites for no parent).
	 */
	@WebMethod
	public List<SharePointItem> getSharePointChildren(SharePointItem parent) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_546, this, this, parent);
		return (List<SharePointItem>) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1093(new Object[] {this, parent, jp}).linkClosureAndJoinPoint(69648));
	}

	static List<SharePointItem> getSharePointChildren_aroundBody1092(FlashServiceImpl ajc$this, SharePointItem parent,
			JoinPoint jp) {
		try {
			// parent goes to the service unchanged, null included.
			return SharePointService.getInstance().getSharePointChildren(parent);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Forgets the opened farm of url.
	 */
	@WebMethod
	public void cleanSharePointCache(String url) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_547, this, this, url);
		// A void operation: whatever the aspect returns is discarded and the client receives no
		// result.
		D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1095(new Object[] {this, url, jp}).linkClosureAndJoinPoint(69648));
	}

	static void cleanSharePointCache_aroundBody1094(FlashServiceImpl ajc$this, String url, JoinPoint jp) {
		try {
			// A failure while forgetting the farm still reaches the client, as the fault
			// convertException builds.
			SharePointService.getInstance().cleanSharePointCache(url);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * 0 when the user and password log on to the SharePoint farm of url, the engine's error code
	 * otherwise.
	 */
	@WebMethod
	public long verifySharePointUserPassword(String url, String user, String password) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_548, this, this, new Object[] {url, user, password});
		// Conversions.longValue turns the aspect's Object result into the long this method
		// declares.
		return Conversions.longValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1097(new Object[] {this, url, user, password, jp})
						.linkClosureAndJoinPoint(69648)));
	}

	static long verifySharePointUserPassword_aroundBody1096(FlashServiceImpl ajc$this, String url, String user,
			String password, JoinPoint jp) {
		// The body calls the native facade's verifySharePointUserPassword directly rather than a
		// SharePointService method, and with no try here, any exception from it leaves as thrown
		// instead of as a convertException fault.
		return SharePointService.getInstance().getNativeFacade().verifySharePointUserPassword(url, user, password);
	}

	/**
	 * Restores SharePoint items (their URLs as getSharePointChildrenFromSession gives them) of
	 * session sessionNum of the node's backup destination sessionRootPath; returns the restore
	 * job's id.
	 */
	@WebMethod
	public long restoreSharePointItems(String nodeUUID, String sessionRootPath, long sessionNum, String[] itemUrls,
			JJobScriptRestoreOptionSP option) {
		// sessionNum is boxed into the third slot of the join point's arguments, matching "long"
		// in the signature of ajc$tjp_550.
		JoinPoint jp = Factory.makeJP(ajc$tjp_550, this, this, new Object[] {nodeUUID, sessionRootPath,
				Conversions.longObject(sessionNum), itemUrls, option});
		// AjcClosure1101 reads sessionNum from slot 3 of this array and unboxes it with
		// Conversions.longValue, and casts the other slots by position, so a reordered array would
		// make those casts fail.
		return Conversions.longValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1101(new Object[] {this, nodeUUID, sessionRootPath,
						Conversions.longObject(sessionNum), itemUrls, option, jp}).linkClosureAndJoinPoint(69648)));
	}

	static long restoreSharePointItems_aroundBody1100(FlashServiceImpl ajc$this, String nodeUUID, String sessionRootPath,
			long sessionNum, String[] itemUrls, JJobScriptRestoreOptionSP option, JoinPoint jp) {
		try {
			// itemUrls and option follow nodeUUID, sessionRootPath and sessionNum unchanged, in
			// the order received.
			return SharePointBackupService.getInstance().restoreSharePointItems(nodeUUID, sessionRootPath, sessionNum,
					itemUrls, option);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Runs the SharePoint backup a recovery point server launches back on this node; 0 when it
	 * started.
	 */
	@WebMethod
	public long launchSharePointBackupByRPS(BackupJobArg jobArg) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_549, this, this, jobArg);
		// AjcClosure1099 boxes the body's long with Conversions.longObject; Conversions.longValue
		// unboxes it back for the caller.
		return Conversions.longValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1099(new Object[] {this, jobArg, jp}).linkClosureAndJoinPoint(69648)));
	}

	static long launchSharePointBackupByRPS_aroundBody1098(FlashServiceImpl ajc$this, BackupJobArg jobArg, JoinPoint jp) {
		try {
			// The public name differs from the service's: the body calls launchBackupByRPS with
			// the job argument as received.
			return SharePointBackupService.getInstance().launchBackupByRPS(jobArg);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Builds the SOAPFaultException for a caught exception and returns it, so each body can write
	 * throw convertException(e), which also meets Java's rule that a non-void method must return
	 * or throw on every path. A ServiceException keeps its own message and error code; any other
	 * exception is logged and replaced by a new ServiceException carrying
	 * Common_ErrorOccursInService.
	 */
	private static SOAPFaultException convertException(Exception e) {
		ServiceException fault;
		if (e instanceof ServiceException) {
			fault = (ServiceException) e;
		} else {
			// The original exception is logged here because only the generic code goes on to the
			// client.
			logger.error("Unexpected error in the web service", e);
			fault = new ServiceException(FlashServiceErrorCode.Common_ErrorOccursInService);
		}
		try {
			// The fault string is the ServiceException's message; the one-string QName constructor
			// makes the error code the fault code's local part with an empty namespace, so code
			// "Common_NullParameter" gives fault code Common_NullParameter.
			return new SOAPFaultException(SOAPFactory.newInstance().createFault(fault.getMessage(),
					new QName(fault.getErrorCode())));
		} catch (SOAPException ex) {
			// If SOAPFactory cannot be made or cannot build the fault, the method throws a
			// WebServiceException wrapping that SOAPException instead of returning; the exception
			// being converted is not attached to it.
			throw new WebServiceException(ex);
		}
	}

	/**
	 * Starts the replication of the node's backup sessions to the cloud standby of its replication
	 * job script; returns the job's ID.
	 */
	@WebMethod
	public long startReplication(String afGuid) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_552, this, this, afGuid);
		// State {this, afGuid, jp} matches what AjcClosure1105 reads; the job ID comes back as an
		// Object and Conversions.longValue unboxes it.
		return Conversions.longValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1105(new Object[] {this, afGuid, jp}).linkClosureAndJoinPoint(69648)));
	}

	static long startReplication_aroundBody1104(FlashServiceImpl ajc$this, String afGuid, JoinPoint jp) {
		try {
			// Any failure to start replication, including an unchecked exception from HAService,
			// goes to the client as a fault.
			return HAService.getInstance().startReplication(afGuid);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Fails the node over to an Azure VM of its failover job script, built from the session
	 * sessionGuid of its standby (the last converted one for an automatic failover); 1 when the cloud
	 * cannot be reached, else 0.
	 */
	@WebMethod
	public int startFailover(String afGuid, String sessionGuid, boolean isAutoFailover) {
		// isAutoFailover is boxed with Conversions.booleanObject for the join point's arguments,
		// and boxed again for slot 3 of the state array, where AjcClosure1109 unboxes it.
		JoinPoint jp = Factory.makeJP(ajc$tjp_554, this, this, new Object[] {afGuid, sessionGuid,
				Conversions.booleanObject(isAutoFailover)});
		// AjcClosure1109 boxes the body's int as an Integer; Conversions.intValue unboxes it into
		// the declared int.
		return Conversions.intValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1109(new Object[] {this, afGuid, sessionGuid,
						Conversions.booleanObject(isAutoFailover), jp}).linkClosureAndJoinPoint(69648)));
	}

	static int startFailover_aroundBody1108(FlashServiceImpl ajc$this, String afGuid, String sessionGuid,
			boolean isAutoFailover, JoinPoint jp) {
		try {
			// The int from HAService.startFailover is returned as is; any exception becomes a
			// fault.
			return HAService.getInstance().startFailover(afGuid, sessionGuid, isAutoFailover);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Runs an auto-protection pass of the group of VMs now: new VMs of its container are protected,
	 * the console is told of the changes, and each member is backed up (backupType 0 full, 1
	 * incremental, 2 resync; periodRetentionIdentity Daily, Weekly, Monthly or null).
	 */
	@WebMethod
	public void backupVMGroup(String groupInstanceUUID, int backupType, String periodRetentionIdentity) {
		// backupType is boxed to fit the Object[] of join point arguments, in the order the
		// signature of ajc$tjp_555 names them.
		JoinPoint jp = Factory.makeJP(ajc$tjp_555, this, this, new Object[] {groupInstanceUUID,
				Conversions.intObject(backupType), periodRetentionIdentity});
		// AjcClosure1111 unboxes slot 2 with Conversions.intValue and returns null, so nothing
		// comes back to the client.
		D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(new FlashServiceImpl$AjcClosure1111(new Object[] {this,
				groupInstanceUUID, Conversions.intObject(backupType), periodRetentionIdentity, jp}).linkClosureAndJoinPoint(69648));
	}

	static void backupVMGroup_aroundBody1110(FlashServiceImpl ajc$this, String groupInstanceUUID, int backupType,
			String periodRetentionIdentity, JoinPoint jp) {
		try {
			// All three arguments go to VSphereService.backupVMGroup unchanged; any exception
			// becomes a fault.
			VSphereService.getInstance().backupVMGroup(groupInstanceUUID, backupType, periodRetentionIdentity);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * The summary of this node's backups (newest of each type, count, space), with its licence.
	 */
	@WebMethod
	public BackupInformationSummary getBackupInformationSummaryWithLicInfo() {
		// With no arguments, makeJP takes only the static part, this and the target.
		JoinPoint jp = Factory.makeJP(ajc$tjp_53, this, this);
		return (BackupInformationSummary) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure107(new Object[] {this, jp}).linkClosureAndJoinPoint(69648));
	}

	static BackupInformationSummary getBackupInformationSummaryWithLicInfo_aroundBody106(FlashServiceImpl ajc$this,
			JoinPoint jp) {
		// No try here: an exception from BackupService leaves the body unconverted, so it does not
		// become the Common_ErrorOccursInService fault.
		return BackupService.getInstance().getBackupInformationSummaryWithLicInfo();
	}

	/**
	 * The size and free space of the backup destination's volume, and what its backups take.
	 */
	@WebMethod
	public DestinationCapacity getDestSizeInformation(BackupConfiguration configuration) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_54, this, this, configuration);
		// AjcClosure109 is handed {this, configuration, jp}; the DestinationCapacity comes back as
		// Object and is cast.
		return (DestinationCapacity) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure109(new Object[] {this, configuration,
						jp}).linkClosureAndJoinPoint(69648));
	}

	static DestinationCapacity getDestSizeInformation_aroundBody108(FlashServiceImpl ajc$this,
			BackupConfiguration configuration, JoinPoint jp) {
		try {
			// configuration goes to BackupService unchanged; any exception becomes a fault.
			return BackupService.getInstance().getDestSizeInformation(configuration);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * This node's protection per backup type, as last computed.
	 */
	@WebMethod
	public ProtectionInformation[] getProtectionInformation() {
		JoinPoint jp = Factory.makeJP(ajc$tjp_55, this, this);
		return (ProtectionInformation[]) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure111(new Object[] {this, jp}).linkClosureAndJoinPoint(69648));
	}

	static ProtectionInformation[] getProtectionInformation_aroundBody110(FlashServiceImpl ajc$this, JoinPoint jp) {
		// Like getBackupInformationSummaryWithLicInfo, this body has no try, so exceptions from
		// BackupService do not pass through convertException.
		return BackupService.getInstance().getProtectionInformation();
	}

	/**
	 * How many recovery points this node has, the oldest and the newest.
	 */
	@WebMethod
	public RecoveryPointSummary getRecoveryPointSummary() {
		JoinPoint jp = Factory.makeJP(ajc$tjp_56, this, this);
		return (RecoveryPointSummary) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure113(new Object[] {this, jp}).linkClosureAndJoinPoint(69648));
	}

	static RecoveryPointSummary getRecoveryPointSummary_aroundBody112(FlashServiceImpl ajc$this, JoinPoint jp) {
		try {
			// The summary comes from RestoreService, not BackupService; any exception from it
			// becomes a fault.
			return RestoreService.getInstance().getRecoveryPointSummary();
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Computes this node's protection per backup type again and gives it.
	 */
	@WebMethod
	public ProtectionInformation[] updateProtectionInformation() {
		JoinPoint jp = Factory.makeJP(ajc$tjp_57, this, this);
		return (ProtectionInformation[]) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure115(new Object[] {this, jp}).linkClosureAndJoinPoint(69648));
	}

	static ProtectionInformation[] updateProtectionInformation_aroundBody114(FlashServiceImpl ajc$this, JoinPoint jp) {
		// Also without try: an exception while the protection is computed again leaves this body
		// as thrown.
		return BackupService.getInstance().updateProtectionInformation();
	}

	/**
	 * The protection per backup type of a virtual machine this node backs up.
	 */
	@WebMethod
	public ProtectionInformation[] updateVMProtectionInformation(VirtualMachine vm) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_58, this, this, vm);
		return (ProtectionInformation[]) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure117(new Object[] {this, vm, jp}).linkClosureAndJoinPoint(69648));
	}

	static ProtectionInformation[] updateVMProtectionInformation_aroundBody116(FlashServiceImpl ajc$this,
			VirtualMachine vm, JoinPoint jp) {
		try {
			// vm is passed through as received; any exception becomes a fault.
			return BackupService.getInstance().updateVMProtectionInformation(vm);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * The newest count recovery points of this node of the type and status (-1: any).
	 */
	@WebMethod
	public RecoveryPoint[] getMostRecentRecoveryPoints(int backupType, int backupStatus, int count) {
		// The three ints are boxed in parameter order, so the join point's arguments line up with
		// "int:int:int" in ajc$tjp_59.
		JoinPoint jp = Factory.makeJP(ajc$tjp_59, this, this, new Object[] {Conversions.intObject(backupType),
				Conversions.intObject(backupStatus), Conversions.intObject(count)});
		// The state carries backupType, backupStatus and count, boxed again, in slots 1 to 3, with
		// jp last in slot 4.
		return (RecoveryPoint[]) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure119(new Object[] {this, Conversions.intObject(backupType),
						Conversions.intObject(backupStatus), Conversions.intObject(count),
						jp}).linkClosureAndJoinPoint(69648));
	}

	static RecoveryPoint[] getMostRecentRecoveryPoints_aroundBody118(FlashServiceImpl ajc$this, int backupType,
			int backupStatus, int count, JoinPoint jp) {
		try {
			// backupType, backupStatus and count reach BackupService in the order received; any
			// exception becomes a fault.
			return BackupService.getInstance().getMostRecentRecoveryPoints(backupType, backupStatus, count);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * This node's recovery points of the type and status (-1: any) taken between the server times
	 * beginDate and endDate (yyyy-MM-dd HH:mm:ss), newest first.
	 */
	@WebMethod
	public RecoveryPoint[] getRecentBackupsByServerTime(int backupType, int backupStatus, String beginDate,
			String endDate, boolean needCatalogStatus) {
		// The ints and the boolean are boxed in place while beginDate and endDate stay the strings
		// given; five arguments need the Object[] form of makeJP.
		JoinPoint jp = Factory.makeJP(ajc$tjp_60, this, this, new Object[] {Conversions.intObject(backupType),
				Conversions.intObject(backupStatus), beginDate, endDate, Conversions.booleanObject(needCatalogStatus)});
		// The state holds the same five values, each boxed again, in slots 1 to 5, with jp last in
		// slot 6.
		return (RecoveryPoint[]) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure121(new Object[] {this, Conversions.intObject(backupType),
						Conversions.intObject(backupStatus), beginDate, endDate,
						Conversions.booleanObject(needCatalogStatus), jp}).linkClosureAndJoinPoint(69648));
	}

	static RecoveryPoint[] getRecentBackupsByServerTime_aroundBody120(FlashServiceImpl ajc$this, int backupType,
			int backupStatus, String beginDate, String endDate, boolean needCatalogStatus, JoinPoint jp) {
		try {
			// The dates are passed on as the strings received; nothing here parses or checks them.
			return BackupService.getInstance().getRecentBackupsByServerTime(backupType, backupStatus, beginDate,
					endDate, needCatalogStatus);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * A page of the activity log, newest first: count entries from start.
	 */
	@WebMethod
	public ActivityLogResult getActivityLogs(int start, int count) {
		// Two boxed ints use the two-argument makeJP overload.
		JoinPoint jp = Factory.makeJP(ajc$tjp_61, this, this, Conversions.intObject(start),
				Conversions.intObject(count));
		return (ActivityLogResult) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure123(new Object[] {this, Conversions.intObject(start),
						Conversions.intObject(count), jp}).linkClosureAndJoinPoint(69648));
	}

	static ActivityLogResult getActivityLogs_aroundBody122(FlashServiceImpl ajc$this, int start, int count,
			JoinPoint jp) {
		try {
			// Passes 0 where getJobActivityLogs passes a job's ID to the same CommonService
			// method, so the two operations differ only in that first argument.
			return CommonService.getInstance().getActivityLogs(0, start, count);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * A page of the job's entries of the activity log, newest first: count entries from start.
	 */
	@WebMethod
	public ActivityLogResult getJobActivityLogs(long jobID, int start, int count) {
		// jobID is boxed as a Long and the page bounds as Integers, three arguments in one
		// Object[].
		JoinPoint jp = Factory.makeJP(ajc$tjp_62, this, this, new Object[] {Conversions.longObject(jobID),
				Conversions.intObject(start), Conversions.intObject(count)});
		return (ActivityLogResult) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure125(new Object[] {this, Conversions.longObject(jobID),
						Conversions.intObject(start), Conversions.intObject(count),
						jp}).linkClosureAndJoinPoint(69648));
	}

	static ActivityLogResult getJobActivityLogs_aroundBody124(FlashServiceImpl ajc$this, long jobID, int start,
			int count, JoinPoint jp) {
		try {
			// The job's ID goes first, then start and count, in the same places where
			// getActivityLogs passes 0, start and count.
			return CommonService.getInstance().getActivityLogs(jobID, start, count);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * When this node's next scheduled backup runs.
	 */
	@WebMethod
	public NextScheduleEvent getNextScheduleEvent() {
		JoinPoint jp = Factory.makeJP(ajc$tjp_63, this, this);
		return (NextScheduleEvent) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure127(new Object[] {this, jp}).linkClosureAndJoinPoint(69648));
	}

	static NextScheduleEvent getNextScheduleEvent_aroundBody126(FlashServiceImpl ajc$this, JoinPoint jp) {
		// No try: an exception from BackupService leaves this body as thrown.
		return BackupService.getInstance().getNextScheduleEvent();
	}

	/**
	 * The kept remote deployment targets named (all for none), with their statuses.
	 */
	@WebMethod
	public RemoteDeployTarget[] getRemoteDeployTargets(String[] serverNames) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_64, this, this, serverNames);
		// AjcClosure129 gets serverNames as one slot of the state array; the array result is cast
		// back from Object.
		return (RemoteDeployTarget[]) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure129(new Object[] {this, serverNames,
						jp}).linkClosureAndJoinPoint(69648));
	}

	static RemoteDeployTarget[] getRemoteDeployTargets_aroundBody128(FlashServiceImpl ajc$this, String[] serverNames,
			JoinPoint jp) {
		// No try here either; serverNames reaches RemoteDeployService as the same array, null
		// included.
		return RemoteDeployService.getInstance().getRemoteDeployTargets(serverNames);
	}

	/**
	 * Keeps the remote deployment targets; 0 when they are kept.
	 */
	@WebMethod
	public int setRemoteDeployTargets(RemoteDeployTarget[] targets) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_65, this, this, targets);
		// Conversions.intValue turns the aspect's Object result into the declared int.
		return Conversions.intValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure131(new Object[] {this, targets, jp}).linkClosureAndJoinPoint(69648)));
	}

	static int setRemoteDeployTargets_aroundBody130(FlashServiceImpl ajc$this, RemoteDeployTarget[] targets,
			JoinPoint jp) {
		try {
			// targets go to RemoteDeployService as received; any exception becomes a fault.
			return RemoteDeployService.getInstance().setRemoteDeployTargets(targets);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Deploys the setup to the named targets (with the account given to those without one of their
	 * own); returns how many failed.
	 */
	@WebMethod
	public int startRemoteDeploy(String domain, String user, String password, String[] serverNames) {
		// Four arguments, the serverNames array among them as one element, go in an Object[] in
		// signature order.
		JoinPoint jp = Factory.makeJP(ajc$tjp_66, this, this, new Object[] {domain, user, password, serverNames});
		return Conversions.intValue(D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure133(new Object[] {this, domain, user, password, serverNames,
						jp}).linkClosureAndJoinPoint(69648)));
	}

	static int startRemoteDeploy_aroundBody132(FlashServiceImpl ajc$this, String domain, String user, String password,
			String[] serverNames, JoinPoint jp) {
		try {
			// domain, user and password reach the service together with the server names, in the
			// order received.
			return RemoteDeployService.getInstance().startRemoteDeploy(domain, user, password, serverNames);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * The state of a virtual machine's merge job and when it runs next.
	 */
	@WebMethod
	public MergeStatus getVMMergeJobStatusEx(String vmInstanceUUID) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_530, this, this, vmInstanceUUID);
		// AjcClosure1061 is handed {this, vmInstanceUUID, jp}; the MergeStatus comes back as
		// Object and is cast.
		return (MergeStatus) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1061(new Object[] {this, vmInstanceUUID,
						jp}).linkClosureAndJoinPoint(69648));
	}

	static MergeStatus getVMMergeJobStatusEx_aroundBody1060(FlashServiceImpl ajc$this, String vmInstanceUUID,
			JoinPoint jp) {
		try {
			// VSphereMergeService supplies the status; any exception becomes a fault.
			return VSphereMergeService.getInstance().getVMMergeJobStatusEx(vmInstanceUUID);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * Gives the nodes the status, from the console updatedBy; returns how many it set.
	 */
	@WebMethod
	public Integer setNodesStatus(List<ArcNodeInfo> nodes, String updatedBy, ArcNodeStatus status) {
		// nodes, updatedBy and status go into one Object[]; the List stays a single argument.
		JoinPoint jp = Factory.makeJP(ajc$tjp_532, this, this, new Object[] {nodes, updatedBy, status});
		// The count comes back as an Integer object and is cast, not unboxed, so no Conversions
		// step is used.
		return (Integer) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1065(new Object[] {this, nodes, updatedBy, status,
						jp}).linkClosureAndJoinPoint(69648));
	}

	static Integer setNodesStatus_aroundBody1064(FlashServiceImpl ajc$this, List<ArcNodeInfo> nodes, String updatedBy,
			ArcNodeStatus status, JoinPoint jp) {
		try {
			// All three arguments go to CommonService unchanged; any exception becomes a fault.
			return CommonService.getInstance().setNodesStatus(nodes, updatedBy, status);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * The status the console gave the node, UNKNOWN for none.
	 */
	@WebMethod
	public ArcNodeStatus getNodeStatus(ArcNodeInfo node) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_533, this, this, node);
		return (ArcNodeStatus) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1067(new Object[] {this, node, jp}).linkClosureAndJoinPoint(69648));
	}

	static ArcNodeStatus getNodeStatus_aroundBody1066(FlashServiceImpl ajc$this, ArcNodeInfo node, JoinPoint jp) {
		// No try: an exception from CommonService is not converted into a fault here.
		return CommonService.getInstance().getNodeStatus(node);
	}

	/**
	 * The statuses the console gave the nodes, in their order.
	 */
	@WebMethod
	public List<ArcNodeStatus> getNodesStatus(List<ArcNodeInfo> nodes) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_534, this, this, nodes);
		return (List<ArcNodeStatus>) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1069(new Object[] {this, nodes, jp}).linkClosureAndJoinPoint(69648));
	}

	static List<ArcNodeStatus> getNodesStatus_aroundBody1068(FlashServiceImpl ajc$this, List<ArcNodeInfo> nodes,
			JoinPoint jp) {
		// No try here either; the list of nodes goes to CommonService as received.
		return CommonService.getInstance().getNodesStatus(nodes);
	}

	/**
	 * Sends this node's recovery points to its console; returns how many it sent.
	 */
	@WebMethod
	public Integer doSyncData(SyncRequest request) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_535, this, this, request);
		return (Integer) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1071(new Object[] {this, request, jp}).linkClosureAndJoinPoint(69648));
	}

	static Integer doSyncData_aroundBody1070(FlashServiceImpl ajc$this, SyncRequest request, JoinPoint jp) {
		try {
			// A static method of EdgeDataSynchronization does the work instead of a getInstance()
			// object; its failures still go through convertException.
			return EdgeDataSynchronization.doSyncData(request);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * The recovery points copied to the cloud bucket, newest first.
	 */
	@WebMethod
	public RecoveryPoint[] getRecoveryPointsInBucket(ArchiveCloudDestInfo info) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_536, this, this, info);
		return (RecoveryPoint[]) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1073(new Object[] {this, info, jp}).linkClosureAndJoinPoint(69648));
	}

	static RecoveryPoint[] getRecoveryPointsInBucket_aroundBody1072(FlashServiceImpl ajc$this,
			ArchiveCloudDestInfo info, JoinPoint jp) {
		try {
			// info goes to RestoreService unchanged; any exception becomes a fault.
			return RestoreService.getInstance().getRecoveryPointsInBucket(info);
		} catch (Exception e) {
			throw convertException(e);
		}
	}

	/**
	 * The text the engine encrypted, in clear.
	 */
	@WebMethod
	public String deCryptString(String text) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_537, this, this, text);
		return (String) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1075(new Object[] {this, text, jp}).linkClosureAndJoinPoint(69648));
	}

	static String deCryptString_aroundBody1074(FlashServiceImpl ajc$this, String text, JoinPoint jp) {
		try {
			// text goes to CommonService.deCryptString as received; any exception from it becomes
			// a fault.
			return CommonService.getInstance().deCryptString(text);
		} catch (Exception e) {
			throw convertException(e);
		}
	}
}
