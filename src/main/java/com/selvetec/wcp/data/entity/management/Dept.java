/*
 * Maps one sys_dept row through MyBatis-Plus: a department's place in the tree, its leader, deputy
 * leaders and clerks, its parent leader, and audit data. Every field is a plain property with no
 * checks. Tree links, codes and the paired id and name fields therefore stay consistent only if
 * callers set them together. The primary key is generated by MyBatis-Plus on insert when deptId is
 * null.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 部门。部门以 parentId 组成树（顶级部门的 parentId 为 0），
 * deptCode 为层级编码：上级编码加“.”加四位序号，如 0001、0001.0002.
 *
 * @Title: Dept
 */
@TableName(value = "sys_dept")
public class Dept implements Serializable {

    /**
     * Kept constant so that serialized copies stay readable after compatible field changes.
     * Changing it makes older serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 部门ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long deptId;
    /**
     * 上级部门ID，顶级为0
     */
    private Long parentId;
    /**
     * 层级编码
     */
    private String deptCode;
    /**
     * 部门编号
     */
    private String deptNum;
    /**
     * 部门名称
     */
    private String deptName;
    /**
     * 图标样式
     */
    private String icon;
    /**
     * 排序号
     */
    private Integer sortNum;
    /**
     * 部门领导ID
     */
    private Long deptLeaderId;
    /**
     * 部门领导姓名
     */
    private String deptLeaderName;
    /**
     * 分管领导ID（多个以逗号分隔）
     */
    private String deputyLeaderIds;
    /**
     * 分管领导姓名（多个以逗号分隔）
     */
    private String deputyLeaderNames;
    /**
     * 部门收发员ID（多个以逗号分隔）
     */
    private String deptClerkIds;
    /**
     * 部门收发员姓名（多个以逗号分隔）
     */
    private String deptClerkNames;
    /**
     * 上级主管领导ID
     */
    private Long parentDeptLeaderId;
    /**
     * 上级主管领导姓名
     */
    private String parentDeptLeaderName;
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

    public Long getDeptId() {
        return deptId;
    }

    /**
     * A new department can be saved with this left null. The generated id exists only after the
     * insert, so children can name it as their parentId only from then on.
     */
    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * Changes only the id link, because deptCode is a separate field. Moving a department under a
     * new parent leaves its own code and its descendants' codes as they were unless they are
     * rewritten too.
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getDeptCode() {
        return deptCode;
    }

    /**
     * Stored as given, with no format check. Under the four-digit segment format, a code at depth
     * n has 5n−1 characters: 0001 is at depth 1 with 4 characters, and 0001.0002 is at depth 2
     * with 9.
     */
    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptNum() {
        return deptNum;
    }

    public void setDeptNum(String deptNum) {
        this.deptNum = deptNum;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Long getDeptLeaderId() {
        return deptLeaderId;
    }

    /**
     * Sets only the id. deptLeaderName is a separate field and must be updated with it to stay in
     * step.
     */
    public void setDeptLeaderId(Long deptLeaderId) {
        this.deptLeaderId = deptLeaderId;
    }

    public String getDeptLeaderName() {
        return deptLeaderName;
    }

    public void setDeptLeaderName(String deptLeaderName) {
        this.deptLeaderName = deptLeaderName;
    }

    public String getDeputyLeaderIds() {
        return deputyLeaderIds;
    }

    /**
     * One comma-separated string, matched by position to deputyLeaderNames: ids 11,12 go with
     * names A,B. Nothing here splits the lists or checks that both hold the same count.
     */
    public void setDeputyLeaderIds(String deputyLeaderIds) {
        this.deputyLeaderIds = deputyLeaderIds;
    }

    public String getDeputyLeaderNames() {
        return deputyLeaderNames;
    }

    public void setDeputyLeaderNames(String deputyLeaderNames) {
        this.deputyLeaderNames = deputyLeaderNames;
    }

    public String getDeptClerkIds() {
        return deptClerkIds;
    }

    /**
     * Pairs by position with deptClerkNames, in the same way as the deputy leader fields.
     */
    public void setDeptClerkIds(String deptClerkIds) {
        this.deptClerkIds = deptClerkIds;
    }

    public String getDeptClerkNames() {
        return deptClerkNames;
    }

    public void setDeptClerkNames(String deptClerkNames) {
        this.deptClerkNames = deptClerkNames;
    }

    public Long getParentDeptLeaderId() {
        return parentDeptLeaderId;
    }

    /**
     * Kept apart from deptLeaderId. The name lives in parentDeptLeaderName and is not derived from
     * this id.
     */
    public void setParentDeptLeaderId(Long parentDeptLeaderId) {
        this.parentDeptLeaderId = parentDeptLeaderId;
    }

    public String getParentDeptLeaderName() {
        return parentDeptLeaderName;
    }

    public void setParentDeptLeaderName(String parentDeptLeaderName) {
        this.parentDeptLeaderName = parentDeptLeaderName;
    }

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

    /**
     * Not refreshed by this class; it changes only when a caller sets it.
     */
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
