package com.selvetec.wcp.engine.flow.delegate;

/**
 * 任务监听
 */
public interface TaskListener {
    /**
     * 实现任务监听
     */
    void notify(DelegateTask delegateTask) throws Exception;
}
