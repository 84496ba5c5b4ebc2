/*
 * Keeps one history row per process instance: it is created when the instance starts, updated with
 * business data and closed when the instance ends. The execution id serves as both the row id and
 * the process instance id. Lookups go by process instance id, by the module/table/key business
 * triple, by starting user or by parent process. Deletion cascades: a process's activity and task
 * history are removed together with its row, and then each child process found through
 * super_process_instance_id is deleted the same way.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowHistoryProcessMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryProcessService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程历史实例服务实现类
 * </p>
 *
 */
@Service
public class FlowHistoryProcessServiceImpl extends ServiceImpl<FlowHistoryProcessMapper, FlowHistoryProcess> implements FlowHistoryProcessService {

    /**
     * Used only by delete, to clear a process's activity and task history rows before the process
     * row itself is removed.
     */
    @Autowired
    FlowHistoryActivityService flowHistoryActivityService;

    @Autowired
    FlowHistoryTaskService flowHistoryTasksService;

    @Override
    public FlowHistoryProcess getHistoryProcessByProcessInstanceId(Long processInstanceId) {
    	// getOne expects at most one row per process instance id; with MyBatis-Plus defaults, more
    	// than one match throws instead of choosing one.
    	QueryWrapper<FlowHistoryProcess> query = new QueryWrapper<FlowHistoryProcess>();
    	query.eq("process_instance_id",processInstanceId);
    	return getOne(query);
    }
    
	@Override
	public FlowHistoryProcess getHistoryProcessByBusinessInfo(Long moduleId, Long tableId, Long keyId) {
    	// All three business keys must match; as with the lookup above, getOne throws if the
    	// triple matches more than one history row.
    	QueryWrapper<FlowHistoryProcess> query = new QueryWrapper<FlowHistoryProcess>();
    	query.eq("module_id",moduleId);
    	query.eq("table_id",tableId);
    	query.eq("key_id",keyId);
    	return getOne(query);
	}

	@Override
    public void recordProcessInstanceStart(FlowRuntimeExecution processInstance, FlowElement startElement) {
        FlowHistoryProcess historicProcessInstance = new FlowHistoryProcess();
        // The row id and the process instance id both come from the execution id, which is why
        // recordProcessInstanceEnd and updateProcessInstanceBusinessData can load the row with
        // getById given a process instance id.
        historicProcessInstance.setHistoryProcId(processInstance.getExecutionId());
        historicProcessInstance.setProcessInstanceId(processInstance.getExecutionId());
        historicProcessInstance.setProcessInstanceName(processInstance.getExecutionName());
        historicProcessInstance.setModuleId(processInstance.getModuleId());
        historicProcessInstance.setTableId(processInstance.getTableId());
        historicProcessInstance.setKeyId(processInstance.getKeyId());
        historicProcessInstance.setFlowDefinitionId(processInstance.getFlowDefinitionId());
        historicProcessInstance.setFlowDefinitionName(processInstance.getFlowDefinitionName());
        historicProcessInstance.setStartTime(processInstance.getStartTime());
        historicProcessInstance.setStartUserId(processInstance.getStartUserId());
        historicProcessInstance.setStartUserName(processInstance.getStartUserName());
        // The super id stays null for a top-level process; for a sub-process it holds the calling
        // process's instance id, which is the link delete follows to find children.
        historicProcessInstance.setSuperProcessInstanceId(processInstance.getSuperExecution()!=null?processInstance.getSuperExecution().getProcessInstanceId():null);
        historicProcessInstance.setBusinessViewUrl(processInstance.getBusinessViewUrl());
        historicProcessInstance.setFileCode(processInstance.getFileCode());
        historicProcessInstance.setCreateUnit(processInstance.getCreateUnit());
        historicProcessInstance.setEmergencyDegreeCode(processInstance.getEmergencyDegreeCode());
        // startElement must not be null; its id records where the process began.
        historicProcessInstance.setStartActivityId(startElement.getId());
        saveOrUpdate(historicProcessInstance);
    }

    @Override
    public void recordProcessInstanceEnd(Long processInstanceId, String deleteReason, String activityId) {
    	// If no history row exists for this id, the end is silently not recorded.
    	FlowHistoryProcess historicProcessInstance = getById(processInstanceId);
        if (historicProcessInstance != null) {
            historicProcessInstance.markEnded(deleteReason);
            historicProcessInstance.setEndActivityId(activityId);
            historicProcessInstance.setEndTime(new Date());
            saveOrUpdate(historicProcessInstance);
        }
    }

    /**
     * Only the name, file code and creating unit are refreshed; the other business fields keep the
     * values recorded at start.
     */
    public void updateProcessInstanceBusinessData(FlowRuntimeExecution processInstance) {
    	FlowHistoryProcess historicProcessInstance = getById(processInstance.getProcessInstanceId());
        if (historicProcessInstance != null) {
        	historicProcessInstance.setProcessInstanceName(processInstance.getExecutionName());
            historicProcessInstance.setFileCode(processInstance.getFileCode());
            historicProcessInstance.setCreateUnit(processInstance.getCreateUnit());
            saveOrUpdate(historicProcessInstance);
        }
    }

	/**
	 * Deletes in this order: activity rows, task rows, the process's own row, then each child
	 * process recursively. For example, deleting process 10 with child 11 and grandchild 12
	 * removes all of 10's rows, then 11's, then 12's.
	 */
	@Override
	public void delete(Long historicProcessInstanceId) {
		// 删除流程节点及任务历史记录
		flowHistoryActivityService.deleteHistoricActivityInstancesByProcessInstanceId(historicProcessInstanceId);
		flowHistoryTasksService.deleteHistoricTaskInstancesByProcessInstanceId(historicProcessInstanceId);

		// 删除流程历史记录
		removeById(historicProcessInstanceId);
		// Child processes are deleted the same way, together with their activity and task rows
		// and deeper descendants.
		List<FlowHistoryProcess> selectList = findHistoricProcessInstancesBySuperProcessInstanceId(historicProcessInstanceId);
		// Each child is deleted by its history id, which equals its process instance id, so the
		// same super-id query then finds that child's own children.
		for (FlowHistoryProcess child : selectList) {
			delete(child.getHistoryProcId());
		}
	}

	@Override
	public List<FlowHistoryProcess> getFlowHistoryProcessListByStartUserId(Long startUserId) {
		QueryWrapper<FlowHistoryProcess> query = new QueryWrapper<FlowHistoryProcess>();
		// Compares against the given user id; a user who has only running processes gets an empty
		// list.
		query.eq("start_user_id",startUserId);
		//仅限于已经完结的流程
		query.isNotNull("end_time");
		return list(query);
	}

	/**
	 * 获取子流程
	 * 
	 * @param superProcessInstanceId
	 * @return
	 */
	public List<FlowHistoryProcess> findHistoricProcessInstancesBySuperProcessInstanceId(Long superProcessInstanceId) {
		// Returns direct children only; deeper descendants are reached as delete recurses on each
		// child.
		QueryWrapper<FlowHistoryProcess> query = new QueryWrapper<FlowHistoryProcess>();
		query.eq("super_process_instance_id",superProcessInstanceId);
		return list(query);
	}
	

}
