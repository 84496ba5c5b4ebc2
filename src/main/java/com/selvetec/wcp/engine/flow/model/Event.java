package com.selvetec.wcp.engine.flow.model;

/**
 * 基类：事件（节点）
 */
public abstract class  Event extends FlowNode{
}
