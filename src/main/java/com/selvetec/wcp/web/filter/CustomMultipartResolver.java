/*
 * Commons-based multipart resolver that reports any request whose URI contains
 * general/uploadFileKG as not multipart, leaving that body unparsed; other requests get the
 * default check.
 */
package com.selvetec.wcp.web.filter;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.commons.CommonsMultipartResolver;

public class CustomMultipartResolver extends CommonsMultipartResolver {
    //general/uploadFileKG 的请求不按 multipart 解析
    @Override
    public boolean isMultipart(HttpServletRequest request) {
        if (request.getRequestURI().contains("general/uploadFileKG")) {
            return false;
        }
        return super.isMultipart(request);
    }
}
