package com.selvetec.wcp.engine.flow.model;

/**
 * 并行网关
 */
public class ParallelGateway extends Gateway {
}
