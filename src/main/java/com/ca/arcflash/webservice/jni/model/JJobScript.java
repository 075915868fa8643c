/*
 * Gathers what one engine job needs and is handed whole to NativeFacade.backup or
 * NativeFacade.restore, which return 0 when the job started. A restore reads the destination,
 * session number, SharePoint options and item list; the node lists name what a backup covers,
 * nodes in pAFNodeList and virtual machines in pVSphereNodeList. Nothing here checks fields, so
 * any left unset reach the engine as null or 0.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.List;

/**
 * What the engine is asked to do in one job.
 */
public class JJobScript {
	/**
	 * An id from NativeFacade.newJobID fits here; getJobMonitor and updateThrottling find a job by
	 * such an id.
	 */
	private long ulJobID;
	private int usJobType;
	private int usJobMethod;
	private String pwszComments;
	/**
	 * A throughput limit counted in KB; for a job already running, updateThrottling sets the limit
	 * in KB per minute, 0 for none.
	 */
	private long dwThrottlingByKB;
	/**
	 * For a restore, the backup destination whose session ulSessionNumber holds the items to
	 * restore.
	 */
	private String pwszDestination;
	private String pwszUserName;
	private String pwszPassword;
	private String launcherInstanceUUID;
	private String pwszPlanGUID;
	private List<JJobScriptNode> pAFNodeList;
	private long ulSessionNumber;
	private JJobScriptRestoreOptionSP pRestoreOptionSP;
	/**
	 * For a restore, the URLs of the SharePoint items to bring back from that session, handled
	 * with the options in pRestoreOptionSP.
	 */
	private List<String> pRestoreItemList;

	public long getUlJobID() {
		return ulJobID;
	}

	public void setUlJobID(long ulJobID) {
		this.ulJobID = ulJobID;
	}

	public int getUsJobType() {
		return usJobType;
	}

	public void setUsJobType(int usJobType) {
		this.usJobType = usJobType;
	}

	public int getUsJobMethod() {
		return usJobMethod;
	}

	public void setUsJobMethod(int usJobMethod) {
		this.usJobMethod = usJobMethod;
	}

	public String getPwszComments() {
		return pwszComments;
	}

	public void setPwszComments(String pwszComments) {
		this.pwszComments = pwszComments;
	}

	public long getDwThrottlingByKB() {
		return dwThrottlingByKB;
	}

	public void setDwThrottlingByKB(long dwThrottlingByKB) {
		this.dwThrottlingByKB = dwThrottlingByKB;
	}

	public String getPwszDestination() {
		return pwszDestination;
	}

	public void setPwszDestination(String pwszDestination) {
		this.pwszDestination = pwszDestination;
	}

	public String getPwszUserName() {
		return pwszUserName;
	}

	public void setPwszUserName(String pwszUserName) {
		this.pwszUserName = pwszUserName;
	}

	public String getPwszPassword() {
		return pwszPassword;
	}

	public void setPwszPassword(String pwszPassword) {
		this.pwszPassword = pwszPassword;
	}

	public String getLauncherInstanceUUID() {
		return launcherInstanceUUID;
	}

	public void setLauncherInstanceUUID(String launcherInstanceUUID) {
		this.launcherInstanceUUID = launcherInstanceUUID;
	}

	public String getPwszPlanGUID() {
		return pwszPlanGUID;
	}

	public void setPwszPlanGUID(String pwszPlanGUID) {
		this.pwszPlanGUID = pwszPlanGUID;
	}

	public List<JJobScriptNode> getPAFNodeList() {
		return pAFNodeList;
	}

	public void setPAFNodeList(List<JJobScriptNode> pAFNodeList) {
		this.pAFNodeList = pAFNodeList;
	}

	public long getUlSessionNumber() {
		return ulSessionNumber;
	}

	public void setUlSessionNumber(long ulSessionNumber) {
		this.ulSessionNumber = ulSessionNumber;
	}

	public JJobScriptRestoreOptionSP getPRestoreOptionSP() {
		return pRestoreOptionSP;
	}

	public void setPRestoreOptionSP(JJobScriptRestoreOptionSP pRestoreOptionSP) {
		this.pRestoreOptionSP = pRestoreOptionSP;
	}

	public List<String> getPRestoreItemList() {
		return pRestoreItemList;
	}

	public void setPRestoreItemList(List<String> pRestoreItemList) {
		this.pRestoreItemList = pRestoreItemList;
	}

	// backups of virtual machines
	private List<JJobScriptVSphereNode> pVSphereNodeList;

	public List<JJobScriptVSphereNode> getpVSphereNodeList() {
		return pVSphereNodeList;
	}

	public void setpVSphereNodeList(List<JJobScriptVSphereNode> pVSphereNodeList) {
		this.pVSphereNodeList = pVSphereNodeList;
	}
}
