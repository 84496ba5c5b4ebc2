package com.selvetec.wcp.engine.flow.model;

/**
 * 包容网关，用来在流程中实现决策
 */
public class InclusiveGateway extends Gateway {

}
