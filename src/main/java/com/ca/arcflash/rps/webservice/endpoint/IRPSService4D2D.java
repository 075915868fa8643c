package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;

import javax.jws.WebService;

/**
 * The web service a recovery point server offers its backup nodes.
 */
@WebService(targetNamespace = IRPSService4D2D.NAMESPACE)
public interface IRPSService4D2D {
	String NAMESPACE = "http://endpoint.webservice.rps.arcflash.ca.com/";

	DataStoreHealthStatus getDataStoreHealthStatus(String dataStoreUUID);

	DataStoreStatusListElem[] getDataStoreStatus(String dataStoreUUID);
}
