/*
 * Serializable holder pairing a process variable's name with an untyped value; the no-argument
 * constructor and setters fill it field by field, and the two-argument constructor fills it in one
 * step.
 */
package com.selvetec.wcp.engine.flow;

import java.io.Serializable;

/**
 * 流程变量实例：变量名称与值
 */
public class VariableInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 变量名称
     */
    private String name;

    /**
     * 变量值
     */
    private Object value;

    public VariableInstance() {
    }

    public VariableInstance(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
