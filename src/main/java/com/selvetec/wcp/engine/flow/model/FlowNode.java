/*
 * Base for nodes wired into the graph. Incoming and outgoing SequenceFlow lists link nodes to each
 * other, and a behavior plus execution listeners describe what happens on entry and exit. The
 * lists start empty and are filled by whoever builds the graph. The order of the outgoing list
 * matters to any code that walks it.
 */
package com.selvetec.wcp.engine.flow.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvetec.wcp.engine.flow.behaivor.AbstractActivityBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类：流程节点，带有进入与离开的连线
 */
public abstract class FlowNode extends FlowElement {

    private static final long serialVersionUID = 1L;

    /**
     * 进入本节点的连线
     */
    protected List<SequenceFlow> incomingFlows = new ArrayList<>();

    /**
     * 离开本节点的连线（部署时按权重从大到小排列）
     */
    protected List<SequenceFlow> outgoingFlows = new ArrayList<>();

    /**
     * 节点的执行行为
     */
    protected AbstractActivityBehavior behavior;

    /**
     * 节点的执行监听器
     */
    protected List<ActivitiListener> executionListeners = new ArrayList<>();

    /**
     * The link lists and the behavior are excluded from JSON because each SequenceFlow points back
     * to its source and target nodes, which would make the output cycle.
     */
    @JsonIgnore
    public List<SequenceFlow> getIncomingFlows() {
        return incomingFlows;
    }

    public void setIncomingFlows(List<SequenceFlow> incomingFlows) {
        this.incomingFlows = incomingFlows;
    }

    /**
     * Process.collectUserTasks walks this list front to back, so its order decides the depth-first
     * order in which user tasks are collected.
     */
    @JsonIgnore
    public List<SequenceFlow> getOutgoingFlows() {
        return outgoingFlows;
    }

    public void setOutgoingFlows(List<SequenceFlow> outgoingFlows) {
        this.outgoingFlows = outgoingFlows;
    }

    @JsonIgnore
    public AbstractActivityBehavior getBehavior() {
        return behavior;
    }

    public void setBehavior(AbstractActivityBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * ListenerNotificationHelper filters this full list by event type on each call, so a node may
     * mix entry and exit listeners here.
     */
    @JsonIgnore
    public List<ActivitiListener> getExecutionListeners() {
        return executionListeners;
    }

    public void setExecutionListeners(List<ActivitiListener> executionListeners) {
        this.executionListeners = executionListeners;
    }
}
