package com.selvetec.wcp.engine.flow.model;

/**
 * 开始事件（节点）
 */
public class StartEvent extends Event {
}
