/*
 * Builds an ExclusiveGateway from a designer node map, copying its id, a name stripped of
 * whitespace and any listeners declared under content.eventData, then attaches an
 * ExclusiveGatewayActivityBehavior and registers the gateway with the process.
 */
package com.selvetec.wcp.engine.flow.converter;

import com.selvetec.wcp.engine.flow.behaivor.ExclusiveGatewayActivityBehavior;
import com.selvetec.wcp.engine.flow.model.ActivitiListener;
import com.selvetec.wcp.engine.flow.model.ExclusiveGateway;
import com.selvetec.wcp.engine.flow.model.FlowElement;

import java.util.List;
import java.util.Map;

/**
 * 排他网关转换
 *
 */
public class ExclusiveGatewayConverter extends BaseConverter {
    @Override
    public String getElementName() {
        return "exclusiveGateway";
    }

    @Override
    public FlowElement convertToElement(Map<String, Object> map, com.selvetec.wcp.engine.flow.model.Process process) throws Exception {
        ExclusiveGateway exclusiveGateway = new ExclusiveGateway();
        exclusiveGateway.setId(getStringValue(map.get("id")));
        // The \\s pattern drops spaces, tabs and newlines alike, e.g. "Check A" becomes "CheckA".
        exclusiveGateway.setName(getStringValue(map.get("text")).replaceAll("\\s", ""));
        // Without a content key, or with a null content value, the gateway gets no listeners here
        // but is still registered.
        if (map.containsKey("content")) {
            Map<String, Object> contentMap = (Map<String, Object>) map.get("content");
            if (contentMap != null) {
                // 解析自定义事件数据
                if (contentMap.containsKey("eventData")) {
                    // A null eventData value is skipped; an empty list adds nothing.
                    List<Map<String, Object>> eventData = (List<Map<String, Object>>) contentMap.get("eventData");
                    if (eventData != null)
                        for (Map<String, Object> event : eventData) {
                            ActivitiListener listener = new ActivitiListener();
                            listener.setEventId(getStringValue(event.get("EventId")));
                            listener.setEventName(getStringValue(event.get("EventName")));
                            // EventType goes through getIntValue, so "3" and 3 both give 3, while
                            // a missing or non-numeric value gives 0.
                            listener.setEventType(getIntValue(event.get("EventType")));
                            listener.setEventTypeName(getStringValue(event.get("EventTypeName")));
                            listener.setEventImplement(getStringValue(event.get("EventImplement")));
                            exclusiveGateway.getExecutionListeners().add(listener);
                        }
                }
            }
        }
        exclusiveGateway.setBehavior(new ExclusiveGatewayActivityBehavior());
        process.addFlowElement(exclusiveGateway);
        return exclusiveGateway;
    }

}
