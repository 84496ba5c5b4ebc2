/*
 * Turns every exception raised by a Spring MVC handler into a JSON payload for Ajax requests, or a
 * page or redirect for other requests. resolveException first tries specialExceptionResolve, which
 * maps known framework, Shiro and license exceptions to HttpExceptionEnum entries and builds the
 * answer through result. Anything unmapped, or any failure while mapping, falls back to
 * errorResult, which uses code 400 for rejected SQL conditions and 500 otherwise. Both paths end
 * in jsonResult or normalResult, chosen by the X-Requested-With header. In those, code 401 leads
 * to the login URL and code 450 to the license page.
 */
package com.selvetec.wcp.web.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.spring.FastJsonJsonView;
import com.selvetec.wcp.common.CustomSqlGuard;
import com.selvetec.wcp.common.LicenseUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.core.Ordered;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * Spring统一异常处理器
 *
 */
public class SpringHandlerExceptionResolver implements HandlerExceptionResolver, Ordered {

    private static Logger logger = LoggerFactory.getLogger(SpringHandlerExceptionResolver.class);
    /**
     * Lower order values run first, so Integer.MIN_VALUE places this resolver ahead of the others.
     * Because it returns a view for each exception it handles, later resolvers are not reached.
     */
    private int order = Integer.MIN_VALUE;

    @Override
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {
    	// This is the only place the response status is set; every other error code travels only
    	// in the body or model.
    	if(ex instanceof CustomSqlGuard.RejectedConditionException) {
    		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    	}
        /** 异常统一处理,只需要在此进行扩展即可 **/
        ModelAndView mv = specialExceptionResolve(ex, request);
        // Null means the exception had no dedicated mapping.
        if (null == mv) {
            mv = errorResult(ex, request);
        }
        return mv;

    }

    private ModelAndView specialExceptionResolve(Exception ex,
            HttpServletRequest request) {
        // MissingPathVariableException and MissingServletRequestParameterException both extend
        // ServletRequestBindingException, so they must be tested before it or they would get the
        // binding code instead of code 5.
        try {
            if (ex instanceof NoHandlerFoundException) {
                return result(HttpExceptionEnum.NOT_FOUND_EXCEPTION, request, ex);
            } else if (ex instanceof HttpRequestMethodNotSupportedException) {
                return result(HttpExceptionEnum.NOT_SUPPORTED_METHOD_EXCEPTION, request, ex);
            } else if (ex instanceof HttpMediaTypeNotSupportedException) {
                return result(HttpExceptionEnum.NOT_SUPPORTED_MEDIA_TYPE_EXCEPTION, request, ex);
            } else if (ex instanceof HttpMediaTypeNotAcceptableException) {
                return result(HttpExceptionEnum.NOT_ACCEPTABLE_MEDIA_TYPE_EXCEPTION, request, ex);
            } else if (ex instanceof MissingPathVariableException) {
                return result(HttpExceptionEnum.MISSING_REQUEST_PARAMETER_EXCEPTION, request, ex);
            } else if (ex instanceof MissingServletRequestParameterException) {
                return result(HttpExceptionEnum.MISSING_REQUEST_PARAMETER_EXCEPTION, request, ex);
            } else if (ex instanceof ServletRequestBindingException) {
                return result(HttpExceptionEnum.REQUEST_BINDING_EXCEPTION, request, ex);
            } else if (ex instanceof ConversionNotSupportedException) {
                return result(HttpExceptionEnum.NOT_SUPPORTED_CONVERSION_EXCEPTION, request, ex);
            } else if (ex instanceof TypeMismatchException) {
                return result(HttpExceptionEnum.TYPE_MISMATCH_EXCEPTION, request, ex);
            } else if (ex instanceof HttpMessageNotReadableException) {
                return result(HttpExceptionEnum.MESSAGE_NOT_READABLE_EXCEPTION, request, ex);
            } else if (ex instanceof HttpMessageNotWritableException) {
                return result(HttpExceptionEnum.MESSAGE_NOT_WRITABLE_EXCEPTION, request, ex);
            } else if (ex instanceof MethodArgumentNotValidException) {
                return result(HttpExceptionEnum.NOT_VALID_METHOD_ARGUMENT_EXCEPTION, request, ex);
            } else if (ex instanceof MissingServletRequestPartException) {
                return result(HttpExceptionEnum.MISSING_REQUEST_PART_EXCEPTION, request, ex);
            } else if (ex instanceof BindException) {
                return result(HttpExceptionEnum.BIND_EXCEPTION, request, ex);
            } else if (ex instanceof AsyncRequestTimeoutException) {
                return result(HttpExceptionEnum.ASYNC_REQUEST_TIMEOUT_EXCEPTION, request, ex);
            } else if (ex instanceof UnauthenticatedException) {
                return result(HttpExceptionEnum.UNAUTHENTICATED_EXCEPTION, request, ex);
            } else if (ex instanceof UnauthorizedException) {
                return result(HttpExceptionEnum.UNAUTHORIZED_EXCEPTION, request, ex);
            } else if (ex instanceof LicenseException) {
                return result(HttpExceptionEnum.UNLICENSE_EXCEPTION, request, ex);
            }
            return null;
        } catch (Exception handlerException) {
            // An exception thrown while building the mapped response is logged, and the original
            // exception then goes through errorResult.
            logger.warn("Handling of [" + ex.getClass().getName() + "] resulted in Exception", handlerException);
            return null;
        }
    }

    
    
