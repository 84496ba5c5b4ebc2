/*
 * Abstract base for gateway nodes; it adds nothing to FlowNode.
 */
package com.selvetec.wcp.engine.flow.model;

/**
 * 基类：网关
 */
public abstract class Gateway extends FlowNode {

    private static final long serialVersionUID = 1L;
}
