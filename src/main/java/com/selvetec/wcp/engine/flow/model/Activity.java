/*
 * Base class for flow nodes that are activities. It adds a multi-instance flag, which is only
 * stored and read here.
 */
package com.selvetec.wcp.engine.flow.model;

/**
 * 基类：活动
 */
public class Activity extends FlowNode {
    protected boolean multiInstance;

    public boolean isMultiInstance() {
        return multiInstance;
    }

    public void setMultiInstance(boolean multiInstance) {
        this.multiInstance = multiInstance;
    }
}
