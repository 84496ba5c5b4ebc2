/*
 * Maps a work group row in sys_group to its department through groupDeptId. GroupUser rows carry
 * the same group id value to list the group's members. The class only carries values and applies
 * none of the rules that its field comments describe.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作组，挂在部门下.
 *
 * @Title: Group
 */
@TableName(value = "sys_group")
public class Group implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 工作组ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long groupId;
    /**
     * 工作组名称
     */
    private String groupName;
    /**
     * 工作组编码（部门领导组以 _leader 结尾）
     */
    private String groupCode;
    /**
     * 所属部门ID
     */
    private Long groupDeptId;
    /**
     * 排序号
     */
    private Integer sortNum;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建人姓名
     */
    private String createUserName;
    /**
     * 最后修改时间
     */
    private Date lastModifyTime;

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

    public String getGroupCode() {
        return groupCode;
    }

    /**
     * Accepts any string and does not enforce the leader-group suffix, so a code such as
     * "sales_leader" is told apart from "sales" only by its text.
     */
    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public Long getGroupDeptId() {
        return groupDeptId;
    }

    public void setGroupDeptId(Long groupDeptId) {
        this.groupDeptId = groupDeptId;
    }

    /**
     * An Integer wrapper, so an unset sort number is null rather than 0, and code that unboxes it
     * for ordering must handle null first.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    /**
     * Returns the held Date reference, not a copy.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
