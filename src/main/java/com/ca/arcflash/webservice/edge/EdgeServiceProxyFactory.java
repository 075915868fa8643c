package com.ca.arcflash.webservice.edge;

import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

/**
 * Makes the web service clients of the central console.
 */
public class EdgeServiceProxyFactory {

	/**
	 * A client of the console's service of the interface IName, at
	 * http://host:port/services/Name; null without a registration.
	 */
	public static <T> T createProxy(Class<T> type, EdgeRegInfo info) throws MalformedURLException {
		if (info == null) {
			return null;
		}
		String name = type.getSimpleName().substring(1);
		URL wsdl = new URL("http://" + info.getEdgeHost() + ":" + info.getEdgePort() + "/services/" + name + "?wsdl");
		return Service.create(wsdl, new QName(type.getAnnotation(WebService.class).targetNamespace(), name)).getPort(type);
	}
}
