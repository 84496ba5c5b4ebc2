/*
 * Task listener that always throws a checked exception on notify, with a message saying the
 * process cannot be submitted further.
 */
package com.selvetec.wcp.delegate;

import com.selvetec.wcp.engine.flow.delegate.DelegateTask;
import com.selvetec.wcp.engine.flow.delegate.TaskListener;

public class TestListener implements TaskListener {
    @Override
    public void notify(DelegateTask delegateTask) throws Exception {
        throw new Exception("流程不能继续提交");
    }
}
