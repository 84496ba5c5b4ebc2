/*
 * Wraps a Spring-injected Quartz Scheduler: turns Task rows into jobs and triggers, pauses,
 * resumes, deletes and reschedules them, starts or idles the scheduler, and records each operation
 * as a TaskLog row through insetLog. Jobs are keyed with the task id as both name and group, while
 * triggers use the task id as name and the task name as group. Every lookup rebuilds the key from
 * those values, so updateJobTime needs the same task name that was used at add time.
 */
package com.selvetec.wcp.engine.scheduler;

import com.selvetec.wcp.common.DateUtils;
import com.selvetec.wcp.data.entity.config.Task;
import com.selvetec.wcp.data.entity.config.TaskLog;
import com.selvetec.wcp.service.config.TaskLogService;

import java.util.Date;
import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Component
public class QuartzJobManager {

    @Autowired
    private Scheduler scheduler;
    @Autowired
    private TaskLogService taskLogService;

    /**
     * 添加一个定时任务
     *
     * @return 是否添加成功
     */
    @Transactional
    public Boolean addJob(Task task) {
        try {
            // The job class is loaded by name from taskAssembly plus className and must implement
            // Quartz Job; a missing class or any later scheduling error drops into the catch
            // below, which logs the failure text and returns false.
            Class clazz = Class.forName(task.getTaskAssembly() + "." + task.getClassName());
            // 设置作业名称
            JobDetail jobDetail = JobBuilder.
                    newJob(clazz).
                    withIdentity(task.getTaskId().toString(), task.getTaskId().toString()). //key分组
                    usingJobData("id", task.getTaskId()).
                    usingJobData("taskName", task.getTaskName()).
                    build();
            // 创建触发器
            Date date = null;
            // Execution frequency "0" means a single run at dateForOnce; every other value is
            // treated as a cron schedule.
            if ("0".equals(task.getExecutionFrequency())) {
                if (!StringUtils.isEmpty(task.getDateForOnce())) {
                    date = DateUtils.getDateTime(task.getDateForOnce());
                }
                SimpleTrigger trigger = (SimpleTrigger) TriggerBuilder.newTrigger()
                        .withIdentity(task.getTaskId().toString(), task.getTaskName())
                        .startAt(date)
                        .build();
                //调用时，先判断是否存在，不存在再执行
                JobKey jobKey = new JobKey(task.getTaskId().toString(), task.getTaskId().toString());
                // If a job with this key is already registered it is left as is, and the call
                // still logs success and returns true.
                if (scheduler.checkExists(jobKey) == false) {
                    scheduler.scheduleJob(jobDetail, trigger);
                }
            } else {

                // Without a start date the cron trigger starts from now.
                date = new Date();
                if (!StringUtils.isEmpty(task.getStartDate())) {
                    date = DateUtils.getDate(task.getStartDate());
                    //若开始时间早于当前时间，加1分钟
                    Date da = new Date();
                    // Example: a start of 08:00 checked at 09:30 becomes 09:31, that is, now plus
                    // 60000 ms.
                    if (date.getTime() < da.getTime()) {
                        date = new Date(da.getTime() + 60000);
                    }
                }
                CronTriggerImpl cointEntryTrigger = new CronTriggerImpl();
                CronTrigger cronTrigger;
                // An end date bounds the cron trigger; Quartz fires it no more after that time.
                if (!StringUtils.isEmpty(task.getEndDate())) {

                    Date endDate = new Date();
                    endDate = DateUtils.getDate(task.getEndDate());
                    cronTrigger = TriggerBuilder.newTrigger().startAt(date).endAt(
                            endDate).withIdentity(task.getTaskId().toString(), task.getTaskName()
                    ).withSchedule(CronScheduleBuilder.cronSchedule(task.getCronExpression())).build();
                } else {
                    cronTrigger = TriggerBuilder.newTrigger().startAt(date).withIdentity(
                            task.getTaskId().toString(), task.getTaskName()).withSchedule(
                            CronScheduleBuilder.cronSchedule(task.getCronExpression())).build();
                }
                //调用时，先判断是否存在，不存在再执行
                JobKey jobKey = new JobKey(task.getTaskId().toString(), task.getTaskId().toString());
                if (scheduler.checkExists(jobKey) == false) {
                    scheduler.scheduleJob(jobDetail, cronTrigger);
                }
            }
            insetLog(task.getTaskId(), task.getTaskName(), "任务添加", "添加", "成功");
            return true;
        } catch (Exception e) {
            insetLog(task.getTaskId(), task.getTaskName(), "任务添加", "添加", "失败" + e.getMessage());
            return false;
        }

    }

