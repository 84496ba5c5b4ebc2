/*
 * Queries running flow tasks for lists, counts, per-task assignees, per-instance user tasks and
 * monitoring.
 */
package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 正在运行的任务表 Mapper 接口
 * </p>
 *
 */
public interface FlowRuntimeTaskMapper extends BaseMapper<FlowRuntimeTask> {
	/**
	 * Pending list; the map holds assignee and filter criteria.
	 */
	List<PendingTaskVO> findTasksByAssigneeUserId(Map<String,Object> map);
	/**
	 * Count twin; pass the same map as the list.
	 */
	int findTasksCountByAssigneeUserId(Map<String,Object> map);
	
	/**
	 * 在办件查询
	 * @param map
	 * @return
	 */
	List<PendingTaskVO> findWaitDealTasksByAssigneeUserId(Map<String,Object> map);
	int findWaitDealTasksCountByAssigneeUserId(Map<String,Object> map);
	
	List<String> findAssigneeUserByTaskId(@Param("taskId") Long taskId);
	
	/**
	 * Returns task entities, not view objects.
	 */
	List<FlowRuntimeTask> findTasksByProcessInstanceIdAndUserId(Map<String,Object> map);
	
	/**
	 * 流程办件监控
	 * @param map
	 * @return
	 */
	List<PendingTaskVO> getFlowMonitorTasks(Map<String,Object> map);
	/**
	 * Total for the monitoring list.
	 */
	int countFlowMonitorTasks(Map<String,Object> map);
}
