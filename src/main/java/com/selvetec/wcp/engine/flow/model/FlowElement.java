/*
 * Common base for nodes and sequence flows. It carries the designer ID and name, plus a
 * back-reference to the owning Process that the container's addFlowElement sets.
 */
package com.selvetec.wcp.engine.flow.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 基类：流程元素（节点与连线）
 */
public abstract class FlowElement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 元素ID（设计器中的节点或连线ID）
     */
    protected String id;

    /**
     * 元素名称
     */
    protected String name;

    /**
     * 所属的流程（添加到流程时设置）
     */
    protected Process process;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Kept out of JSON so that serializing an element does not pull in its whole process, which in
     * turn holds this element.
     */
    @JsonIgnore
    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }
}
