package com.selvetec.wcp.engine.flow.model;

/**
 * 结束事件（节点）
 */
public class EndEvent extends Event {
}
