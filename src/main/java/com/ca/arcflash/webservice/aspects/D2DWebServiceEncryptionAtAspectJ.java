package com.ca.arcflash.webservice.aspects;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * The aspect that logs the web service's operations and the native calls. The code is built with
 * plain javac, so the aspect is called by hand: each web method hands its closure to
 * aroundWebMethod, and native calls are wrapped in loggBefore and loggAfter.
 */
public class D2DWebServiceEncryptionAtAspectJ {
	private static final Logger logger = Logger.getLogger(D2DWebServiceEncryptionAtAspectJ.class);
	private static final D2DWebServiceEncryptionAtAspectJ instance = new D2DWebServiceEncryptionAtAspectJ();

	public static D2DWebServiceEncryptionAtAspectJ aspectOf() {
		return instance;
	}

	public void loggBefore(JoinPoint joinPoint) {
		logger.debug("Enter " + joinPoint.getSignature().toLongString());
	}

	public void loggAfter(JoinPoint joinPoint) {
		logger.debug("Leave " + joinPoint.getSignature().toLongString());
	}

	/**
	 * Logs the operation and runs it. The bodies the closures run throw no checked exception.
	 */
	public Object aroundWebMethod(ProceedingJoinPoint joinPoint) {
		loggBefore(joinPoint);
		try {
			return joinPoint.proceed();
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new IllegalStateException(t);
		} finally {
			loggAfter(joinPoint);
		}
	}
}
