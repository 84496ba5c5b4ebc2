/*
 * Contract for objects that hold flow elements by id. It has separate add and remove methods for
 * the element collection and for the id map, so the two can be kept in step.
 */
package com.selvetec.wcp.engine.flow.model;

import java.util.Collection;
import java.util.Map;

/**
 * 节点容器对象
 */
public interface FlowElementsContainer {

    FlowElement getFlowElement(String id);

    Collection<FlowElement> getFlowElements();

    Map<String, FlowElement> getFlowElementMap();

    void addFlowElement(FlowElement flowElement);

    void addFlowElementToMap(FlowElement flowElement);

    void removeFlowElement(String id);

    void removeFlowElementFromMap(String id);
}
