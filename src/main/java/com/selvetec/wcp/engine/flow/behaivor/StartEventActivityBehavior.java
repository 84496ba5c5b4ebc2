/*
 * Start event: execute leaves at once, so the start node never waits, and its flows come from the
 * default condition-based selection.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;

/**
 * 开始节点：直接离开
 */
public class StartEventActivityBehavior extends AbstractActivityBehavior {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(DelegateExecution execution) {
        leave(execution);
    }
}
