/*
 * Holds the settings of one node's replication run as a bean whose getters and setters store and
 * return fields unchanged, read from and written to XML by JAXB. The target list is told apart by
 * element name, and virtualType uses the same enum as the failover script.
 */
package com.ca.arcflash.jobscript.replication;

import com.ca.arcflash.jobscript.failover.VirtualizationType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * The replication job of a node (AFGuid): the backup destination holding its sessions and the
 * connection to it, the targets the sessions are converted to, the number of standby snapshots kept
 * there, where alerts are mailed, and the type of the targets.
 */
public class ReplicationJobScript {
	private String AFGuid;
	private String nodeName;
	private String agentUUID;
	private String jobUUID;
	private String backupDestination;
	private String backupDestUserName;
	/**
	 * Stored and returned as given; nothing in this class encrypts or decrypts it.
	 */
	private String backupDestPassword;
	private boolean backupToRPS;
	private int backupDestType;
	private boolean vsbWithoutHASupport;
	private long replicateTime;
	private int standbySnapshots;
	private String alertEmail;
	private VirtualizationType virtualType;
	/**
	 * Starts as an empty list, so a script with no targets reads back as empty rather than null,
	 * unless setReplicationDestination is handed null.
	 */
	private List<ReplicationDestination> replicationDestination = new ArrayList<ReplicationDestination>();

	public String getAFGuid() {
		return AFGuid;
	}

	public void setAFGuid(String aFGuid) {
		AFGuid = aFGuid;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getAgentUUID() {
		return agentUUID;
	}

	public void setAgentUUID(String agentUUID) {
		this.agentUUID = agentUUID;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public String getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(String backupDestination) {
		this.backupDestination = backupDestination;
	}

	public String getBackupDestUserName() {
		return backupDestUserName;
	}

	public void setBackupDestUserName(String backupDestUserName) {
		this.backupDestUserName = backupDestUserName;
	}

	public String getBackupDestPassword() {
		return backupDestPassword;
	}

	public void setBackupDestPassword(String backupDestPassword) {
		this.backupDestPassword = backupDestPassword;
	}

	/**
	 * Named with get rather than is although the value is a primitive boolean; JavaBeans accepts
	 * either prefix for a boolean property.
	 */
	public boolean getBackupToRPS() {
		return backupToRPS;
	}

	public void setBackupToRPS(boolean backupToRPS) {
		this.backupToRPS = backupToRPS;
	}

	public int getBackupDestType() {
		return backupDestType;
	}

	public void setBackupDestType(int backupDestType) {
		this.backupDestType = backupDestType;
	}

	public boolean isVsbWithoutHASupport() {
		return vsbWithoutHASupport;
	}

	public void setVsbWithoutHASupport(boolean vsbWithoutHASupport) {
		this.vsbWithoutHASupport = vsbWithoutHASupport;
	}

	public long getReplicateTime() {
		return replicateTime;
	}

	public void setReplicateTime(long replicateTime) {
		this.replicateTime = replicateTime;
	}

	public int getStandbySnapshots() {
		return standbySnapshots;
	}

	public void setStandbySnapshots(int standbySnapshots) {
		this.standbySnapshots = standbySnapshots;
	}

	public String getAlertEmail() {
		return alertEmail;
	}

	public void setAlertEmail(String alertEmail) {
		this.alertEmail = alertEmail;
	}

	/**
	 * Maps each list entry by element name: azureDestination holds an
	 * MSAzureReplicationDestination and ec2Destination an AmazonEC2Storage. The annotation sits on
	 * the getter, so the property carries the mapping, and an entry of another subclass has no
	 * element name here.
	 */
	@XmlElements({@XmlElement(name = "azureDestination", type = MSAzureReplicationDestination.class),
			@XmlElement(name = "ec2Destination", type = AmazonEC2Storage.class)})
	public List<ReplicationDestination> getReplicationDestination() {
		return replicationDestination;
	}

	/**
	 * Stores the caller's list itself rather than copying its entries, so later changes the caller
	 * makes to that list show through getReplicationDestination.
	 */
	public void setReplicationDestination(List<ReplicationDestination> replicationDestination) {
		this.replicationDestination = replicationDestination;
	}

	public VirtualizationType getVirtualType() {
		return virtualType;
	}

	public void setVirtualType(VirtualizationType virtualType) {
		this.virtualType = virtualType;
	}
}
