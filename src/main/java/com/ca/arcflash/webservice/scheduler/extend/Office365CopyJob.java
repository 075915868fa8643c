package com.ca.arcflash.webservice.scheduler.extend;

/**
 * The copy job of Office365 plans. The plan service it would ask for mails and due recovery points
 * is not part of this tree, so it stays abstract and Quartz cannot run it.
 */
public abstract class Office365CopyJob extends ExtendCopyJob {
}
