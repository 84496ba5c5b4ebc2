/*
 * A node that also acts as a container of its own elements. It keeps a separate ID-keyed,
 * insertion-ordered map, so its inner elements are found through Process.getFlowElement with
 * recursion enabled, not through the top-level map.
 */
package com.selvetec.wcp.engine.flow.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 子流程节点，自身也是节点容器
 */
public class SubProcess extends Activity implements FlowElementsContainer {

    private static final long serialVersionUID = 1L;

    /**
     * 子流程内的元素，按ID保存
     */
    protected Map<String, FlowElement> flowElementMap = new LinkedHashMap<>();

    @Override
    public FlowElement getFlowElement(String id) {
        return flowElementMap.get(id);
    }

    @Override
    @JsonIgnore
    public Collection<FlowElement> getFlowElements() {
        return flowElementMap.values();
    }

    @Override
    @JsonIgnore
    public Map<String, FlowElement> getFlowElementMap() {
        return flowElementMap;
    }

    @Override
    public void addFlowElement(FlowElement flowElement) {
        addFlowElementToMap(flowElement);
        // The child receives whatever process this subprocess holds at the moment of the call. It
        // gets null if the subprocess has not yet been added to a process.
        flowElement.setProcess(getProcess());
    }

    @Override
    public void addFlowElementToMap(FlowElement flowElement) {
        if (flowElement != null && flowElement.getId() != null) {
            flowElementMap.put(flowElement.getId(), flowElement);
        }
    }

    @Override
    public void removeFlowElement(String id) {
        flowElementMap.remove(id);
    }

    @Override
    public void removeFlowElementFromMap(String id) {
        flowElementMap.remove(id);
    }
}
