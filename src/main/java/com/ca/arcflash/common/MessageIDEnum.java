/*
 * Lists the message IDs of activity log entries and maps a replication error code to its ID by
 * naming the constant after the code text; a code with no such constant gets MsgID_UninitResKey.
 */
package com.ca.arcflash.common;

/**
 * Message IDs of the activity log entries.
 */
public enum MessageIDEnum {
	/**
	 * Returned as the fallback for error codes that match no constant.
	 */
	MsgID_UninitResKey,
	MsgID_autoprotection2jobsrunning,
	MsgID_autoprotectionlicensefailed,
	MsgID_autoprotectionnewvm,
	MsgID_autoprotectionremovevm,
	MsgID_autoprotectionskipvmcreatedbyudp,
	MsgID_autoprotectionstart,
	MsgID_failover_azure_fail_revert_snapshot,
	MsgID_failover_ret_msg,
	MsgID_replication_conver_cloud_fail_unexpected,
	MsgID_replication_convert_failed_to_find_bootable_disks,
	MsgID_replication_convert_failed_to_prepare_bootable_process,
	MsgID_replication_convert_failed_to_start_bootable_process,
	MsgID_replication_exceed_azure_data_disk_size,
	MsgID_replication_exceed_azure_os_disk_size,
	MsgID_replication_fail_get_cloud_conn,
	MsgID_replication_fail_to_delete_blob_snapshot,
	MsgID_replication_fail_to_list_blob_snapshot,
	MsgID_replication_fail_to_revert_to_snapshot,
	MsgID_replication_fail_to_take_blob_snapshot,
	MsgID_replication_failed_lock_sessions,
	MsgID_replication_get_next_session,
	MsgID_replication_no_backup_session,
	MsgID_replication_ret_msg,
	MsgID_replication_session,
	MsgID_replication_sessions,
	MsgID_retrypolicy_for_missed_scheduletype_scheduled,
	MsgID_retrypolicy_for_missed_skipped_next,
	MsgID_retrypolicy_for_missed_skipped_running,
	MsgID_virtual_conversion_provision_point_smart_finish,
	MsgID_virtual_conversion_provision_point_smart_start,
	MsgID_vspherebackupjoblicenseexpired,
	/**
	 * Code "16387" resolves here, because the lookup builds exactly this name.
	 */
	MsgID_replication_err_16387;

	/**
	 * The message ID of a replication error code (MsgID_replication_err_&lt;code&gt;), or
	 * MsgID_UninitResKey for a code without one.
	 */
	public static MessageIDEnum getEnumByReplcationErrCode(String code) {
		try {
			// valueOf matches the name exactly, so "016387" misses, and a null code builds a name
			// ending in "null", which misses too.
			return valueOf("MsgID_replication_err_" + code);
		} catch (IllegalArgumentException e) {
			// An unmatched code, such as "5", throws IllegalArgumentException, which is caught
			// here.
			return MsgID_UninitResKey;
		}
	}
}
