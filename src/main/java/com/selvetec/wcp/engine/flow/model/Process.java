/*
 * A deployed flow definition: descriptive fields plus an ID-keyed, insertion-ordered map of its
 * nodes and sequence flows, with a designated start element. Elements are registered through
 * addFlowElement, which also points them back at this process. Lookups can optionally descend into
 * SubProcess containers depth first. getUserTaskElements walks the graph from the start element
 * along forward flows whose conditions pass for the given variables, then asks the task service to
 * fill in default handlers and role ranges for each user task it reaches.
 */
package com.selvetec.wcp.engine.flow.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.util.ConditionExpressionUtil;
import com.selvetec.wcp.web.common.LicenseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 部署后的流程定义：流程元素及流程定义上的基本信息
 */
public class Process implements FlowElementsContainer, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 流程定义ID（cnf_flow_definition.flow_id）
     */
    private Long id;

    /**
     * 流程名称
     */
    private String name;

    /**
     * 流程表单ID
     */
    private Long formId;

    /**
     * 所属模块ID
     */
    private Long moduleId;

    /**
     * 流程标题表达式
     */
    private String flowTitleExpression;

    /**
     * 文件编号
     */
    private String fileCode;

    /**
     * 拟稿单位
     */
    private String createUnit;

    /**
     * 紧急程度
     */
    private String emergencyDegreeCode;

    /**
     * 开始节点
     */
    private FlowElement initialFlowElement;

    /**
     * 流程内的元素，按ID保存
     */
    private Map<String, FlowElement> flowElementMap = new LinkedHashMap<>();

    /**
     * Looks only at this process's own map; elements inside a SubProcess are not found here.
     */
    @Override
    public FlowElement getFlowElement(String id) {
        return flowElementMap.get(id);
    }

    /**
     * searchRecursive 为 true 时同时在子流程中查找
     */
    public FlowElement getFlowElement(String id, boolean searchRecursive) {
        // The top-level map wins. Subprocesses are searched only when the ID is absent at the top
        // and the caller asked for recursion.
        FlowElement element = flowElementMap.get(id);
        if (element == null && searchRecursive) {
            element = findInSubProcesses(flowElementMap.values(), id);
        }
        return element;
    }

    /**
     * Depth first over map insertion order. Each SubProcess's own map is checked before its nested
     * containers, so if IDs repeat at different levels, the first subprocess in order wins. For
     * example, with subprocesses A then B and the ID inside both, A's element is returned.
     */
    private FlowElement findInSubProcesses(Collection<FlowElement> elements, String id) {
        for (FlowElement element : elements) {
            if (element instanceof SubProcess) {
                SubProcess subProcess = (SubProcess) element;
                FlowElement found = subProcess.getFlowElement(id);
                if (found == null) {
                    found = findInSubProcesses(subProcess.getFlowElements(), id);
                }
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /**
     * Registration comes first, then the back-reference is set. A null element passes the map
     * guard but then fails on setProcess.
     */
    @Override
    public void addFlowElement(FlowElement flowElement) {
        addFlowElementToMap(flowElement);
        flowElement.setProcess(this);
    }

    @Override
    public void addFlowElementToMap(FlowElement flowElement) {
        // Elements with a null ID are silently ignored. A duplicate ID replaces the earlier
        // element, and LinkedHashMap keeps the original insertion position.
        if (flowElement != null && flowElement.getId() != null) {
            flowElementMap.put(flowElement.getId(), flowElement);
        }
    }

    /**
     * Both remove methods only drop the map entry; the removed element keeps its process reference
     * and its links to other nodes.
     */
    @Override
    public void removeFlowElement(String id) {
        flowElementMap.remove(id);
    }

    @Override
    public void removeFlowElementFromMap(String id) {
        flowElementMap.remove(id);
    }

    /**
     * 从开始节点沿条件成立的连线找到的用户任务（每个节点一次），每个节点按 taskId 对应的流程实例
     * 填入默认办理人与角色范围（TaskService.getFlowNodeDefaultUserAndRoleIdsRange 返回的副本）。
     */
    public List<UserTask> getUserTaskElements(Long taskId, Map<String, Object> variables) throws LicenseException {
        // Nothing is collected unless the start element is a FlowNode, in which case the result is
        // empty. The visited set is fresh per call, so repeated calls do not interfere.
        List<UserTask> userTasks = new ArrayList<>();
        if (initialFlowElement instanceof FlowNode) {
            collectUserTasks((FlowNode) initialFlowElement, variables, new HashSet<>(), userTasks);
        }
        List<UserTask> result = new ArrayList<>();
        for (UserTask userTask : userTasks) {
            // Each collected node is passed to the task service with the same taskId and
            // variables, and the returned object (cast to UserTask) replaces it in the result.
            // This keeps the deployed node itself out of the result.
            result.add((UserTask) ProcessEngineContext.getInstance().getTaskService()
                    .getFlowNodeDefaultUserAndRoleIdsRange(taskId, variables, userTask));
        }
        return result;
    }

    /**
     * Every forward flow whose condition passes is followed, not just the first. So two passing
     * branches after a gateway both contribute their user tasks.
     */
    private void collectUserTasks(FlowNode flowNode, Map<String, Object> variables, Set<String> visited, List<UserTask> userTasks) {
        // A node is expanded at most once per call, keyed by ID. This stops loops in the graph and
        // also removes duplicates where branches rejoin.
        if (!visited.add(flowNode.getId())) {
            return;
        }
        if (flowNode instanceof UserTask) {
            userTasks.add((UserTask) flowNode);
        }
        // An end event is still recorded in visited, but its outgoing flows are never followed.
        if (flowNode instanceof EndEvent) {
            return;
        }
        for (SequenceFlow sequenceFlow : flowNode.getOutgoingFlows()) {
            // 反向连线不是流程前进的方向
            if (sequenceFlow.getWeight() < 0) {
                continue;
            }
            // Targets that are not FlowNodes are skipped. The walk does not enter a SubProcess's
            // inner elements; it only continues along the subprocess node's own outgoing flows.
            if (ConditionExpressionUtil.hasTrueCondition(variables, sequenceFlow.getConditionExpression())
                    && sequenceFlow.getTargetFlowElement() instanceof FlowNode) {
                collectUserTasks((FlowNode) sequenceFlow.getTargetFlowElement(), variables, visited, userTasks);
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getFlowTitleExpression() {
        return flowTitleExpression;
    }

    public void setFlowTitleExpression(String flowTitleExpression) {
        this.flowTitleExpression = flowTitleExpression;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getCreateUnit() {
        return createUnit;
    }

    public void setCreateUnit(String createUnit) {
        this.createUnit = createUnit;
    }

    public String getEmergencyDegreeCode() {
        return emergencyDegreeCode;
    }

    public void setEmergencyDegreeCode(String emergencyDegreeCode) {
        this.emergencyDegreeCode = emergencyDegreeCode;
    }

    @JsonIgnore
    public FlowElement getInitialFlowElement() {
        return initialFlowElement;
    }

    public void setInitialFlowElement(FlowElement initialFlowElement) {
        this.initialFlowElement = initialFlowElement;
    }
}
