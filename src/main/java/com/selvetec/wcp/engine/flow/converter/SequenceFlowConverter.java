/*
 * Converts a line map into a SequenceFlow from nodestart to nodeend with an optional condition
 * formula and weight. When content.nodeType is 1, a second flow running the other way is built,
 * with reverseFormula as its condition and weight -1. Both are added to the process, forward
 * first, but only the forward flow is returned.
 */
package com.selvetec.wcp.engine.flow.converter;

import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;

import java.util.Map;

/**
 * 顺序流转换
 * 
 * @ClassName: SequenceFlowConverter
 */
public class SequenceFlowConverter extends BaseConverter {

    @Override
    public String getElementName() {
        return "line";
    }

    @Override
    public FlowElement convertToElement(Map<String, Object> map, com.selvetec.wcp.engine.flow.model.Process process) throws Exception {
        SequenceFlow sequenceFlow = new SequenceFlow();
        // nodeType 为 1 时同时生成一条反向顺序流
        SequenceFlow reverseSequenceFlow = null;
        sequenceFlow.setId(getStringValue(map.get("id")));
        sequenceFlow.setName(getStringValue(map.get("text")).replaceAll("\\s", ""));
        // Source and target are the node ids as strings; a missing endpoint gives "".
        sequenceFlow.setSourceRef(getStringValue(map.get("nodestart")));
        sequenceFlow.setTargetRef(getStringValue(map.get("nodeend")));
        if (map.containsKey("content")) {
            Map<String, Object> contentMap = (Map<String, Object>) map.get("content");
            if (contentMap != null) {
                // 条件公式
                if (contentMap.containsKey("formula")) {
                    sequenceFlow.setConditionExpression(getStringValue(contentMap.get("formula")));
                }
                // 权重
                if (contentMap.containsKey("nodeWeight")) {
                    // Weight defaults to 0 when content lacks nodeWeight; with no content map at
                    // all, no weight is set here.
                    sequenceFlow.setWeight(getIntValue(contentMap.get("nodeWeight")));
                } else {
                    sequenceFlow.setWeight(0);
                }
                if (contentMap.containsKey("nodeType")) {
                    // Only an integer-parsable 1 triggers the reverse flow, e.g. "1" or 1, while
                    // "1.0" parses to 0 and does not.
                    int nodeType = getIntValue(contentMap.get("nodeType"));
                    // 如果需要创建反向节点,则添加一个反向顺序流
                    if (nodeType == 1) {
                        reverseSequenceFlow = new SequenceFlow();
                        // The raw id is concatenated before conversion, so id "L1" gives
                        // "L1_reverse".
                        reverseSequenceFlow.setId(getStringValue(map.get("id") + "_reverse"));
                        reverseSequenceFlow.setName(getStringValue(map.get("text")).replaceAll("\\s", ""));
                        // Endpoints are swapped relative to the forward flow, so it runs from
                        // nodeend back to nodestart.
                        reverseSequenceFlow.setSourceRef(getStringValue(map.get("nodeend")));// 这里开始和结束是反递
                        reverseSequenceFlow.setTargetRef(getStringValue(map.get("nodestart")));
                        if (contentMap.containsKey("reverseFormula")) {
                            reverseSequenceFlow.setConditionExpression(getStringValue(contentMap.get("reverseFormula")));
                        }
                        // The reverse weight is fixed at -1 regardless of nodeWeight.
                        reverseSequenceFlow.setWeight(-1);// 给反转节点设置为负值
                    }
                }
            }
        }
        process.addFlowElement(sequenceFlow);
        if (reverseSequenceFlow != null) {
            process.addFlowElement(reverseSequenceFlow);
        }
        return sequenceFlow;
    }

}
