package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.service.DownloadManager;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;
import com.ca.arcflash.webservice.service.extend.SharePointCopyService;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the services that run on their own when the web application starts, and stops them when
 * it stops.
 */
public class WebServiceContextListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		DownloadManager.getInstance().startRecycleThread();
		SharePointBackupService.getInstance().start();
		SharePointCopyService.getInstance().resumeAsync();
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		DownloadManager.getInstance().stopRecycleThread();
		SharePointCopyService.getInstance().destory();
		SharePointBackupService.getInstance().stop();
	}
}
