/*
 * Selects which kinds of system data a reset should wipe. There are thirteen String fields, one
 * per kind, covering logs, messages, users, departments, groups, roles, flow data, desktop
 * settings, tasks and waitDeleteIndex. A field left unset stays null, and only emptiness is meant
 * to matter, so any non-empty text, such as "1", selects that kind.
 */
package com.selvetec.wcp.data.vo.config;

/**
 * 初始化系统数据：某项不为空即清空该项数据
 */
public class InitSysDataVO {
    /**
     * The two log kinds, log and configLog, have separate flags, so one can be cleared while the
     * other is kept.
     */
    private String log;
    private String configLog;
    private String message;
    private String user;
    private String dept;
    private String group;
    private String role;
    private String flowData;
    /**
     * Desktop portlets and desktop layout are selected independently of each other.
     */
    private String desktopPart;
    private String desktopLayout;
    /**
     * The task and taskLog fields are separate flags, so tasks can be cleared while their log is
     * kept, or the other way round.
     */
    private String task;
    private String taskLog;
    private String waitDeleteIndex;

    public String getLog() {
        return log;
    }
    public void setLog(String log) {
        this.log = log;
    }
    public String getConfigLog() {
        return configLog;
    }
    public void setConfigLog(String configLog) {
        this.configLog = configLog;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getUser() {
        return user;
    }
    public void setUser(String user) {
        this.user = user;
    }
    public String getDept() {
        return dept;
    }
    public void setDept(String dept) {
        this.dept = dept;
    }
    public String getGroup() {
        return group;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public String getRole() {
        return role;
    }
    public void setRole(String role) {
        this.role = role;
    }
    public String getFlowData() {
        return flowData;
    }
    public void setFlowData(String flowData) {
        this.flowData = flowData;
    }
    public String getDesktopPart() {
        return desktopPart;
    }
    public void setDesktopPart(String desktopPart) {
        this.desktopPart = desktopPart;
    }
    public String getDesktopLayout() {
        return desktopLayout;
    }
    public void setDesktopLayout(String desktopLayout) {
        this.desktopLayout = desktopLayout;
    }
    public String getTask() {
        return task;
    }
    public void setTask(String task) {
        this.task = task;
    }
    public String getTaskLog() {
        return taskLog;
    }
    public void setTaskLog(String taskLog) {
        this.taskLog = taskLog;
    }
    public String getWaitDeleteIndex() {
        return waitDeleteIndex;
    }
    public void setWaitDeleteIndex(String waitDeleteIndex) {
        this.waitDeleteIndex = waitDeleteIndex;
    }
}
