/*
 * Records a configuration log entry after each method annotated with ConfigLog returns normally.
 * The advice reads the annotation from the target class's method, serialises the call arguments
 * through JSONUtil, adds the request URL, session user and the address from NetUtil.getIpAddr, and
 * saves the entry through CnfLogService; a method that throws is not logged.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.data.entity.config.CnfLog;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.CnfLogService;

import java.lang.reflect.Method;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class ConfigLogAopAction {
    @Autowired
    private CnfLogService cnfLogservice;

    private static final Logger logger = LoggerFactory.getLogger(ConfigLogAopAction.class);

    @Pointcut("@annotation(com.selvetec.wcp.common.ConfigLog)")
    public void logPointCut(){}

    /**
     * Fires only on normal return, and must run on a request thread because the request attributes
     * are dereferenced directly.
     */
    @AfterReturning(pointcut = "logPointCut()")
    public void doAfterReturning(JoinPoint joinPoint) {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes()).getRequest();
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        String ip = NetUtil.getIpAddr(request);

        // 重新解析动作名称
        String methodName = joinPoint.getSignature().getName();
        // The method is looked up by name among the target class's public methods, not taken from
        // the signature; with several of that name the first listed is used, and no match gives
        // null.
        Method method = currentMethod(joinPoint, methodName);
        ConfigLog configLog = method.getAnnotation(ConfigLog.class);
        String moduleName = configLog.moduleName();
        // The enum constant's name is stored as the operation type.
        String operateType = configLog.operateType().name();
        String action = configLog.action();

        Object[] args = joinPoint.getArgs();
        String params = JSONUtil.obj2String(args);

        CnfLog cnfLog = new CnfLog();
        cnfLog.setModuleName(moduleName);
        cnfLog.setOperateType(operateType);
        cnfLog.setAction(action);
        cnfLog.setUrl(request.getRequestURL().toString());
        cnfLog.setParam(params);
        if (user != null) {
            cnfLog.setOperateId(user.getUserId());
            cnfLog.setOperateName(user.getTrueName());
        }
        cnfLog.setOperateTime(new Date());
        cnfLog.setIpAddress(ip);

        // A save failure logs only its message and is swallowed, so the advised call's result is
        // unaffected.
        try {
            cnfLogservice.saveOrUpdate(cnfLog);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }
    private Method currentMethod(JoinPoint joinPoint, String methodName){
        Method[] methods = joinPoint.getTarget().getClass().getMethods();
        Method resultMethod = null;
        for (Method method : methods) {
            if(method.getName().equals(methodName)){
                resultMethod = method;
                break;
            }
        }
        return resultMethod;
    }
}
