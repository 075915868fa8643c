/*
 * Builds JAX-WS clients for a recovery point server's RPSService4D2D service. getServiceByHost
 * unpacks an RpsHost into address, credentials and scheme. getRPSServiceClient then loads the
 * server's WSDL, takes the port and puts the user and password in the request context, where
 * JAX-WS sends them as HTTP basic authentication.
 */
package com.ca.arcflash.webservice.service.rps;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

/**
 * Makes the web service clients of recovery point servers.
 */
public class RPSServiceProxyManager {
	private static final QName SERVICE_NAME = new QName(IRPSService4D2D.NAMESPACE, "RPSService4D2D");

	/**
	 * A client of the server's service at protocol://host:port/services/RPSService4D2D that logs
	 * on with the user and password.
	 */
	public static IRPSService4D2D getRPSServiceClient(String host, String user, String pwd, int port, String protocol,
			String uuid) throws MalformedURLException {
		URL wsdl = new URL(protocol + "://" + host + ":" + port + "/services/RPSService4D2D?wsdl");
		IRPSService4D2D client = Service.create(wsdl, SERVICE_NAME).getPort(IRPSService4D2D.class);
		((BindingProvider) client).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, user);
		((BindingProvider) client).getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, pwd);
		return client;
	}

	public static IRPSService4D2D getServiceByHost(RpsHost host) throws MalformedURLException {
		// isHttpProtocol true picks http, false picks https.
		return getRPSServiceClient(host.getRhostname(), host.getUsername(), host.getPassword(), host.getPort(),
				host.isHttpProtocol() ? "http" : "https", host.getUuid());
	}
}
