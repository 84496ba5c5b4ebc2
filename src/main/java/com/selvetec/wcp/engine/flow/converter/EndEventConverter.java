/*
 * Converts an end node map into an EndEvent: id and whitespace-stripped text become its id and
 * name, each entry of content.eventData becomes an execution listener, and an
 * EndEventActivityBehavior is attached before the event is added to the process.
 */
package com.selvetec.wcp.engine.flow.converter;

import com.selvetec.wcp.engine.flow.behaivor.EndEventActivityBehavior;
import com.selvetec.wcp.engine.flow.model.ActivitiListener;
import com.selvetec.wcp.engine.flow.model.EndEvent;
import com.selvetec.wcp.engine.flow.model.FlowElement;

import java.util.List;
import java.util.Map;

/**
 * 结束节点转换
 * 
 * @ClassName: EndEventConverter
 */
public class EndEventConverter extends BaseConverter {
    @Override
    public String getElementName() {
        return "end";
    }

    @Override
    public FlowElement convertToElement(Map<String, Object> map, com.selvetec.wcp.engine.flow.model.Process process) throws Exception {
        EndEvent endEvent = new EndEvent();
        endEvent.setId(getStringValue(map.get("id")));
        // All whitespace is removed, so text "Finish \n Step" becomes the name "FinishStep";
        // missing text gives "".
        endEvent.setName(getStringValue(map.get("text")).replaceAll("\\s", ""));
        if (map.containsKey("content")) {
            // Unchecked cast: a content value that is not a Map throws ClassCastException out of
            // convertToElement.
            Map<String, Object> contentMap = (Map<String, Object>) map.get("content");
            if (contentMap != null) {
                // 解析自定义事件数据
                if (contentMap.containsKey("eventData")) {
                    List<Map<String, Object>> eventData = (List<Map<String, Object>>) contentMap.get("eventData");
                    if (eventData != null)
                        for (Map<String, Object> event : eventData) {
                            // Fields absent from an entry read as "" or, for EventType, 0;
                            // listeners keep the order of the list.
                            ActivitiListener listener = new ActivitiListener();
                            listener.setEventId(getStringValue(event.get("EventId")));
                            listener.setEventName(getStringValue(event.get("EventName")));
                            listener.setEventType(getIntValue(event.get("EventType")));
                            listener.setEventTypeName(getStringValue(event.get("EventTypeName")));
                            listener.setEventImplement(getStringValue(event.get("EventImplement")));
                            endEvent.getExecutionListeners().add(listener);
                        }
                }
            }
        }
        // 添加行为
        endEvent.setBehavior(new EndEventActivityBehavior());
        // Listeners and behavior are set before registration, so the element is fully populated
        // when the process receives it.
        process.addFlowElement(endEvent);
        return endEvent;
    }

}
