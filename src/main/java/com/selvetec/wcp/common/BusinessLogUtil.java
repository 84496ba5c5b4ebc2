/*
 * Builds business log entries from the current web request and Shiro session, buffers them in a
 * static in-memory queue, and passes them to LogService in batches off the request thread. Info
 * fills a Log with module, key, operation, URL, serialised arguments, session user and the address
 * from NetUtil.getIpAddr; when no document title is given, parserTableKeyword derives one by
 * running the module's main-table keyword through ExpressionParser with the arguments or a stored
 * row loaded. Every two seconds the scheduled timer calls commitLogPool, which hands the queued
 * entries to the task executor for one batch save.
 */
package com.selvetec.wcp.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.Log;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.form.IFormData;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.management.LogService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class BusinessLogUtil {

    @Autowired
    private LogService logService;
    @Autowired
    private TableService tableService;
    @Autowired
    private ModuleService moduleService;

    @Autowired
    protected IFormData iFormData;

    @Resource(name = "taskExecutor")
    private TaskExecutor taskExecutor;

    /**
     * Shared by every instance and thread; volatile plus the synchronized getter means the queue
     * is created once.
     */
    private static volatile Queue<Log> dataQueue;
    private static final Logger logger = LoggerFactory.getLogger(BusinessLogUtil.class);

    /**
     * Creates a LinkedBlockingQueue without a capacity, so offer in Info does not block and fails
     * only past Integer.MAX_VALUE entries.
     */
    public static synchronized Queue<Log> getQueueInstance() {
        if (dataQueue == null) {
            dataQueue = new LinkedBlockingQueue<Log>();
        }
        return dataQueue;
    }

    /**
     * 业务记录日志到数据库
     * @param moduleId       模块id
     * @param moduleName    模块名称,可以为空
     * @param keyId         主键id,可以为空
     * @param operateType   操作类型,可以为空
     * @param action        动作,可以为空
     * @param documentTitle 文档标题(即你操作的是什么,比如删除这么东西的名字,转交给那么供应商的名字,可以为空
     * @param args          传递的参数
     */
    public void Info(long moduleId, String moduleName, long keyId, String operateType, String action, String documentTitle, Object args) {
        // The request attributes are cast and dereferenced directly, so Info must run on a thread
        // bound to a servlet request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes()).getRequest();
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        String ip = NetUtil.getIpAddr(request);

        Log log = new Log();
        log.setModuleId(moduleId);
        log.setModuleName(moduleName);
        log.setKeyId(keyId);
        log.setOperateType(operateType);
        log.setAction(action);
        log.setUrl(request.getRequestURL() != null ? request.getRequestURL().toString() : null);
        String params = JSONUtil.obj2String(args);
        log.setParam(params);
        // With no user in the session, the operator id and name stay unset and the entry is still
        // queued.
        if (user != null) {
            log.setOperateId(user.getUserId());
            log.setOperateName(user.getTrueName());
        }
        log.setDocumentTitle(documentTitle);
        log.setOperateTime(new Date());
        log.setIpAddress(ip);

        // The title is derived only for a null or empty title; the lookup may also replace the
        // stored parameters with the loaded row.
        if (StringUtils.isEmpty(documentTitle)){
            log.setDocumentTitle(parserTableKeyword(moduleId,args,keyId,log));
        }
        // Queued only; nothing reaches LogService until the next commitLogPool run.
        getQueueInstance().offer(log);
    }

    /**
     * 业务记录日志到数据库
     * @param moduleId       模块id
     * @param moduleName    模块名称
     * @param keyId         主键id
     * @param operateType   操作类型
     * @param action        动作
     * @param documentTitle 文档标题
     * @param args          传递的参数
     */
    public void Info(long moduleId, String moduleName, long keyId, String operateType, String action, String documentTitle, Object args,String parentTable,Long parentKey) {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes()).getRequest();
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        String ip = NetUtil.getIpAddr(request);

        Log log = new Log();
        log.setModuleId(moduleId);
        log.setModuleName(moduleName);
        log.setKeyId(keyId);
        log.setOperateType(operateType);
        log.setAction(action);
        log.setUrl(request.getRequestURL() != null ? request.getRequestURL().toString() : null);
        String params = JSONUtil.obj2String(args);
        log.setParam(params);
        if (user != null) {
            log.setOperateId(user.getUserId());
            log.setOperateName(user.getTrueName());
        }
        log.setDocumentTitle(documentTitle);
        log.setOperateTime(new Date());
        log.setIpAddress(ip);
        // Same as the seven-argument Info, plus the parent table and parent key on the entry.
        log.setParentTable(parentTable);
        log.setParentKey(parentKey);
        if (StringUtils.isEmpty(documentTitle)){
            log.setDocumentTitle(parserTableKeyword(moduleId,args,keyId,log));
        }
        getQueueInstance().offer(log);
    }

    /**
     * 解析表关键字
     */
    public String parserTableKeyword(long moduleId,Object args,Long keyId,Log log){
        String reStr = null;
        // Spring's isEmpty(Object) is true only for null or an empty string, so any other non-null
        // args counts as present; with no args and a null or zero key, the result is null.
        if (StringUtils.isEmpty(args) && (keyId==null || keyId == 0L))return reStr;
        try {
            Module module = moduleService.getByIdModule(moduleId);
            if (module==null)return reStr;
            Table table = tableService.getTableById(module.getMainTableId());
            if (table==null)return reStr;
            String keyword = table.getKeyword();

            ExpressionParser parser = new ExpressionParser();
            if (StringUtils.isEmpty(keyword))return reStr;

            // With no args but a key, a row is read by primary key, its serialised form replaces
            // the log's parameters, and the keyword is parsed against it; if no row comes back,
            // the code falls through and returns null at the args check.
            if (StringUtils.isEmpty(args) && (keyId!=null && keyId!=0L)){
                Map<String, Object> dataMap = iFormData.getDataByPrimaryKey( table.getTableId(),keyId);
                if (!StringUtils.isEmpty(dataMap)){
                    if (log!=null){
                        log.setParam(JSONUtil.obj2String(dataMap));
                    }
                    parser.putMap(dataMap,false);
                    reStr = parser.parsing(keyword);
                    return reStr;
                }
            }

            if (StringUtils.isEmpty(args))return reStr;

            // A Map goes to the parser as is; any other object is converted by fastjson and must
            // become a JSONObject, otherwise the cast throws and the catch leaves the result null.
            if (args instanceof Map){
                parser.putMap((Map<String, Object>) args,false);
            }else {
                JSONObject paramJson = (JSONObject) JSON.toJSON(args);
                parser.putJson(paramJson,false);
            }
            reStr = parser.parsing(keyword);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return reStr;
    }

    public void commitLogPool() {
        // The size is read before the task is submitted, so one task polls at most that many
        // entries; later entries wait for the next run, and null polls are skipped.
        final int size = getQueueInstance().size();
        if (size > 0) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<Log> logs = new ArrayList<>();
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
     * Fires at second 0 and every 2 seconds after, so queued entries wait about two seconds plus
     * executor delay.
     */
    @Scheduled(cron = "0/2 * * * * ?")
    public void timer(){
        commitLogPool();
    }

    /**
     * Saves a single Log with the given service and logs any exception instead of throwing.
     */
    private static class saveLog implements java.lang.Runnable{
        private Log log;
        private LogService logService;

        public saveLog() {
        }

        public saveLog(Log log,LogService logService) {
            this.log = log;
            this.logService = logService;
        }

        @Override
        public void run() {
            try {
                logService.save(log);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
}
