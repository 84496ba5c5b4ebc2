/*
 * Assignees chosen for the next workflow step, held as two comma-separated strings in which the
 * nth id belongs to the nth name, so both must be built in the same order.
 */
package com.selvetec.wcp.web.model.flow;

/**
 * 后续节点的办理人（逗号分隔，ID 与名称一一对应）
 */
public class NextTaskDto {
    private String userIds;

    private String userNames;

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
