package com.selvetec.wcp.engine.flow.delegate;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;

import java.util.Date;

/**
 * UserTask行为类中接口
 */
public interface DelegateTask {
    /**
     * 设置实例执行的主键ID
     */
    void setExecutionId(Long executionId);

    /**
     * 设置任务的执行流
     */
    void setExecution(FlowRuntimeExecution execution);

    /**
     * 设置任务创建的时间
     */
    void setCreateTime(Date createTime);

    /**
     * 设置任务的流程定义ID
     */
    void setFlowDefinitionId(Long flowDefinitionId);

    /**
     * 设置进程实例主键ID
     */
    void setProcessInstanceId(Long processInstanceId);

    /**
     * 设置进程的实例信息
     */
    void setProcessInstance(FlowRuntimeExecution processInstance);

    /**
     * 设置流程挂起的状态
     */
    void setSuspensionState(int suspensionState);

    /**
     * 设置节点任务ID
     */
    void setTaskDefinitionId(String taskDefinitionId);

    /**
     * 获取任务的执行进程
     */
    FlowRuntimeExecution getExecution();

    /**
     * 获取流程的执行实例
     */
    FlowRuntimeExecution getProcessInstance();

    /**
     * 获取任务归属的流程定义实例ID
     */
    Long getFlowDefinitionId();

    /**
     * 获取流程挂起的状态值
     */
    int getSuspensionState();

    /**
     * 刷新流程实例，使任务或实例的改变作用到数据库表中
     */
    void forceUpdate();

    /**
     * 判断任务是否被删除
     */
    boolean isDeleted();

    /**
     * 设置任务是否被删除
     */
    void setDeleted(boolean isDeleted);

    /**
     * 判断任务是否取消执行
     */
    boolean isCanceled();

    /**
     * 设置任务是否取消
     */
    void setCanceled(boolean isCanceled);
}
