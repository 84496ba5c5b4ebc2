package com.selvetec.wcp.engine.flow.delegate;

/**
 * Execution执行过程的监听
 */
public interface ExecutionListener {
    /**
     * 在Execution的事件触发回调函数
     */
    void notify(DelegateExecution execution);
}
