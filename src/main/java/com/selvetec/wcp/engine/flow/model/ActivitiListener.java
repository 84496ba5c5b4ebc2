/*
 * Holds one listener configured on a flow node: the event it reacts to and the class name that
 * ListenerNotificationHelper instantiates by reflection when that event fires.
 */
package com.selvetec.wcp.engine.flow.model;

import java.io.Serializable;

/**
 * 节点上配置的监听器（事件脚本），eventImplement 为实现类的全名
 */
public class ActivitiListener implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 事件ID
     */
    private String eventId;

    /**
     * 事件名称
     */
    private String eventName;

    /**
     * 事件类型：任务监听 1-创建 3-提交前 4-提交后；节点监听 1-进入 2-离开
     */
    private int eventType;

    /**
     * 事件类型名称
     */
    private String eventTypeName;

    /**
     * 实现类全名
     */
    private String eventImplement;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * The same number means different events depending on where the listener sits. For example, 1
     * is task creation for a task listener but node entry for an execution listener.
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public String getEventImplement() {
        return eventImplement;
    }

    /**
     * ListenerNotificationHelper trims this name and loads it through the thread context class
     * loader. The class needs an accessible no-argument constructor, and a blank value makes the
     * helpers skip the listener.
     */
    public void setEventImplement(String eventImplement) {
        this.eventImplement = eventImplement;
    }
}
