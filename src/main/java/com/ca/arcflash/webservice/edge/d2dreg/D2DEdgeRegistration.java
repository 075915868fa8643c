package com.ca.arcflash.webservice.edge.d2dreg;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;

/**
 * This node's registration with the central console: the settings edge.host and edge.port.
 */
public class D2DEdgeRegistration {

	/**
	 * The console the application is registered with; null when edge.host is empty.
	 */
	public EdgeRegInfo getEdgeRegInfo(ApplicationType application) {
		String host = CommonUtil.getSetting("edge.host");
		if (StringUtil.isEmptyOrNull(host)) {
			return null;
		}
		EdgeRegInfo info = new EdgeRegInfo();
		info.setEdgeHost(host);
		info.setEdgePort(Integer.parseInt(CommonUtil.getSetting("edge.port")));
		return info;
	}
}
