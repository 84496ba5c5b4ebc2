package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.engine.flow.model.FlowElement;

import java.util.List;

/**
 * <p>
 * 历史流程实例表 服务类
 * </p>
 *
 */
public interface FlowHistoryProcessService extends IService<FlowHistoryProcess> {

    /**
     * This looks up by process instance id. The next method looks up by the business triple of
     * module, table and key id.
     */
    FlowHistoryProcess getHistoryProcessByProcessInstanceId(Long id);

    /**
     * The module, table and key ids together identify one business record.
     */
    FlowHistoryProcess getHistoryProcessByBusinessInfo(Long moduleId, Long tableId, Long keyId);

    /**
     * 记录流程实例开始
     * @param processInstance
     * @param startElement
     */
    void recordProcessInstanceStart(FlowRuntimeExecution processInstance, FlowElement startElement);

    /**
     * 记录流程实例结束
     * @param processInstanceId
     * @param deleteReason
     * @param activityId
     */
    void recordProcessInstanceEnd(Long processInstanceId, String deleteReason, String activityId);

    /**
     * 根据流程实例ID清理历史流程实例
     * @param processInstanceId
     */
    void delete(Long processInstanceId);

    /**
     * This returns every history process started by the given user.
     */
    List<FlowHistoryProcess> getFlowHistoryProcessListByStartUserId(Long startUserId);
}
