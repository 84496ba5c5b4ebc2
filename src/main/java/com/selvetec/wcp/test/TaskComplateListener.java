/*
 * Flow task listener that casts the delegate to FlowRuntimeTask and prints the task's name to
 * standard output.
 */
package com.selvetec.wcp.test;

import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.engine.flow.delegate.DelegateTask;
import com.selvetec.wcp.engine.flow.delegate.TaskListener;

public class TaskComplateListener implements TaskListener {


    @Override
    public void notify(DelegateTask delegateTask) {
        // The cast throws ClassCastException for any delegate that is not a FlowRuntimeTask.
        FlowRuntimeTask task = (FlowRuntimeTask) delegateTask;
        System.out.println("完成流程任务："+task.getTaskName());
    }
}
