/*
 * Demonstration Quartz job that prints the run time, job key, task id and task name to standard
 * output, then stores a TaskLog row marking the run as successful.
 */
package com.selvetec.wcp.engine.scheduler;

import com.selvetec.wcp.data.entity.config.TaskLog;
import com.selvetec.wcp.service.config.TaskLogService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class SampleTask implements Job {

    @Autowired
    private TaskLogService taskLogService;

    @Transactional
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {

        JobKey key = context.getJobDetail().getKey();
        //获取传入参数
        JobDataMap jobDetailDataMap = context.getJobDetail().getJobDataMap();
        // getLong reads the id that addJob placed under the key id.
        Long id = jobDetailDataMap.getLong("id");
        String taskName = jobDetailDataMap.getString("taskName");
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println("***:" + sdf.format(date));
        // The key prints as group.name, which for jobs from addJob is the task id twice, e.g.
        // 42.42.
        System.out.println("key:" + key);
        System.out.println("id:" + id);
        System.out.println("taskName:" + taskName);
        System.out.println("I am a sampleTask!");

        // The message is fixed, so the log row reads success whenever execution reaches here.
        String msg = "成功";
        //保存日志
        TaskLog log = new TaskLog();
        log.setTaskName(taskName);
        log.setAction("任务调度运行");
        log.setTaskId(id);
        log.setOperateType("运行");
        log.setMessage(msg);
        log.setOperateTime(new Date());
        taskLogService.saveOrUpdate(log);
    }
}
