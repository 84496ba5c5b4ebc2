/*
 * Gives objects created outside Spring, such as flow entities and node behaviors, a static route
 * to beans. Spring calls setApplicationContext, which stores the context and publishes this bean
 * as the static instance, and each getter then asks that context for a bean on every call. It also
 * hands each thread its own DefaultActivitiEngineAgenda, so operations planned on one thread never
 * mix with another's, and exposes the SMS gateway setting. getInstance returns null until Spring
 * has initialized this bean.
 */
package com.selvetec.wcp.engine.flow;

import com.selvetec.wcp.engine.flow.agenda.DefaultActivitiEngineAgenda;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.management.DeptService;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryProcessService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeExecutionService;
import com.selvetec.wcp.service.management.FlowRuntimeIdentityLinkService;
import com.selvetec.wcp.service.management.FlowRuntimeTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeVariableService;
import com.selvetec.wcp.service.management.GroupService;
import com.selvetec.wcp.service.management.GroupUserService;
import com.selvetec.wcp.service.management.RoleService;
import com.selvetec.wcp.service.management.RoleUserService;
import com.selvetec.wcp.service.management.UserService;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 流程引擎的上下文：给实体、行为类等非 Spring 管理的对象取得引擎服务与业务服务，
 * 以及当前线程的流程议程（agenda）。
 */
@Component
public class ProcessEngineContext implements ApplicationContextAware {

    /**
     * Null until Spring has called setApplicationContext; code that calls getInstance earlier
     * receives null.
     */
    private static ProcessEngineContext instance;

    /**
     * 每个线程一个议程，议程中的操作在计划它的调用中同步执行完
     */
    private static final ThreadLocal<DefaultActivitiEngineAgenda> AGENDA = ThreadLocal.withInitial(DefaultActivitiEngineAgenda::new);

    private ApplicationContext applicationContext;

    /**
     * 短信网关地址（jdbc.properties 中的 sms.gateway.url），为空时不发短信
     */
    @Value("${sms.gateway.url:}")
    private String smsGatewayUrl;

    public static ProcessEngineContext getInstance() {
        return instance;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        // The instance is published only after the context is stored, so any getter reached
        // through getInstance has a context to query.
        instance = this;
    }

    public DefaultActivitiEngineAgenda getAgenda() {
        // withInitial builds an agenda the first time a thread asks and returns that same agenda
        // on later calls from that thread, which is what lets nested plan calls join the loop
        // already running.
        return AGENDA.get();
    }

    public DeploymentManager getDeploymentManager() {
        // Resolved through the ProcessEngine bean, so it returns whatever manager was injected
        // there.
        return applicationContext.getBean(ProcessEngine.class).getDeploymentManager();
    }

    public TaskService getTaskService() {
        // Beans are fetched on every call, not cached; Spring's getBean throws if no bean of the
        // type, or more than one, is found.
        return applicationContext.getBean(TaskService.class);
    }

    public HistoryService getHistoryService() {
        return applicationContext.getBean(HistoryService.class);
    }

    public FlowRuntimeTaskService getFlowRuntimeTaskService() {
        return applicationContext.getBean(FlowRuntimeTaskService.class);
    }

    public FlowRuntimeExecutionService getFlowRuntimeExecutionService() {
        return applicationContext.getBean(FlowRuntimeExecutionService.class);
    }

    public FlowRuntimeIdentityLinkService getFlowRuntimeIdentityLinkService() {
        return applicationContext.getBean(FlowRuntimeIdentityLinkService.class);
    }

    public FlowRuntimeVariableService getFlowRuntimeVariableService() {
        return applicationContext.getBean(FlowRuntimeVariableService.class);
    }

    public FlowHistoryTaskService getFlowHistoryTaskService() {
        return applicationContext.getBean(FlowHistoryTaskService.class);
    }

    public FlowHistoryActivityService getFlowHistoryActivityService() {
        return applicationContext.getBean(FlowHistoryActivityService.class);
    }

    public FlowHistoryProcessService getFlowHistoryProcessService() {
        return applicationContext.getBean(FlowHistoryProcessService.class);
    }

    public FlowDefinitionService getFlowDefinitionService() {
        return applicationContext.getBean(FlowDefinitionService.class);
    }

    public TableService getTableService() {
        return applicationContext.getBean(TableService.class);
    }

    public UserService getUserService() {
        return applicationContext.getBean(UserService.class);
    }

    public DeptService getDeptService() {
        return applicationContext.getBean(DeptService.class);
    }

    public GroupService getGroupService() {
        return applicationContext.getBean(GroupService.class);
    }

    public GroupUserService getGroupUserService() {
        return applicationContext.getBean(GroupUserService.class);
    }

    public RoleService getRoleService() {
        return applicationContext.getBean(RoleService.class);
    }

    public RoleUserService getRoleUserService() {
        return applicationContext.getBean(RoleUserService.class);
    }

    public JdbcTemplate getJdbcTemplate() {
        // Looked up by the bean name jdbcTemplate as well as by type; the agenda uses it to write
        // flow_step and flow_state to business tables.
        return applicationContext.getBean("jdbcTemplate", JdbcTemplate.class);
    }

    public String getSmsGatewayUrl() {
        // Empty string, not null, when the property is absent, because the placeholder supplies an
        // empty default after the colon.
        return smsGatewayUrl;
    }
}
