package com.selvetec.wcp.engine.flow.util;

/**
 * 任务、节点及流程实例结束（删除）的原因，以名称写入历史记录
 */
public enum DeleteReason {
    /**
     * 退回
     */
    ROLL_BACK,
    /**
     * 收回
     */
    ROLL_REGAIN,
    /**
     * 正常办理结束（任务提交、流程到达结束节点）
     */
    TERMINATE_END_EVENT,
    /**
     * 关闭流程实例
     */
    TRANSACTION_CANCELED,
    /**
     * 终止或删除流程实例
     */
    PROCESS_INSTANCE_DELETED
}
