/*
 * Runs listeners configured on flow nodes. It reads the ActivitiListener entries of the relevant
 * node, picks those matching the event type with a non-blank class name, creates a new instance of
 * each by reflection, checks that it implements the expected listener interface, and calls notify.
 * Listeners run in configured order. A failure in one, including a wrong type, stops the rest
 * because the exception propagates.
 */
package com.selvetec.wcp.engine.flow.util;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.engine.flow.FlowException;
import com.selvetec.wcp.engine.flow.delegate.ExecutionListener;
import com.selvetec.wcp.engine.flow.delegate.TaskListener;
import com.selvetec.wcp.engine.flow.model.ActivitiListener;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.UserTask;

import org.apache.commons.lang.StringUtils;

/**
 * 调用流程定义中配置的监听器。监听器以实现类全名配置，按类名反射创建实例后调用。
 */
public class ListenerNotificationHelper {

    /**
     * 执行任务所在用户任务节点上指定类型的任务监听器（1-创建 3-提交前 4-提交后），
     * 监听器抛出的异常原样抛出。
     */
    public static void executeTaskListeners(FlowRuntimeTask task, int eventType) throws Exception {
        // Missing task or execution simply means nothing to notify, so the method returns without
        // error.
        if (task == null || task.getExecution() == null) {
            return;
        }
        FlowElement flowElement = task.getExecution().getCurrentFlowElement();
        // Task listeners are looked up only on the execution's current element. If that element is
        // not a user task, no listeners run.
        if (!(flowElement instanceof UserTask)) {
            return;
        }
        for (ActivitiListener listener : ((UserTask) flowElement).getTaskListenersByType(eventType)) {
            if (StringUtils.isBlank(listener.getEventImplement())) {
                continue;
            }
            Object instance = newInstance(listener.getEventImplement());
            // The check comes after instantiation, so the class's constructor has already run even
            // when it is then rejected.
            if (!(instance instanceof TaskListener)) {
                throw new FlowException("任务监听器" + listener.getEventImplement() + "没有实现TaskListener接口！");
            }
            ((TaskListener) instance).notify(task);
        }
    }

    /**
     * 执行节点上指定类型的执行监听器（1-进入节点 2-离开节点）
     */
    public static void executeExecutionListeners(FlowNode flowNode, FlowRuntimeExecution execution, int eventType) {
        // A null node or a null listener list are both treated as having no listeners.
        if (flowNode == null || flowNode.getExecutionListeners() == null) {
            return;
        }
        for (ActivitiListener listener : flowNode.getExecutionListeners()) {
            // Only entries whose type equals eventType exactly run. For example, with eventType 2,
            // a listener of type 1 on the same node is skipped.
            if (listener.getEventType() == eventType && StringUtils.isNotBlank(listener.getEventImplement())) {
                executeExecutionListener(listener.getEventImplement(), execution);
            }
        }
    }

    /**
     * 按类名执行一个执行监听器
     */
    public static void executeExecutionListener(String className, FlowRuntimeExecution execution) {
        Object instance = newInstance(className);
        if (!(instance instanceof ExecutionListener)) {
            throw new FlowException("执行监听器" + className + "没有实现ExecutionListener接口！");
        }
        ((ExecutionListener) instance).notify(execution);
    }

    /**
     * A new instance is created on every call, so listeners keep no state between events.
     */
    private static Object newInstance(String className) {
        try {
            // The name is trimmed before loading, so stray spaces from the designer do not cause a
            // lookup failure. Loading goes through the thread context class loader and initializes
            // the class.
            Class<?> clazz = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError ex) {
            // LinkageError is caught as well, so a class with missing dependencies also surfaces
            // as a FlowException instead of an Error.
            throw new FlowException("无法创建监听器" + className + "：" + ex.getMessage(), ex);
        }
    }
}
