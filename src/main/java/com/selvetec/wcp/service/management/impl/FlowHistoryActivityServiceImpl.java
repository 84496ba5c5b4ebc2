/*
 * Keeps a history table of activity (node) instances for flow executions, using MyBatis-Plus
 * queries on execution_id, activity_id, process_instance_id and end_time. recordActivityStart
 * inserts a row with a start time. recordTaskId, recordTaskAssignment and recordActivityEnd later
 * find that row through findActivityInstance and fill in the task, the assignee, the approval
 * comment and the end time. Those lookups only match rows whose end_time is null, so the order of
 * calls is start, then task and assignment updates, then end. Once a row has ended, these updates
 * no longer reach it.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowHistoryActivityMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryActivity;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程历史节点实例服务实现类
 * </p>
 *
 */
@Service
public class FlowHistoryActivityServiceImpl extends ServiceImpl<FlowHistoryActivityMapper, FlowHistoryActivity> implements FlowHistoryActivityService {

    /**
     * Reads the history task linked to an activity row, so that its approval comment can be copied
     * when the activity ends.
     */
    @Autowired
    FlowHistoryTaskService flowHistoryTaskService;

    /**
     * Both checks are needed because the new row takes its activity id from the execution, and no
     * row is written for an execution that is not on an element.
     */
    @Override
    public void recordActivityStart(FlowRuntimeExecution executionEntity) {
        // Historic activity instance (only when an activityId and a current flow element are set)
        if ((executionEntity.getActivityId() != null) && (executionEntity.getCurrentFlowElement() != null)) {
        	
            // This always inserts and does not look for an existing open row, so a second start
            // for the same execution and activity leaves two open rows, of which later lookups
            // pick only one.
            createHistoricActivityInstanceEntity(executionEntity);
          
        }
    }   

    @Override
    public void recordActivityEnd(FlowRuntimeExecution executionEntity, String deleteReason) {
    	// The lookup never creates a row, so if no open row exists the end is not recorded at all.
    	FlowHistoryActivity historicActivityInstance = findActivityInstance(executionEntity, false, true);
    	if (historicActivityInstance != null) {
        	// 设置节点审批意见
            if (historicActivityInstance.getTaskId() != null) {
                // The activity row stores only the task id and the comment lives on the history
                // task; if that task is missing, the comment is left as it was.
                FlowHistoryTask historicTaskInstance = flowHistoryTaskService.getById(historicActivityInstance.getTaskId());
                if (historicTaskInstance != null) {
                    historicActivityInstance.setApprovalComment(historicTaskInstance.getApprovalComment());
                }
            }
            
            // After the end time is set and saved, the row has a non-null end_time and drops out
            // of the unfinished lookups used by the record methods.
            historicActivityInstance.markEnded(deleteReason);
            historicActivityInstance.setEndTime(new Date());
            saveOrUpdate(historicActivityInstance);
        }
    }

	/**
	 * The activity id comes from the current element: a node gives its own id, and a sequence flow
	 * gives the id of the node it leaves, so while on a transition out of node "A" the lookup
	 * targets "A". Any other element, or none, returns null without querying.
	 */
	@Override
	public FlowHistoryActivity findActivityInstance(FlowRuntimeExecution execution, boolean createOnNotFound, boolean endTimeMustBeNull) {
		String activityId = null;
		if (execution.getCurrentFlowElement() instanceof FlowNode) {
			activityId = execution.getCurrentFlowElement().getId();

		} else if (execution.getCurrentFlowElement() instanceof SequenceFlow) {
			activityId = ((SequenceFlow) execution.getCurrentFlowElement()).getSourceFlowElement().getId();
		}

		if (activityId != null) {
			return findActivityInstance(execution, activityId, createOnNotFound, endTimeMustBeNull);
		}
		return null;
	}

	/**
	 * Searches the execution's own open rows first and then walks up the parent chain recursively.
	 * createOnNotFound is forced to false for parents, so a row can only be created for the
	 * execution first passed in. For example, with child C and parent P, if C has no open row for
	 * the activity and P does, P's row is returned.
	 */
	@Override
	public FlowHistoryActivity findActivityInstance(FlowRuntimeExecution execution, String activityId, boolean createOnNotFound,
			boolean endTimeMustBeNull) {
		if (activityId == null) {
			return null;
		}
		if (execution == null) {
			return null;
		}

		Long executionId = execution.getExecutionId();
		// The own-scope check is skipped for a process-instance execution, so rows keyed by that
		// execution's id are never matched here.
		if (!execution.isProcessInstanceType()) {
			// Check for the historic activity instance in the current scope
			List<FlowHistoryActivity> historicActivityInstances = findUnfinishedHistoricActivityInstancesByExecutionAndActivityId(
					executionId, activityId);
			// If several open rows match, the first one in the returned list is used.
			if (historicActivityInstances.size() > 0) {
				return historicActivityInstances.get(0);
			}
		}

		// Check parent scopes as the activity instance could have been started in a
		// previous scope
		if (execution.getParentId()!= null) {
			// The recursion is guarded by getParentId but passes getParent(); a null parent
			// returns null at the recursive call's null check.
			FlowHistoryActivity historicActivityInstanceFromParent = findActivityInstance(execution.getParent(), activityId, false, endTimeMustBeNull);
			if (historicActivityInstanceFromParent != null) {
				return historicActivityInstanceFromParent;
			}
		}

		// No historic activity instance can be found for this activity, so create a
		// new one
		if (createOnNotFound && activityId != null && ((execution.getCurrentFlowElement() != null && execution.getCurrentFlowElement() instanceof FlowNode)
				|| execution.getCurrentFlowElement() == null)) {
			// No row is created while the execution is on a sequence flow or any other non-node
			// element. The new row takes its activity from execution.getActivityId(), not from the
			// activityId argument.
			return createHistoricActivityInstanceEntity(execution);
		} else {
			return null;
		}

	}

