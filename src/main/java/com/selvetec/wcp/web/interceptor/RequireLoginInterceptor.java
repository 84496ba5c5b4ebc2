/*
 * Spring MVC interceptor that gates handler methods annotated with RequireLogin. Logged-in Shiro
 * subjects and unannotated methods pass; an anonymous request to an annotated method passes only
 * when its flag parameter equals one of the comma-separated values configured on
 * InterceptorMappers. Returning false stops the handler from running, and the other two hooks do
 * nothing.
 */
package com.selvetec.wcp.web.interceptor;

import com.selvetec.wcp.web.annotation.RequireLogin;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class RequireLoginInterceptor implements HandlerInterceptor {

    /**
     * Set through setInterceptorMappers; preHandle reads it on the anonymous path, so it must be
     * configured before such a request arrives.
     */
    InterceptorMappers interceptorMappers;

    public void setInterceptorMappers(InterceptorMappers interceptorMappers) {
        this.interceptorMappers = interceptorMappers;
    }

    public static final String FLAG = "flag";


    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Method method = handlerMethod.getMethod();
        RequireLogin annotation = method.getAnnotation(RequireLogin.class);
        if (!ObjectUtils.isEmpty(annotation) && SecurityUtils.getSubject().getPrincipal() == null) {
            String flag = request.getParameter(FLAG);
            // A missing or empty flag is refused before the configured list is consulted.
            if (ObjectUtils.isEmpty(flag)) {
                return false;
            }
            List<String> mapperList = this.interceptorMappers.getMapperList();
            for (String value : mapperList) {
                // Exact, case-sensitive match: with mappers "a,b", flag "a" passes but "A" does
                // not.
                if (flag.equals(value)) {
                    return true;
                }
            }
            return false;
        }else{
            return true;
        }
    }

    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

    }

    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

    }

    public static class InterceptorMappers {
        private String mappers;

        public String getMappers() {
            return mappers;
        }

        public void setMappers(String mappers) {
            this.mappers = mappers;
        }

        /**
         * Splits on commas without trimming, so "a, b" yields "a" and " b"; a null or empty string
         * yields an empty list, which makes every flag fail.
         */
        public List<String> getMapperList() {
            if (ObjectUtils.isEmpty(this.mappers)) return Collections.EMPTY_LIST;
            return Arrays.asList(this.mappers.split(","));
        }
    }
}