    private boolean isAjax(HttpServletRequest request) {
        // Only this header marks a request as Ajax; a client that omits it gets the page or
        // redirect form.
        return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
    }

    /**
     * The message comes from the exception and may be null. The URL here excludes the query
     * string.
     */
    private ModelAndView errorResult(Exception ex, HttpServletRequest request) {
        String message = ex.getMessage();
        String url = request.getRequestURI();
        String detailMessage = "";
        // Rejected SQL conditions return at once with code 400, an empty detail and no stack trace
        // logged.
        if(ex instanceof CustomSqlGuard.RejectedConditionException) {
        	if (isAjax(request)) {
                return jsonResult(400, message, "", url, request);
            } else {
                return normalResult(400, message, "", url, request);
            }
        } else if (ex instanceof UserFriendlyException) {
            UserFriendlyException uf = (UserFriendlyException) ex;
            // User-friendly exceptions expose their details to the client and are not logged.
            detailMessage = uf.getDetails();
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String s = sw.toString();
            // Only CRLF sequences become <br />, so a trace printed with bare LF separators keeps
            // its newlines.
            s = s.replaceAll("\r\n", "<br />");
            logger.error(s);
        }

        if (isAjax(request)) {
            return jsonResult(500, message, detailMessage, url, request);
        } else {
            return normalResult(500, message, detailMessage, url, request);
        }
    }

    /**
     * Starts from the enum's code and message. Only license exceptions replace the message, with
     * their own text.
     */
    private ModelAndView result(HttpExceptionEnum httpException, HttpServletRequest request, Exception ex) {
        int code = httpException.getCode();
        String message = httpException.getMessage();
        String detailMessage = "";
        String url = request.getRequestURI();
        String queryString = request.getQueryString();
        // The query string is appended so a login redirect can return to the exact page, e.g.
        // /doc/view?id=3.
        if (queryString != null && !"".equals(queryString)) {
            url = url + "?" + queryString;
        }
        if (ex instanceof UnauthenticatedException) {
            detailMessage = "请登录后再进行操作。";
            // Reassigned to the same values the enum entries already hold, so this code stays
            // fixed even if the enum changes.
            code = 401;
        } else if (ex instanceof UnauthorizedException) {
            detailMessage = "你未授权此操作，请联系管理员进行授权。";
            code = 403;
        } else if(ex instanceof LicenseException) {
        	message = ex.getMessage();
        }else { 
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String s = sw.toString();
            s = s.replaceAll("\r\n", "<br />");
            logger.error(s);
        }
        if (isAjax(request)) {
            return jsonResult(code, message, detailMessage, url, request);
        } else {
            return normalResult(code, message, detailMessage, url, request);
        }
    }
    

    /**
     * Builds the non-Ajax answer: a redirect for 401, the license page for 450, and the error page
     * for every other code, including 403.
     */
    private ModelAndView normalResult(int code, String message, String detailMessage, String requestUrl, HttpServletRequest request) {
        Map<String, Object> model = new HashMap<String, Object>();
        if (code == 401) {
            model.put("resultUrl", requestUrl);

            // Used only if reading the configured login URL throws LicenseException. For example,
            // a configured value of /sso gives redirect:/sso/login.
            String loginUrl = "/account";
            try {
                loginUrl = SystemConfig.getInstance().getLoginControllerUrl();
            } catch (LicenseException e) {
                logger.error(e.getMessage(), e);
            }
            return new ModelAndView("redirect:" + (loginUrl + "/login"), model);
        }else if(code == 450){
        	model.put("errorMessage", message);
        	model.put("licenseInfo", LicenseUtil.getLicenseInfo());
        	model.put("machineCode", LicenseUtil.getMachineCode());
        	return new ModelAndView("/nolicense", model);
        } else {
            model.put("errorMessage", message);
            model.put("errorDetailMessage", detailMessage);
            return new ModelAndView("/error", model);
        }
    }

    /**
     * Wraps the error in an AjaxResponse rendered as JSON. The success flag is true only for 401,
     * and that response also carries the login target URL.
     */
    private ModelAndView jsonResult(int code, String message, String detailMessage, String requestUrl, HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        FastJsonJsonView view = new FastJsonJsonView();
        AjaxResponse result = new AjaxResponse(new ErrorInfo(code, message, detailMessage), code == 401 ? true : false);
        if (code == 401) {
            String contextPath = request.getContextPath();
            // Normalises a root context path of "/" to empty so the URL does not start with a
            // double slash.
            if (contextPath.equals("/")) {
                contextPath = "";
            }

            String loginUrl = contextPath + "/account";
            try {
                // For example, context path /wcp and a configured URL of /account give a target
                // URL of /wcp/account/login.
                loginUrl = contextPath + SystemConfig.getInstance().getLoginControllerUrl();
            } catch (LicenseException e) {
                logger.error(e.getMessage(), e);
            }
            result.setTargetUrl(loginUrl + "/login");
        }
        // fastjson turns the response object into a JSONObject whose properties become the view's
        // attributes, which FastJsonJsonView then writes as the JSON body.
        view.setAttributesMap((JSONObject) JSON.toJSON(result));
        mv.setView(view);
        return mv;
    }
}
