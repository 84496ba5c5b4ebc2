package com.selvetec.wcp.engine.flow.model;

/**
 * 排它网关，用来在流程中实现决策
 */
public class ExclusiveGateway extends Gateway {
}
