/*
 * Quartz job that writes one unread system message, sent from user id 0, to every user returned by
 * UserService.list, asking each to fill in a daily report form. It then records how many messages
 * were saved as a run log row, keyed by the task id and name from the job data.
 */
package com.selvetec.wcp.engine.scheduler;

import com.selvetec.wcp.data.entity.config.TaskLog;
import com.selvetec.wcp.data.entity.management.Message;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.TaskLogService;
import com.selvetec.wcp.service.management.MessageService;
import com.selvetec.wcp.service.management.UserService;

import java.util.Date;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Quartz will not start this job again for the same job key while an earlier run is still in
 * progress.
 */
@DisallowConcurrentExecution
public class SampleSendMessageTask implements Job {

    @Autowired
    private TaskLogService taskLogService;
    @Autowired
    private MessageService messageService;
    @Autowired
    private UserService userService;

    @Transactional
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        context.getJobDetail().getKey();
        JobDataMap jobDetailDataMap = context.getJobDetail().getJobDataMap();
        // id and taskName are the values addJob put into the job data map.
        Long id = jobDetailDataMap.getLong("id");
        String taskName = jobDetailDataMap.getString("taskName");

        int num = 0;
        List<User> userList = userService.list();
        for(User user : userList){
            //向用户发送消息提醒
            Message msg = new Message();
            msg.setReceiveUserId(user.getUserId());
            msg.setReceiveUser(user.getTrueName());
            msg.setMessageContent("你有一份工作日报需要编写，请及时进行处理！如已进行编写，请忽略。");
            msg.setSendTime(new Date());
            msg.setSendUserId(0L);
            msg.setSendUser("系统");
            msg.setIsRead(0);
            msg.setOpenType(1);
            msg.setUrl("general/editFormData?formId=1176046879993413634&keyId=0&openUrlType=0");
            // Only saves reported as successful are counted; example: 3 users with one failed save
            // give 成功发送2条消息!.
            if (messageService.saveMessage(msg)) {
                num ++;
            }
        }

        String msg = "成功发送" + num + "条消息!";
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