    /**
     * 暂停一个job
     *
     * @param taskId   任务id
     * @param taskName 任务名称
     * @throws Exception
     */
    @Transactional
    public void pauseJob(Long taskId, String taskName) throws Exception {
        JobKey jobKey = new JobKey(taskId.toString(), taskId.toString());
        // Pausing acts on every trigger of the job until resumeJob is called with the same task
        // id.
        scheduler.pauseJob(jobKey);
        insetLog(taskId, taskName, "任务暂停", "暂停", "成功");
    }

    /**
     * 恢复一个job
     *
     * @param taskId   任务id
     * @param taskName 任务名称
     * @throws Exception
     */
    @Transactional
    public void resumeJob(Long taskId, String taskName) throws Exception {
        JobKey jobKey = new JobKey(taskId.toString(), taskId.toString());
        scheduler.resumeJob(jobKey);
        insetLog(taskId, taskName, "任务重启", "重启", "成功");
    }

    /**
     * 停止一个任务
     *
     * @param taskId   任务id
     * @param taskName 任务名称
     * @throws Exception
     */
    public void stopJob(Long taskId, String taskName) throws Exception {
        JobKey jobKey = new JobKey(taskId.toString(), taskId.toString());
        // Deleting the job also removes its triggers, so it must go through addJob again to run
        // later.
        scheduler.deleteJob(jobKey);
        insetLog(taskId, taskName, "任务停止", "停止", "成功");
    }

    /**
     * 更新定时器的执行时间
     *
     * @param task
     * @throws Exception
     */
    public void updateJobTime(Task task) throws Exception {
        // 触发器以（任务id，任务名称）注册
        TriggerKey triggerKey = new TriggerKey(task.getTaskId().toString()
                , task.getTaskName());
        // Only cron tasks are updated; one-time tasks and trigger keys with no registered trigger
        // leave the schedule unchanged, and the cron text is compared ignoring case, so a change
        // only in letter case does nothing.
        if ("1".equals(task.getExecutionFrequency())) {
            CronTriggerImpl trigger = (CronTriggerImpl) scheduler.getTrigger(triggerKey);
            if (trigger == null) {
                return;
            }
            String oldTime = trigger.getCronExpression();
            if (!oldTime.equalsIgnoreCase(task.getCronExpression())) {
                trigger.setCronExpression(task.getCronExpression());
                // The same trigger object is handed back with only its cron expression changed, so
                // its start and end times are kept.
                scheduler.rescheduleJob(triggerKey, trigger);
            }
        }
    }

    /**
     * 根据TaskId获取定时任务
     *
     * @param taskId
     * @return
     */
    public JobDetail getJobDetail(Long taskId) throws Exception {
        JobKey jobKey = new JobKey(taskId.toString(), taskId.toString());
        // Returns null when no job is registered for this task id.
        JobDetail detail = scheduler.getJobDetail(jobKey);
        return detail;
    }

    /**
     * 启动所有定时任务
     */
    public void startJobs() throws Exception {
        // The log row is written before start, so it is recorded even if start then throws.
        insetLog(0L, "", "启动所有任务", "启动", "成功");
        scheduler.start();
    }

    /**
     * 关闭所有定时任务
     */
    public void shutdownJobs() throws Exception {
        // The log entry is written only when a stop actually happens, so repeated calls add
        // nothing. Standby and clear rather than shutdown: a shut-down Quartz scheduler can never
        // start again, and startJobs starts this one again.
        if (!scheduler.isInStandbyMode()) {
            scheduler.standby();
            scheduler.clear();
            insetLog(0L, "", "停止所有任务", "停止", "成功");
        }
    }

    /**
     * 判断启动状态
     *
     * @return
     * @throws Exception
     */
    public Boolean schedulerStae() throws Exception {
        // Quartz isStarted reports whether start was ever called, so it stays true in standby,
        // including after shutdownJobs.
        if (scheduler.isStarted()) {
            return true;
        }
        return false;
    }

    /**
     * 获取定时任务组数量
     *
     * @return
     */
    public int schedulerCount() throws Exception {
        // Counts job group names, not jobs; addJob gives each task id its own group, so for jobs
        // added there the two match.
        List<String> lsit = scheduler.getJobGroupNames();

        return lsit.size();
    }

    /**
     * 记录日志
     *
     * @param taskId      任务id
     * @param taskName    任务名称
     * @param action      动作
     * @param operateType 操作类型：启动、停止、添加、暂停、重启
     * @param message
     */
    public void insetLog(Long taskId, String taskName, String action, String operateType, String message) {
        //保存日志
        TaskLog log = new TaskLog();
        // Scheduler-wide calls pass task id 0 and an empty name; per-task calls pass the real id
        // and name.
        log.setTaskName(taskName);
        log.setAction(action);
        log.setTaskId(taskId);
        log.setOperateType(operateType);
        log.setMessage(message);
        log.setOperateTime(new Date());
        taskLogService.saveOrUpdate(log);
    }

}
