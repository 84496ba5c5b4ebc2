/*
 * A workflow step that can be sent back or recalled, with its id, its name and its assignees as
 * parallel comma-separated id and name lists. The step id is a String, unlike the Long ids in the
 * other workflow models.
 */
package com.selvetec.wcp.web.model.flow;

/**
 * 可驳回（取回）的流程节点及其办理人
 */
public class RollBackTaskDto {
    private String id;//节点ID

    private String name;//节点名称

    private String userIds;//办理人ID，逗号分隔

    private String userNames;//办理人名称，逗号分隔

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getUserNames() {
        return userNames;
    }

    public void setUserNames(String userNames) {
        this.userNames = userNames;
    }
}
