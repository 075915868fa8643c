/*
 * Defines the error codes as String constants whose value is their own name; the string, not the
 * field, is what reaches clients and the message lookup, so a renamed field keeps working for them
 * only while its string stays the same.
 */
package com.ca.arcflash.webservice;

/**
 * Error codes of the web service. A fault sent to a client carries the code as its fault code, and
 * WebServiceMessages holds the message of each code under the same key.
 */
public class FlashServiceErrorCode {
	public static final String Common_NullParameter = "Common_NullParameter";
	/**
	 * convertException gives this code to every exception that is not a ServiceException, after
	 * logging the original.
	 */
	public static final String Common_ErrorOccursInService = "Common_ErrorOccursInService";
	public static final String Common_General_Message = "Common_General_Message";
	public static final String Common_OtherJobIsRunning = "Common_OtherJobIsRunning";
	public static final String Common_ServiceSessionTimeout = "Common_ServiceSessionTimeout";
	public static final String CopyJob_InvalidSessionPath = "CopyJob_InvalidSessionPath";
	public static final String CopyJob_SameSourceDestPath = "CopyJob_SameSourceDestPath";
	public static final String DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION = "DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION";
	public static final String OFFICE365_SERVER_GET_MAILBOX_FAIL = "OFFICE365_SERVER_GET_MAILBOX_FAIL";
	public static final String VCM_VSB_CLOUD_CONNECT_ERROR = "VCM_VSB_CLOUD_CONNECT_ERROR";
	public static final String VCM_VSB_CLOUD_LOGIN_ERROR = "VCM_VSB_CLOUD_LOGIN_ERROR";
	public static final String VCM_VSB_CLOUD_PROXY_INSTANCE_AVAILZONE_ERROR = "VCM_VSB_CLOUD_PROXY_INSTANCE_AVAILZONE_ERROR";
	public static final String VCM_VSB_CLOUD_PROXY_INSTANCE_ERROR = "VCM_VSB_CLOUD_PROXY_INSTANCE_ERROR";
	public static final String VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_IN_CLOUD = "VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_IN_CLOUD";
	public static final String VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_MATCH = "VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_MATCH";
	public static final String VCM_VSB_CLOUD_SECURITY_GROUP_ERROR = "VCM_VSB_CLOUD_SECURITY_GROUP_ERROR";
	public static final String VCM_VSB_CLOUD_SECURITY_GROUP_VPC_ERROR = "VCM_VSB_CLOUD_SECURITY_GROUP_VPC_ERROR";
	public static final String VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR = "VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR";
}
