/*
 * Maps one row of cnf_task_log, a log entry for a scheduled task, through plain getters and
 * setters with no logic. It holds taskName beside taskId, so the name is read from the log row
 * itself rather than joined from cnf_task.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 定时任务日志
 *
 * @Title: TaskLog
 */
@TableName(value = "cnf_task_log")
public class TaskLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 日志ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long taskLogId;
    /**
     * 任务ID，调度器整体事件为0
     */
    private Long taskId;
    /**
     * 任务名称
     */
    private String taskName;
    /**
     * 动作
     */
    private String action;
    /**
     * 操作类型
     */
    private String operateType;
    /**
     * 消息
     */
    private String message;
    /**
     * 操作时间
     */
    private Date operateTime;

    public Long getTaskLogId() {
        return taskLogId;
    }

    public void setTaskLogId(Long taskLogId) {
        this.taskLogId = taskLogId;
    }

    /**
     * Because 0 marks an event of the whole scheduler, a lookup of the matching Task must skip
     * that value.
     */
    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A java.util.Date set by the writer; nothing here fills it in.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }
}
