/*
 * Maps one row of cnf_task, the stored definition of a scheduled job, with a getter and setter per
 * field and no logic of its own. The fields fall into groups: which class to run (taskAssembly and
 * className), whether and how it runs (taskState, executionFrequency, then dateForOnce or
 * cronExpression), and a calendar schedule. That schedule is built from executionType, the day,
 * week and month interval fields, and an in-day time window. Dates and times are held as Strings
 * and codes as String digits, so any parsing or range check is left to the code that reads them.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 定时任务
 *
 * @Title: Task
 */
@TableName(value = "cnf_task")
public class Task implements Serializable {

    /**
     * Fixed at 1 so serialized Task objects stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 任务ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long taskId;
    /**
     * 任务名称
     */
    private String taskName;
    /**
     * 任务类所在包
     */
    private String taskAssembly;
    /**
     * 任务类名
     */
    private String className;
    /**
     * 任务状态（"1"启用，"0"停用）
     */
    private String taskState;
    /**
     * 执行频率（"0"执行一次，"1"重复执行）
     */
    private String executionFrequency;
    /**
     * 执行一次的时间
     */
    private String dateForOnce;
    /**
     * cron表达式
     */
    private String cronExpression;
    /**
     * 开始日期
     */
    private String startDate;
    /**
     * 结束日期
     */
    private String endDate;
    /**
     * 执行类型（"0"天，"1"周，"2"月）
     */
    private String executionType;
    /**
     * 每隔几天
     */
    private Integer day;
    /**
     * 每隔几周
     */
    private Integer week;
    /**
     * 星期几
     */
    private String weekItems;
    /**
     * 每隔几月
     */
    private Integer month;
    /**
     * 起始日
     */
    private Integer startDay;
    /**
     * 结束日
     */
    private Integer endDay;
    /**
     * 一天内执行频率（"0"一次，其他为多次）
     */
    private String dayFrequencyType;
    /**
     * 一天内执行一次的时间（HH:mm:ss）
     */
    private String dayTime;
    /**
     * 一天内多次执行的开始时
     */
    private Integer startDayTime;
    /**
     * 一天内多次执行的结束时
     */
    private Integer endDayTime;
    /**
     * 间隔单位（"0"秒，"1"分，"2"时）
     */
    private String intervalType;
    /**
     * 间隔
     */
    private Integer dayTimeInterval;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建人姓名
     */
    private String createUserName;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 修改时间
     */
    private Date modifyTime;

    /**
     * Generated by MyBatis-Plus's ID_WORKER strategy on insert when null; TaskLog rows carry this
     * value in their own taskId.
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

    /**
     * Held apart from className; nothing here joins or checks the two, so a caller that loads the
     * class must combine them itself.
     */
    public String getTaskAssembly() {
        return taskAssembly;
    }

    public void setTaskAssembly(String taskAssembly) {
        this.taskAssembly = taskAssembly;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Any String is accepted; a caller testing "1".equals(getTaskState()) treats null and unknown
     * codes as stopped.
     */
    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getExecutionFrequency() {
        return executionFrequency;
    }

    public void setExecutionFrequency(String executionFrequency) {
        this.executionFrequency = executionFrequency;
    }

    /**
     * Free text, not a Date; its format is whatever the writer used, and nothing here parses it.
     */
    public String getDateForOnce() {
        return dateForOnce;
    }

    public void setDateForOnce(String dateForOnce) {
        this.dateForOnce = dateForOnce;
    }

    /**
     * Stored as given and not checked for valid cron syntax.
     */
    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * startDate and endDate are Strings, so comparing them gives date order only if both use the
     * same zero-padded layout, such as yyyy-MM-dd.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getExecutionType() {
        return executionType;
    }

    public void setExecutionType(String executionType) {
        this.executionType = executionType;
    }

    /**
     * Integer wrapper, so it may be null and unboxing must be guarded; zero or negative values are
     * not rejected here.
     */
    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    /**
     * A single String; any splitting into separate weekdays is up to the reader.
     */
    public String getWeekItems() {
        return weekItems;
    }

    public void setWeekItems(String weekItems) {
        this.weekItems = weekItems;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    /**
     * startDay and endDay are not checked against each other, so a start after the end is stored
     * without error.
     */
    public Integer getStartDay() {
        return startDay;
    }

    public void setStartDay(Integer startDay) {
        this.startDay = startDay;
    }

    public Integer getEndDay() {
        return endDay;
    }

    public void setEndDay(Integer endDay) {
        this.endDay = endDay;
    }

    public String getDayFrequencyType() {
        return dayFrequencyType;
    }

    public void setDayFrequencyType(String dayFrequencyType) {
        this.dayFrequencyType = dayFrequencyType;
    }

    /**
     * A value such as "09:30:00" matches the stated layout, but the String is not parsed or
     * checked here.
     */
    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Integer bounds of the in-day window that, like startDay and endDay, are neither ordered nor
     * range-checked, so 25 or a start after the end is stored as given.
     */
    public Integer getStartDayTime() {
        return startDayTime;
    }

    public void setStartDayTime(Integer startDayTime) {
        this.startDayTime = startDayTime;
    }

    public Integer getEndDayTime() {
        return endDayTime;
    }

    public void setEndDayTime(Integer endDayTime) {
        this.endDayTime = endDayTime;
    }

    public String getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(String intervalType) {
        this.intervalType = intervalType;
    }

    /**
     * Read together with intervalType: by the field comments, code "1" with 15 here means a
     * 15-minute step. Zero is not rejected.
     */
    public Integer getDayTimeInterval() {
        return dayTimeInterval;
    }

    public void setDayTimeInterval(Integer dayTimeInterval) {
        this.dayTimeInterval = dayTimeInterval;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
