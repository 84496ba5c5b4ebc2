/*
 * Queries historical flow tasks for one assignee, split into list views such as done, draft,
 * to-read and read items. Each list method has a count twin taking the same criteria map, the list
 * returning PendingTaskVO rows and the twin an int.
 */
package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 流程历史任务表 Mapper 接口
 * </p>
 *
 */
public interface FlowHistoryTaskMapper extends BaseMapper<FlowHistoryTask> {
	
	/**
	 * General history list; the map carries the assignee and other filter criteria.
	 */
	List<PendingTaskVO> findHistoryTasksByAssigneeId(Map<String,Object> map);
	
	/**
	 * Count twin of the list above; pass the same map so the total matches the rows.
	 */
	int findHistoryTasksCountByAssigneeId(Map<String,Object> map);
	
    /**
     * 已办件列表
     * @param map
     * @return
     */
	List<PendingTaskVO> findDoneDealHistoryTasksByAssigneeId(Map<String,Object> map);
	
	/**
	 * Total for the done-items list.
	 */
	int findDoneDealHistoryTasksCountByAssigneeId(Map<String,Object> map);
	
	/**
	 * 草稿件列表
	 * @param map
	 * @return
	 */
	List<PendingTaskVO> findMyDraftTasksByAssigneeId(Map<String,Object> map);
	
	/**
	 * Total for the draft list.
	 */
	int findMyDraftTasksCountByAssigneeId(Map<String,Object> map);
	
	/**
	 * 待阅件列表
	 * @param map
	 * @return
	 */
	List<PendingTaskVO> findWaitReadTasksByAssigneeId(Map<String,Object> map);
	
	/**
	 * Total for the to-read list.
	 */
	int findWaitReadTasksCountByAssigneeId(Map<String,Object> map);
	
	/**
	 * 已阅件列表
	 * @param map
	 * @return
	 */
	List<PendingTaskVO> findDoneReadTasksByAssigneeId(Map<String,Object> map);
	
	/**
	 * Total for the already-read list.
	 */
	int findDoneReadTasksCountByAssigneeId(Map<String,Object> map);
}
