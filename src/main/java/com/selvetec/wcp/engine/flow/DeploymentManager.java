/*
 * Turns a flow definition's stored JSON into a Process graph and caches it in memory by flow
 * definition id. deploy parses the definition and stores the result.
 * findDeployedProcessDefinitionById reads the cache, and on a miss it loads the saved definition
 * and deploys it, so the cache refills lazily after a restart or an unDeploy. parse converts nodes
 * first and lines second, using a converter chosen by element type. It then wires each line to its
 * source and target nodes, sorts outgoing lines by weight and gives gateways a default behaviour.
 * updateDeployInfo changes only the descriptive fields of a cached Process and leaves its graph
 * alone.
 */
package com.selvetec.wcp.engine.flow;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.engine.flow.behaivor.InclusiveGatewayActivityBehavior;
import com.selvetec.wcp.engine.flow.behaivor.ParallelGatewayActivityBehavior;
import com.selvetec.wcp.engine.flow.converter.BaseConverter;
import com.selvetec.wcp.engine.flow.converter.EndEventConverter;
import com.selvetec.wcp.engine.flow.converter.ExclusiveGatewayConverter;
import com.selvetec.wcp.engine.flow.converter.InclusiveGatewayConverter;
import com.selvetec.wcp.engine.flow.converter.ParallelGatewayConverter;
import com.selvetec.wcp.engine.flow.converter.SequenceFlowConverter;
import com.selvetec.wcp.engine.flow.converter.StartEventConverter;
import com.selvetec.wcp.engine.flow.converter.SubProcessConverter;
import com.selvetec.wcp.engine.flow.converter.UserTaskConverter;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.InclusiveGateway;
import com.selvetec.wcp.engine.flow.model.ParallelGateway;
import com.selvetec.wcp.engine.flow.model.Process;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;
import com.selvetec.wcp.service.config.FlowDefinitionService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程部署管理：把流程定义的 definition_json 解析为 Process 并按流程定义ID保存。
 * <p>
 * definition_json 的格式：
 * <pre>
 * {"nodes": [{"id": "start1", "type": "start", "text": "开始"},
 *            {"id": "userTask1", "type": "userTask", "text": "审批", "content": {...}}, ...],
 *  "lines": [{"id": "line1", "nodestart": "start1", "nodeend": "userTask1", "content": {"formula": "..."}}, ...]}
 * </pre>
 * type 为转换器的元素名称（start、end、userTask、exclusiveGateway、parallelGateway、inclusiveGateway、
 * subProcess、line），lines 中的元素缺省为 line；nodes、lines 也可以是以ID为键的对象。
 * 各元素其余的键（text、content、nodestart、nodeend）由 engine/flow/converter 中的转换器读取。
 */
@Component
public class DeploymentManager {

    /**
     * This map is shared by all instances and filled once at class load, and the static block is
     * its only writer. If two converters had the same element name, only the last one registered
     * would remain.
     */
    private static final Map<String, BaseConverter> CONVERTERS = new HashMap<>();

    static {
        BaseConverter[] converters = {new StartEventConverter(), new EndEventConverter(), new UserTaskConverter(),
                new ExclusiveGatewayConverter(), new ParallelGatewayConverter(), new InclusiveGatewayConverter(),
                new SubProcessConverter(), new SequenceFlowConverter()};
        for (BaseConverter converter : converters) {
            // The key is each converter's element name, which must match the type string found in
            // the JSON.
            CONVERTERS.put(converter.getElementName(), converter);
        }
    }

    /**
     * 已部署的流程，按流程定义ID
     */
    private final Map<Long, Process> deployedProcesses = new ConcurrentHashMap<>();

    /**
     * This is used only on a cache miss, to read the saved definition.
     */
    @Autowired
    private FlowDefinitionService flowDefinitionService;

    /**
     * 解析并部署流程定义，替换已部署的同一定义
     */
    public Process deploy(FlowDefinition flowDefinition) {
        // Parsing runs before the put, so a definition that throws FlowException leaves any
        // earlier deployed Process for that id in place.
        Process process = parse(flowDefinition);
        // ConcurrentHashMap rejects null keys, so a definition with a null flow id throws
        // NullPointerException here.
        deployedProcesses.put(flowDefinition.getFlowId(), process);
        return process;
    }

