/*
 * License failure; the exception resolver maps it to code 450 and shows this exception's own
 * message.
 */
package com.selvetec.wcp.web.common;

import com.selvetec.wcp.common.WcpException;

/**
 * 许可(license)相关异常
 *
 */
public class LicenseException extends WcpException {

	public LicenseException(String message) {
		super(message);
	}

}
