package com.ca.arcflash.webservice.scheduler.extend;

/**
 * The copy job of advanced copy schedules. The plans here are SharePoint plans, so it copies as
 * SharePointCopyJob does.
 */
public class Office365CopyJob extends SharePointCopyJob {
}
