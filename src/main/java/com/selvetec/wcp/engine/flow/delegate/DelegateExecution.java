package com.selvetec.wcp.engine.flow.delegate;

import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.web.model.flow.NextTaskDto;

import java.util.List;
import java.util.Map;

/**
 * 传递给JavaDelegate、ActivityBehavior的委托接口
 */
public interface DelegateExecution extends VariableScope {
    /**
     * 获取Execution对象主键ID
     */
    Long getId();

    /**
     * 返回当前流程实例主键ID
     */
    Long getProcessInstanceId();

    /**
     * 返回根流程实例的主键ID
     */
    Long getRootProcessInstanceId();

    /**
     * 返回当前流程定义的主键ID
     */
    Long getProcessDefinitionId();

    /**
     * 获取父执行的主键ID
     */
    Long getParentId();

    /**
     * 获取上级执行实例ID
     */
    Long getSuperExecutionId();

    /**
     * 获取当前正在执行节点的ID
     */
    String getCurrentActivityId();

    /**
     * 获取当前正在执行的节点对象
     */
    FlowElement getCurrentFlowElement();

    /**
     * 设置当前正在执行的节点对象
     */
    void setCurrentFlowElement(FlowElement currentFlowElement);

    /**
     * 获取父节点的执行对象
     */
    DelegateExecution getParent();

    /**
     * 获取子节点的执行列表
     */
    List<? extends DelegateExecution> getExecutions();

    /**
     * 设置是否激活状态
     */
    void setActive(boolean isActive);

    /**
     * 返回当前节点是否在执行中
     */
    boolean isActive();

    /**
     * 返回当前执行节点对象是否已结束
     */
    boolean isEnded();

    /**
     * 设置当前节点是否并发执行
     */
    void setConcurrent(boolean isConcurrent);

    /**
     * 返回当前节点是否是并发执行
     */
    boolean isConcurrent();

    /**
     * 返回当前执行是否是流程实例类型
     */
    boolean isProcessInstanceType();

    /**
     * 将状态设置为不活动
     */
    void inactivate();

    /**
     * 返回当前是否是范围处理流程节点
     */
    boolean isScope();

    /**
     * 设置当前节点是否是范围处理流程
     */
    void setScope(boolean isScope);

    /**
     * 返回当前节点是不是多个流程实例的根节点
     */
    boolean isMultiInstanceRoot();

    /**
     * 设置当前节点是否是多流程实例的根节点
     */
    void setMultiInstanceRoot(boolean isMultiInstanceRoot);

    /**
     * 获取当前节点下一个待办任务节点信息
     */
    Map<String, NextTaskDto> getNextTasks();

    /**
     * 设置下一个待办的任务信息
     */
    void setNextTasks(Map<String, NextTaskDto> nextTasks);
}
