package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowHistoryActivity;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;

import java.util.List;

/**
 * <p>
 * 历史流程活动表 服务类
 * </p>
 *
 */
public interface FlowHistoryActivityService extends IService<FlowHistoryActivity> {

    /**
     * 记录流程活动开始
     * @param execution
     */
    void recordActivityStart(FlowRuntimeExecution execution);

    /**
     * 记录流程活动结束
     * @param execution
     * @param deleteReason
     */
    void recordActivityEnd(FlowRuntimeExecution execution, String deleteReason);

    /**
     * This overload takes the unit id from the execution. The one below takes activityId
     * explicitly, with the same createOnNotFound and endTimeMustBeNull flags.
     */
    FlowHistoryActivity findActivityInstance(FlowRuntimeExecution execution, boolean createOnNotFound, boolean endTimeMustBeNull);

    FlowHistoryActivity findActivityInstance(FlowRuntimeExecution execution, String activityId, boolean createOnNotFound, boolean endTimeMustBeNull);

    /**
     * Only unfinished instances are returned, matched by both execution id and activity id.
     */
    List<FlowHistoryActivity> findUnfinishedHistoricActivityInstancesByExecutionAndActivityId(Long executionId, String activityId);

    /**
     * With onlyFinished set, only activities that have an end time are returned.
     */
    List<FlowHistoryActivity> findHistoricActivityByProcessInstanceId(Long id, boolean onlyFinished);

    List<FlowHistoryActivity> findFlowHistoryActivityListByExecutionId(Long executionId);

    /**
     * 更新taskId
     * @param task
     */
    void recordTaskId(FlowRuntimeTask task);

    /**
     * This records assignment on a task, separate from recordTaskId above.
     */
    void recordTaskAssignment(FlowRuntimeTask task);

    /**
     * 根据流程实例ID清理流程活动历史
     * @param processInstanceId
     */
    void deleteHistoricActivityInstancesByProcessInstanceId(Long processInstanceId);

    /**
     * This is the finished counterpart of the unfinished lookup, keyed by process instance instead
     * of execution.
     */
    List<FlowHistoryActivity> findFinishedHistoricActivityByProcessInstanceIdAndActivityId(Long processInstanceId, String activityId);
}
