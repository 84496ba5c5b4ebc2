/*
 * Converts a start node map into a StartEvent with its id, whitespace-free name and
 * content.eventData listeners, attaches a StartEventActivityBehavior, adds it to the process and
 * also records it as the process's initial flow element.
 */
package com.selvetec.wcp.engine.flow.converter;

import com.selvetec.wcp.engine.flow.behaivor.StartEventActivityBehavior;
import com.selvetec.wcp.engine.flow.model.ActivitiListener;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.StartEvent;

import java.util.List;
import java.util.Map;

/**
 * 启动节点转换
 * 
 * @ClassName: StartEventConverter
 */
public class StartEventConverter extends BaseConverter {
    @Override
    public String getElementName() {
        return "start";
    }

    @Override
    public FlowElement convertToElement(Map<String, Object> map, com.selvetec.wcp.engine.flow.model.Process process) throws Exception {
        StartEvent startEvent = new StartEvent();
        startEvent.setId(getStringValue(map.get("id")));
        // Whitespace anywhere in the text is removed, so " Begin Here " yields "BeginHere".
        startEvent.setName(getStringValue(map.get("text")).replaceAll("\\s", ""));
        if (map.containsKey("content")) {
            Map<String, Object> contentMap = (Map<String, Object>) map.get("content");
            // A null content value skips listener parsing; a non-Map value throws
            // ClassCastException.
            if (contentMap != null) {
                // 解析自定义事件数据
                if (contentMap.containsKey("eventData")) {
                    List<Map<String, Object>> eventData = (List<Map<String, Object>>) contentMap.get("eventData");
                    if (eventData != null)
                        for (Map<String, Object> event : eventData) {
                            // Each eventData entry produces one listener in list order; missing
                            // keys give "" or, for EventType, 0.
                            ActivitiListener listener = new ActivitiListener();
                            listener.setEventId(getStringValue(event.get("EventId")));
                            listener.setEventName(getStringValue(event.get("EventName")));
                            listener.setEventType(getIntValue(event.get("EventType")));
                            listener.setEventTypeName(getStringValue(event.get("EventTypeName")));
                            listener.setEventImplement(getStringValue(event.get("EventImplement")));
                            startEvent.getExecutionListeners().add(listener);
                        }
                }
            }
        }
        // 添加行为
        startEvent.setBehavior(new StartEventActivityBehavior());
        process.addFlowElement(startEvent);
        // Besides being added as an ordinary element, the start event becomes the process's entry
        // point; only this converter sets it.
        process.setInitialFlowElement(startEvent);
        return startEvent;
    }

}
