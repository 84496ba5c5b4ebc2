/*
 * Turns an inclusiveGateway node map into an InclusiveGateway holding the node's id,
 * whitespace-free name and the execution listeners listed in content.eventData, and adds it to the
 * process; no behavior object is set here.
 */
package com.selvetec.wcp.engine.flow.converter;

import com.selvetec.wcp.engine.flow.model.ActivitiListener;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.InclusiveGateway;

import java.util.List;
import java.util.Map;

/**
 * 包容网关转换
 * 
 * @ClassName: InclusiveGatewayConverter
 */
public class InclusiveGatewayConverter extends BaseConverter {

    @Override
    public String getElementName() {
        return "inclusiveGateway";
    }

    @Override
    public FlowElement convertToElement(Map<String, Object> map, com.selvetec.wcp.engine.flow.model.Process process) throws Exception {
        InclusiveGateway inclusiveGateway = new InclusiveGateway();
        inclusiveGateway.setId(getStringValue(map.get("id")));
        // A null text value yields an empty name rather than an exception, because getStringValue
        // returns "".
        inclusiveGateway.setName(getStringValue(map.get("text")).replaceAll("\\s", ""));
        if (map.containsKey("content")) {
            // The content value must be a Map or null; any other type fails the cast with
            // ClassCastException.
            Map<String, Object> contentMap = (Map<String, Object>) map.get("content");
            if (contentMap != null) {
                // 解析自定义事件数据
                if (contentMap.containsKey("eventData")) {
                    List<Map<String, Object>> eventData = (List<Map<String, Object>>) contentMap.get("eventData");
                    if (eventData != null)
                        for (Map<String, Object> event : eventData) {
                            // One listener per eventData entry; keys are matched case-sensitively,
                            // so "eventId" instead of "EventId" leaves the id empty.
                            ActivitiListener listener = new ActivitiListener();
                            listener.setEventId(getStringValue(event.get("EventId")));
                            listener.setEventName(getStringValue(event.get("EventName")));
                            // A missing or non-numeric EventType becomes 0, e.g. "x" gives 0.
                            listener.setEventType(getIntValue(event.get("EventType")));
                            listener.setEventTypeName(getStringValue(event.get("EventTypeName")));
                            listener.setEventImplement(getStringValue(event.get("EventImplement")));
                            inclusiveGateway.getExecutionListeners().add(listener);
                        }
                }
            }
        }
        process.addFlowElement(inclusiveGateway);
        return inclusiveGateway;
    }

}
