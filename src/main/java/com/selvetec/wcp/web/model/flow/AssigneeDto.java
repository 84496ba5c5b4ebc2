/*
 * Candidate assignee of a workflow step, offered for selection: the id and name of a user, or of a
 * department, group or role, its kind, and whether it is preselected.
 */
package com.selvetec.wcp.web.model.flow;

/**
 * 流程办理人（候选人）
 */
public class AssigneeDto {
    /**
     * The same number can name different things, so read it together with assigneeType.
     */
    private Long id;//用户、部门、群组或角色的ID

    private String name;//名称

    private int assigneeType;//0：用户；其他：部门、群组、角色等

    private boolean selected;//是否默认选中

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAssigneeType() {
        return assigneeType;
    }

    public void setAssigneeType(int assigneeType) {
        this.assigneeType = assigneeType;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
