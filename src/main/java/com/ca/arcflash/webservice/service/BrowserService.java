package com.ca.arcflash.webservice.service;

/**
 * The service that browses the folders of the node and of its destinations.
 */
public class BrowserService extends BaseService {
	private static final BrowserService instance = new BrowserService();

	private BrowserService() {
	}

	public static BrowserService getInstance() {
		return instance;
	}
}
