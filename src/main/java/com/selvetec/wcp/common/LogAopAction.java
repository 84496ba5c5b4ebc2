/*
 * Records audit log entries for methods annotated with SystemLog and writes them to storage in
 * batches. After such a method returns normally, doAfterReturning builds a Log from the
 * annotation, the HTTP request, the Shiro session user and the serializable arguments. It only
 * puts the entry into a static queue shared by all callers. A scheduled timer runs every two
 * seconds and hands the queued entries to the task executor, which drains them and saves them in
 * one batch through LogService. Methods that throw are not logged, because the advice runs only
 * after a normal return.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.data.entity.management.Log;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.LogService;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class LogAopAction {
    @Autowired
    private LogService logService;

    @Resource(name = "taskExecutor")
    private TaskExecutor taskExecutor;

    private static final Logger logger = LoggerFactory.getLogger(LogAopAction.class);

    /**
     * volatile is required for the double-checked locking in getQueueInstance, so every thread
     * sees a fully constructed queue.
     */
    private static volatile Queue<Log> dataQueue;

    public static Queue<Log> getQueueInstance() {
        if (dataQueue == null) {
            synchronized (LogAopAction.class) {
                if (dataQueue == null) {
                    dataQueue = new LinkedBlockingQueue<Log>();
                }
            }
        }
        return dataQueue;
    }

    @Pointcut(value = "@annotation(com.selvetec.wcp.common.SystemLog)")
    public void logPointCut() {

    }

    @AfterReturning("logPointCut()")
    public void doAfterReturning(JoinPoint joinPoint) {
        // The request is taken from RequestContextHolder, so this advice relies on a web request
        // being bound to the current thread.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // 从session中获取当前登录人信息
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        String ip = NetUtil.getIpAddr(request);
        String methodName = joinPoint.getSignature().getName();
        // 获取对应方法
        Method method = currentMethod(joinPoint, methodName);
        SystemLog systemLog = method.getAnnotation(SystemLog.class);
        String moduleName = systemLog.moduleName();
        String operateType = systemLog.operateType().name();
        String action = systemLog.action();
        // 获取对应方法中的参数列表
        Object[] args = joinPoint.getArgs();
        List<Object> argList = new ArrayList<>();
        // Null arguments and arguments whose class is not Serializable are dropped before the list
        // is converted to JSON.
        for (Object object : args) {
            if (object != null && Serializable.class.isAssignableFrom(object.getClass())) {
                argList.add(object);
            }
        }
        String params = JSONUtil.obj2String(argList);
        Log log = new Log();
        log.setModuleName(moduleName);
        log.setOperateType(operateType);
        log.setAction(action);
        log.setUrl(request.getRequestURL().toString());
        log.setParam(params);
        if (user != null) {
            log.setOperateId(user.getUserId());
            log.setOperateName(user.getTrueName());
            String roleName = user.getRoles().toString();
            // Roles are matched against the string form of the role collection, in this order. The
            // first admin role found gives the label appended to the operator name; a user with
            // none of these roles keeps the plain name.
            if (roleName.contains("AuditAdmin_3Y")) {
                roleName = "审计管理员";
            } else if (roleName.contains("SecurityAdmin_3Y")) {
                roleName = "安全管理员";
            } else if (roleName.contains("SystemAdmin_3Y")) {
                roleName = "系统管理员";
            } else {
                roleName = "";
            }
            if (StringUtils.isNotEmpty(roleName)) {
                log.setOperateName(user.getTrueName() + "[" + roleName + "]");
            }
        }
        log.setOperateTime(new Date());
        log.setIpAddress(ip);
        // Nothing is written to storage here; saving happens later in commitLogPool, off the
        // request thread.
        getQueueInstance().offer(log);
    }

    public void commitLogPool() {
        // The size is captured before the task starts, so entries added in the meantime wait for
        // the next run. Polls that return null are skipped, so two overlapping runs never put
        // nulls into a batch.
        final int size = getQueueInstance().size();
        if (size > 0) {
            taskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    List<Log> logs = new ArrayList<Log>();
                    for (int i = 0; i < size; i++) {
                        Log log = getQueueInstance().poll();
                        if (log != null) {
                            logs.add(log);
                        }
                    }
                    logService.saveOrUpdateBatch(logs);
                }
            });
        }
    }

    /**
     * The cron seconds field 0/2 fires every 2 seconds.
     */
    @Scheduled(cron = "0/2 * * * * ?")
    public void timer() {
        commitLogPool();
    }

    private static class saveLog implements Runnable {
        private Log log;
        private LogService logService;

        public saveLog() {
        }

        public saveLog(Log log, LogService logService) {
            this.log = log;
            this.logService = logService;
        }

        public void run() {
            try {
                logService.save(log);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    private Method currentMethod(JoinPoint joinPoint, String methodName) {
        // Only public methods are searched. The first method with the same name and exactly equal
        // parameter types wins, and null is returned when none matches.
        Method[] methods = joinPoint.getTarget().getClass().getMethods();
        Method resultMethod = null;
        Class<?>[] parameterTypes = ((MethodSignature) joinPoint.getSignature()).getParameterTypes();
        for (Method method : methods) {
            if (method.getName().equals(methodName)
                    && Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                resultMethod = method;
                break;
            }
        }
        return resultMethod;
    }
}