    /**
     * 撤销部署：去掉已部署的流程，之后的查找重新读取保存的流程定义
     */
    public void unDeploy(Long flowDefinitionId) {
        // The guard is needed because ConcurrentHashMap.remove throws on a null key.
        if (flowDefinitionId != null) {
            deployedProcesses.remove(flowDefinitionId);
        }
    }

    /**
     * 只更新已部署流程上的流程定义信息（名称、表单、模块、标题表达式等），不重新解析流程图
     */
    public void updateDeployInfo(FlowDefinition flowDefinition) {
        // If the flow is not cached, nothing happens here, and the next lookup parses the
        // definition returned by flowDefinitionService instead.
        Process process = deployedProcesses.get(flowDefinition.getFlowId());
        if (process != null) {
            // The cached Process is changed in place, so callers already holding it also see the
            // new name and other fields.
            copyDefinitionInfo(flowDefinition, process);
        }
    }

    /**
     * 取得已部署的流程；尚未部署（如程序重启后）时按保存的流程定义部署。没有该定义或其没有流程图时返回 null。
     */
    public Process findDeployedProcessDefinitionById(Long flowDefinitionId) {
        if (flowDefinitionId == null) {
            return null;
        }
        Process process = deployedProcesses.get(flowDefinitionId);
        // Two threads that miss at the same moment may both parse and deploy. The later put
        // replaces the earlier one, and each thread returns its own parsed Process.
        if (process == null) {
            FlowDefinition flowDefinition = flowDefinitionService.getById(flowDefinitionId);
            // Blank JSON is skipped here, so a definition with no diagram returns null instead of
            // reaching parse and failing its start-node check.
            if (flowDefinition != null && StringUtils.isNotBlank(flowDefinition.getDefinitionJson())) {
                process = deploy(flowDefinition);
            }
        }
        return process;
    }

    private Process parse(FlowDefinition flowDefinition) {
        Process process = new Process();
        // The descriptive fields are copied first, so the Process already has its id and name
        // while the converters fill in its elements.
        copyDefinitionInfo(flowDefinition, process);
        Map<String, Object> definition;
        try {
            // A null or empty JSON string becomes "{}", which parses but then fails the start-node
            // check below.
            definition = new ObjectMapper().readValue(StringUtils.defaultIfEmpty(flowDefinition.getDefinitionJson(), "{}"), Map.class);
        } catch (Exception ex) {
            // Jackson's error is wrapped with the flow name, so the message points at the broken
            // definition.
            throw new FlowException("流程定义[" + flowDefinition.getFlowName() + "]的流程图不是有效的JSON：" + ex.getMessage(), ex);
        }
        List<SequenceFlow> sequenceFlows = new ArrayList<>();
        // Nodes are converted first so that every node id exists before lines are wired below. An
        // entry under nodes without a type looks up the null default, finds no converter and is
        // rejected.
        convertElements(definition.get("nodes"), null, process, sequenceFlows);
        // Entries under lines default to type line, so they may omit type.
        convertElements(definition.get("lines"), "line", process, sequenceFlows);
        // A diagram without a start element is rejected before any wiring is done.
        if (process.getInitialFlowElement() == null) {
            throw new FlowException("流程定义[" + flowDefinition.getFlowName() + "]缺少开始节点！");
        }
        // 连线的起点和终点解析为节点，并记入节点的进出连线
        for (SequenceFlow sequenceFlow : sequenceFlows) {
            FlowElement source = process.getFlowElement(sequenceFlow.getSourceRef());
            FlowElement target = process.getFlowElement(sequenceFlow.getTargetRef());
            // instanceof is false for null, so a line whose nodestart or nodeend names no element,
            // or names an element that is not a FlowNode, fails here.
            if (!(source instanceof FlowNode) || !(target instanceof FlowNode)) {
                throw new FlowException("流程定义[" + flowDefinition.getFlowName() + "]的连线[" + sequenceFlow.getId() + "]没有连接到节点！");
            }
            sequenceFlow.setSourceFlowElement(source);
            sequenceFlow.setTargetFlowElement(target);
            ((FlowNode) source).getOutgoingFlows().add(sequenceFlow);
            ((FlowNode) target).getIncomingFlows().add(sequenceFlow);
        }
        // This loop runs only after every line has been attached, because sorting needs each
        // node's complete outgoing list.
        for (FlowElement element : process.getFlowElements()) {
            if (element instanceof FlowNode) {
                // List.sort is stable, so lines A, B and C with weights 1, 5 and 5, in that design
                // order, are sorted as B, C, A.
                FlowNode flowNode = (FlowNode) element;
                // 出线按权重从大到小判断，同权重保持设计顺序
                flowNode.getOutgoingFlows().sort(Comparator.comparingInt(SequenceFlow::getWeight).reversed());
                // A behaviour set by a converter is kept. Only parallel and inclusive gateways
                // without one get a default, and every other node keeps what its converter set.
                if (flowNode.getBehavior() == null) {
                    if (flowNode instanceof ParallelGateway) {
                        flowNode.setBehavior(new ParallelGatewayActivityBehavior());
                    } else if (flowNode instanceof InclusiveGateway) {
                        flowNode.setBehavior(new InclusiveGatewayActivityBehavior());
                    }
                }
            }
        }
        return process;
    }