	@Override
	public List<FlowHistoryActivity> findUnfinishedHistoricActivityInstancesByExecutionAndActivityId(Long executionId, String activityId) {
		// An open row is one with the same execution and activity and a null end_time.
		QueryWrapper<FlowHistoryActivity> query = new QueryWrapper<FlowHistoryActivity>();
		query.eq("execution_id", executionId);
		query.eq("activity_id", activityId);
		query.isNull("end_time");
		return list(query);
	}

	@Override
	public List<FlowHistoryActivity> findHistoricActivityByProcessInstanceId(Long processInstanceId, boolean onlyFinished) {
		QueryWrapper<FlowHistoryActivity> query = new QueryWrapper<FlowHistoryActivity>();
		query.eq("process_instance_id", processInstanceId);
		if (onlyFinished) {
			query.isNotNull("end_time");
		}
		// Rows are sorted by end time ascending; with onlyFinished false the list also contains
		// open rows whose end_time is null.
		query.orderByAsc("end_time");
		return list(query);
	}

	@Override
	public List<FlowHistoryActivity> findFinishedHistoricActivityByProcessInstanceIdAndActivityId(Long processInstanceId, String activityId) {
		QueryWrapper<FlowHistoryActivity> query = new QueryWrapper<FlowHistoryActivity>();
		query.eq("process_instance_id", processInstanceId);
		query.eq("activity_id", activityId);
		query.isNotNull("end_time");
		// Sorting by execution id returns repeated passes through the same node in execution-id
		// order.
		query.orderByAsc("execution_id");
		return list(query);
	}
	
	@Override
	public List<FlowHistoryActivity> findFlowHistoryActivityListByExecutionId(Long executionId) {
		// Returns every row of the execution, open or finished, in no specified order.
		QueryWrapper<FlowHistoryActivity> query = new QueryWrapper<FlowHistoryActivity>();
		query.eq("execution_id", executionId);
		List<FlowHistoryActivity> list = list(query);
		return list;
	}

	/**
	 * 创建历史节点实例
	 * 
	 * @param execution
	 * @return
	 */
	protected FlowHistoryActivity createHistoricActivityInstanceEntity(FlowRuntimeExecution execution) {
		// Only the identity fields and the start time are set here; task, assignee, comment and
		// end time stay empty until the other record methods fill them.
		FlowHistoryActivity historicActivityInstanceEntity  = new  FlowHistoryActivity();
		historicActivityInstanceEntity.setFlowDefinitionId(execution.getFlowDefinitionId());
		historicActivityInstanceEntity.setProcessInstanceId(execution.getProcessInstanceId());
		historicActivityInstanceEntity.setExecutionId(execution.getExecutionId());
		historicActivityInstanceEntity.setActivityId(execution.getActivityId());
		historicActivityInstanceEntity.setActivityName(execution.getActivityName());
		historicActivityInstanceEntity.setStartTime(new Date());
		saveOrUpdate(historicActivityInstanceEntity);
		return historicActivityInstanceEntity;
	}

	@Override
	public void recordTaskId(FlowRuntimeTask task) {
		// Only the open row of the task's execution is updated; a task with no execution, or whose
		// execution has no open row, leaves history unchanged.
		FlowRuntimeExecution execution = task.getExecution();
		if (execution != null) {
			FlowHistoryActivity historicActivityInstanceEntity = findActivityInstance(execution, false, true);
			if (historicActivityInstanceEntity != null) {
				historicActivityInstanceEntity.setTaskId(task.getTaskId());
				saveOrUpdate(historicActivityInstanceEntity);
			}
		}
	}

	@Override
	public void recordTaskAssignment(FlowRuntimeTask task) {
		FlowRuntimeExecution executionEntity = task.getExecution();
		if (executionEntity != null) {
			// The assignee id and name are overwritten together on each call, so the row keeps
			// only the latest assignee.
			FlowHistoryActivity historicActivityInstance = findActivityInstance(executionEntity, false, true);
			if (historicActivityInstance != null) {
				historicActivityInstance.setAssigneeUserId(task.getAssigneeUserId());
				historicActivityInstance.setAssigneeUserName(task.getAssigneeUserName());
				saveOrUpdate(historicActivityInstance);
			}
		}
	}

	@Override
	public void deleteHistoricActivityInstancesByProcessInstanceId(Long historicProcessInstanceId) {
		// Removes every activity row of the process instance, open or finished; the process
		// history delete calls this before it removes the process row.
		QueryWrapper<FlowHistoryActivity> query = new QueryWrapper<FlowHistoryActivity>();
		query.eq("process_instance_id", historicProcessInstanceId);
		remove(query);
	}
}
