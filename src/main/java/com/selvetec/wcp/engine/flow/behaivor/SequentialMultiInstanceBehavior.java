/*
 * Sequential multi-instance. execute turns the distinct assignees into id and name lists, creates
 * a task for the first one, and stores the rest as comma-joined runtime variables keyed by the
 * execution id and a name built from the node id. On each trigger with no open task left, the
 * lists are read back, and either the next task is created or, when the lists are empty, the
 * variables are removed and the node leaves. addDealUsers appends to the stored lists, so added
 * users come after those already queued.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeVariable;
import com.selvetec.wcp.engine.flow.FlowException;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.service.management.FlowRuntimeVariableService;
import com.selvetec.wcp.web.model.flow.AssigneeDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 串行会签：办理人按顺序逐个办理，前一人办理完才生成下一人的任务，最后一人办理完离开节点。
 * 尚未轮到的办理人（ID与名称，逗号分隔）保存在执行的运行时变量（sys_flow_runtime_variable）中。
 */
public class SequentialMultiInstanceBehavior extends MultiInstanceActivityBehavior {

    private static final long serialVersionUID = 1L;

    public SequentialMultiInstanceBehavior(UserTask userTask, AbstractActivityBehavior innerActivityBehavior) {
        super(userTask, innerActivityBehavior);
    }

    /**
     * The node id is part of the variable name, so two sequential nodes on one execution keep
     * separate queues.
     */
    private String idsVariable() {
        return "sequentialDealUserIds_" + userTask.getId();
    }

    private String namesVariable() {
        return "sequentialDealUserNames_" + userTask.getId();
    }

    @Override
    public void execute(DelegateExecution execution) throws Exception {
        FlowRuntimeExecution flowExecution = (FlowRuntimeExecution) execution;
        List<AssigneeDto> dealUsers = getDealUsers(flowExecution);
        if (dealUsers.isEmpty()) {
            // With no assignees, the inner behavior creates one task and no variables are written.
            // The later trigger then finds empty lists and leaves.
            innerActivityBehavior.execute(execution);
            return;
        }
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (AssigneeDto dealUser : dealUsers) {
            ids.add(toIdString(dealUser.getAssigneeType(), dealUser.getId()));
            names.add(dealUser.getName());
        }
        createNextTask(flowExecution, ids, names);
    }

    /**
     * 当前办理人办理完后轮到下一位；没有下一位时离开节点
     */
    @Override
    public void trigger(DelegateExecution execution, String signalName, Object signalData) {
        // Any undeleted task on the execution means the current turn is not finished.
        if (countOpenTasks(execution) > 0) {
            return;
        }
        FlowRuntimeExecution flowExecution = (FlowRuntimeExecution) execution;
        List<String> ids = readList(flowExecution, idsVariable());
        List<String> names = readList(flowExecution, namesVariable());
        // Empty ids means the last assignee has finished. The variables are removed before
        // leaving, so a later visit to this node starts with a fresh queue.
        if (ids.isEmpty()) {
            removeVariable(flowExecution, idsVariable());
            removeVariable(flowExecution, namesVariable());
            leave(execution);
            return;
        }
        // trigger cannot declare checked exceptions, so checked ones are wrapped in FlowException,
        // while runtime exceptions pass through unchanged.
        try {
            createNextTask(flowExecution, ids, names);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FlowException(ex.getMessage(), ex);
        }
    }

    @Override
    public void addDealUsers(DelegateExecution execution, Map<Long, String> dealUsers) {
        FlowRuntimeExecution flowExecution = (FlowRuntimeExecution) execution;
        List<String> ids = readList(flowExecution, idsVariable());
        List<String> names = readList(flowExecution, namesVariable());
        for (Map.Entry<Long, String> dealUser : dealUsers.entrySet()) {
            // Keys become plain user ids without a type prefix.
            ids.add(String.valueOf(dealUser.getKey()));
            names.add(dealUser.getValue());
        }
        // The whole updated lists are written back. No task is created here; the added users get
        // their turn after everyone already queued.
        writeVariable(flowExecution, idsVariable(), StringUtils.join(ids, ','));
        writeVariable(flowExecution, namesVariable(), StringUtils.join(names, ','));
    }

    private void createNextTask(FlowRuntimeExecution execution, List<String> ids, List<String> names) throws Exception {
        // Example: ids [a, b, c] gives a task for a and stores "b,c". ids must not be empty, which
        // both callers ensure. If names runs out first, the task gets an empty name.
        String id = ids.remove(0);
        String name = names.isEmpty() ? "" : names.remove(0);
        // The queue is saved before the task is created, so it has already advanced when
        // createTask runs.
        writeVariable(execution, idsVariable(), StringUtils.join(ids, ','));
        writeVariable(execution, namesVariable(), StringUtils.join(names, ','));
        createTask(execution, id, name);
    }

    private static FlowRuntimeVariable findVariable(FlowRuntimeExecution execution, String variableName) {
        QueryWrapper<FlowRuntimeVariable> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("execution_id", execution.getExecutionId()).eq("variable_name", variableName);
        // getOne with false returns the first of several matching rows instead of throwing, and
        // null when none matches.
        return variableService().getOne(queryWrapper, false);
    }

    private static List<String> readList(FlowRuntimeExecution execution, String variableName) {
        FlowRuntimeVariable variable = findVariable(execution, variableName);
        if (variable == null || StringUtils.isEmpty(variable.getVariableValue())) {
            return new ArrayList<>();
        }
        // split drops trailing empty strings. The copy makes the list growable and removable,
        // which Arrays.asList alone is not.
        return new ArrayList<>(Arrays.asList(variable.getVariableValue().split(",")));
    }

    private static void writeVariable(FlowRuntimeExecution execution, String variableName, String value) {
        FlowRuntimeVariable variable = findVariable(execution, variableName);
        // An existing row is updated in place. Otherwise a new string variable is built for this
        // execution and process instance.
        if (variable == null) {
            variable = new FlowRuntimeVariable();
            variable.setProcessInstanceId(execution.getProcessInstanceId());
            variable.setExecutionId(execution.getExecutionId());
            variable.setVariableName(variableName);
            variable.setVariableType("string");
            variable.setCreateTime(new Date());
        }
        variable.setVariableValue(value);
        variable.setLastUpdateTime(new Date());
        // saveOrUpdate inserts an entity without an id and updates one that has an id.
        variableService().saveOrUpdate(variable);
    }

    private static void removeVariable(FlowRuntimeExecution execution, String variableName) {
        QueryWrapper<FlowRuntimeVariable> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("execution_id", execution.getExecutionId()).eq("variable_name", variableName);
        // Deletes every row with this execution and variable name.
        variableService().remove(queryWrapper);
    }

    private static FlowRuntimeVariableService variableService() {
        return ProcessEngineContext.getInstance().getFlowRuntimeVariableService();
    }
}
