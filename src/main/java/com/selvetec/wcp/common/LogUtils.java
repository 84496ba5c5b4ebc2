/*
 * Writes audit log entries synchronously through LogService, either from plain module and
 * operation names or from a module ID resolved through ModuleService. Both services are fetched by
 * bean name from SpringContextUtil when the class is first initialized. The first overload takes
 * the user from the Shiro session and delegates to the second, which adds three-member admin
 * labels from SystemConfig. The module-ID overload swallows every exception, so a logging failure
 * there does not reach the caller.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.Log;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.LogService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
    static LogService logService = (LogService) SpringContextUtil.getBean("logServiceImpl");
    static ModuleService moduleService = (ModuleService) SpringContextUtil.getBean("moduleServiceImpl");

    private static final Logger logger = LoggerFactory.getLogger(LogUtils.class);

    public static void insertLog(String moduleName, String operateType, String action, String title, String param, HttpServletRequest request) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        insertLog(moduleName, operateType, action, title, param, user, request);
    }

    /**
     * When three-member management is enabled, the user's ID as text is checked against the audit,
     * security and system admin ID lists, in that order. The first match appends the role to the
     * operator name and prefixes the operation type, so an audit admin's type becomes the audit
     * prefix, an underscore and the original type.
     */
    public static void insertLog(String moduleName, String operateType, String action, String title, String param, User user, HttpServletRequest request) {
        Log log = new Log();
        log.setModuleName(moduleName);
        log.setOperateType(operateType);
        log.setAction(action);
        log.setParam(param);
        String ip = NetUtil.getIpAddr(request);
        SystemConfig systemConfig = null;
        // A failing SystemConfig lookup is ignored, and the entry is still saved, only without
        // role labels.
        try{
            systemConfig = SystemConfig.getInstance();
        }catch (Exception e){}
        if (user != null) {
            log.setOperateId(user.getUserId());
            log.setOperateName(user.getTrueName());
            if(systemConfig!=null&&systemConfig.getEnableThreeMemberManagement()!=null&&systemConfig.getEnableThreeMemberManagement()){
                String roleName = "";
                String prefixOperateType = "";
                if(systemConfig.getAuditAdminIds()!=null&&systemConfig.getAuditAdminIds().contains(user.getUserId().toString())){
                    roleName = "审计管理员";
                    prefixOperateType = "审计操作";
                }else if(systemConfig.getSecurityAdminIds()!=null&&systemConfig.getSecurityAdminIds().contains(user.getUserId().toString())){
                    roleName = "安全管理员";
                    prefixOperateType = "安全操作";
                }else if(systemConfig.getSystemAdminIds()!=null&&systemConfig.getSystemAdminIds().contains(user.getUserId().toString())){
                    roleName = "系统管理员";
                    prefixOperateType = "系统操作";
                }else{
                    roleName = "";
                }
                if (StringUtils.isNotEmpty(roleName)) {
                    log.setOperateName(user.getTrueName() + "[" + roleName + "]");
                }
                if(StringUtils.isNotEmpty(prefixOperateType)){
                    log.setOperateType(prefixOperateType+"_"+operateType);
                }
            }
        }
        log.setDocumentTitle(title);
        log.setOperateTime(new Date());
        log.setIpAddress(ip);
        logService.saveOrUpdate(log);
    }

    public static void insertLog(Long moduleId,Long keyId,String operateType, String action, String title, String param, HttpServletRequest request){
        try {
            String ip = NetUtil.getIpAddr(request);
            Log log = new Log();
            // Any exception from here on, including one from the module lookup, is swallowed by
            // the outer catch and no entry is saved.
            Module module = moduleService.getByIdModule(moduleId);
            log.setModuleName(module.getModuleName());
            log.setModuleId(moduleId);
            log.setKeyId(keyId);
            log.setOperateType(operateType);
            log.setAction(action);
            log.setDocumentTitle(title);
            log.setParam(param);
            try {
                // The URL is optional here: a failure while reading it leaves the URL unset
                // instead of dropping the entry.
                log.setUrl(request.getRequestURL()!=null ? request.getRequestURL().toString() : null);
            }catch(Exception e){}
            log.setIpAddress(ip);
            // 从session中获取当前登录人信息
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            // Unlike the other overloads, this one applies no admin role label.
            if (user != null) {
                log.setOperateId(user.getUserId());
                log.setOperateName(user.getTrueName());
            }
            log.setOperateTime(new Date());
            logService.saveOrUpdate(log);
        } catch (Exception e) {
        }
    }
}
