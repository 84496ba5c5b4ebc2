/*
 * Converts a subProcess node map into a SubProcess holding only the node's id and
 * whitespace-stripped name, then adds it to the process; content, listeners and behavior are not
 * read or set here.
 */
package com.selvetec.wcp.engine.flow.converter;

import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.SubProcess;

import java.util.Map;

/**
 * 子流程转换
 * 
 * @ClassName: SubProcessConverter
 */
public class SubProcessConverter extends BaseConverter {

    @Override
    public String getElementName() {
        return "subProcess";
    }

    @Override
    public FlowElement convertToElement(Map<String, Object> map, com.selvetec.wcp.engine.flow.model.Process process) throws Exception {
        SubProcess subProcess = new SubProcess();
        subProcess.setId(getStringValue(map.get("id")));
        subProcess.setName(getStringValue(map.get("text")).replaceAll("\\s", ""));
        process.addFlowElement(subProcess);
        return subProcess;
    }
}