    @SuppressWarnings("unchecked")
    private void convertElements(Object elements, String defaultType, Process process, List<SequenceFlow> sequenceFlows) {
        // A missing nodes or lines key is treated as an empty list.
        if (elements == null) {
            return;
        }
        Collection<Object> items;
        // In the object form, each value that is itself an object becomes an item, and its key
        // fills id only if the item has none. For example, {"end1": {"type": "end"}} yields an
        // item with id end1, and non-object values are dropped.
        if (elements instanceof Map) {
            items = new ArrayList<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) elements).entrySet()) {
                if (entry.getValue() instanceof Map) {
                    Map<String, Object> item = (Map<String, Object>) entry.getValue();
                    item.putIfAbsent("id", entry.getKey());
                    items.add(item);
                }
            }
        } else if (elements instanceof Collection) {
            items = (Collection<Object>) elements;
        } else {
            // Any other JSON value, such as a string or a number, is rejected.
            throw new FlowException("流程图中的节点或连线应为数组！");
        }
        for (Object item : items) {
            // Entries in an array that are not objects are skipped rather than rejected.
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> elementData = (Map<String, Object>) item;
            // An explicit type takes precedence over the default, so an entry under lines may
            // still declare another type.
            String type = elementData.get("type") != null ? elementData.get("type").toString() : defaultType;
            BaseConverter converter = CONVERTERS.get(type);
            if (converter == null) {
                throw new FlowException("流程图中有不能识别的元素类型：" + type);
            }
            FlowElement element;
            try {
                element = converter.convertToElement(elementData, process);
            } catch (FlowException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new FlowException("流程图元素[" + elementData.get("id") + "]解析出错：" + ex.getMessage(), ex);
            }
            // Only SequenceFlow results are collected for wiring, and nodes are reached later
            // through the Process.
            if (element instanceof SequenceFlow) {
                sequenceFlows.add((SequenceFlow) element);
                // 需要时转换器同时生成的反向连线
                FlowElement reverse = process.getFlowElement(element.getId() + "_reverse");
                // The reverse line is found by the _reverse id suffix. When no such element
                // exists, the lookup result fails the instanceof check and nothing is added.
                if (reverse instanceof SequenceFlow) {
                    sequenceFlows.add((SequenceFlow) reverse);
                }
            }
        }
    }

    /**
     * Only descriptive fields are copied and the graph is not touched, which lets updateDeployInfo
     * refresh a cached Process without parsing it again.
     */
    private void copyDefinitionInfo(FlowDefinition flowDefinition, Process process) {
        process.setId(flowDefinition.getFlowId());
        process.setName(flowDefinition.getFlowName());
        process.setFormId(flowDefinition.getFormId());
        process.setModuleId(flowDefinition.getModuleId());
        process.setFlowTitleExpression(flowDefinition.getFlowTitleExpression());
        process.setFileCode(flowDefinition.getFileCode());
        process.setCreateUnit(flowDefinition.getCreateUnit());
        process.setEmergencyDegreeCode(flowDefinition.getEmergencyDegreeCode());
    }
}
