/*
 * Carries one group-membership row with the group name and the member's real name joined in, so
 * member lists can be shown without separate lookups.
 */
package com.selvetec.wcp.data.vo.management;

/**
 * 群组成员（sys_group_user 关联 sys_group、sys_account）
 */
public class GroupUserVO {
    /**
     * This is the key of the membership row itself, distinct from groupId and userId.
     */
    private Long id;
    private Long groupId;
    private String groupName;
    private Long userId;
    private String trueName;

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getGroupId() {
        return groupId;
    }
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
    public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public String getTrueName() {
        return trueName;
    }
    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }
}
