package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.aspects.D2DWebServiceEncryptionAtAspectJ;
import com.ca.arcflash.webservice.data.restore.DownloadTaskParam;
import com.ca.arcflash.webservice.service.DownloadManager;
import com.ca.arcflash.webservice.service.ServiceException;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The SOAP endpoint. Each operation is written in the woven form: the public web method makes its
 * join point and hands the closure FlashServiceImpl$AjcClosureN to the aspect, and the closure runs
 * the static body. A ServiceException leaves a body as a SOAP fault whose fault code is its error
 * code.
 */
@WebService(serviceName = "FlashService")
public class FlashServiceImpl {
	private static final JoinPoint.StaticPart ajc$tjp_544;

	static {
		Factory factory = new Factory("FlashServiceImpl.java", FlashServiceImpl.class);
		ajc$tjp_544 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "prepareDownloadLink",
				"com.ca.arcflash.webservice.FlashServiceImpl", "com.ca.arcflash.webservice.data.restore.DownloadTaskParam",
				"param", "", "java.lang.String"), 41);
	}

	/**
	 * Prepares the download of files of a recovery point; the returned task id is the tid
	 * parameter of the download servlet.
	 */
	@WebMethod
	public String prepareDownloadLink(DownloadTaskParam param) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_544, this, this, param);
		return (String) D2DWebServiceEncryptionAtAspectJ.aspectOf().aroundWebMethod(
				new FlashServiceImpl$AjcClosure1089(new Object[] {this, param, jp}).linkClosureAndJoinPoint(69648));
	}

	static String prepareDownloadLink_aroundBody1088(FlashServiceImpl ajc$this, DownloadTaskParam param, JoinPoint jp) {
		try {
			return DownloadManager.getInstance().prepareDownloadLink(param);
		} catch (ServiceException e) {
			throw convertServiceException(e);
		}
	}

	private static SOAPFaultException convertServiceException(ServiceException e) {
		try {
			return new SOAPFaultException(SOAPFactory.newInstance().createFault(e.getMessage(), new QName(e.getErrorCode())));
		} catch (SOAPException ex) {
			throw new WebServiceException(ex);
		}
	}
}
