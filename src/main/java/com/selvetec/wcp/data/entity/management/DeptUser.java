/*
 * Maps one sys_dept_user row through MyBatis-Plus: a link that places a user in a department
 * besides the one they belong to, with its own sort order and creator details. The id is generated
 * on insert when null. deptId and userId are plain values, and nothing here checks that they exist
 * or that a pair is stored only once.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户兼职部门（用户与所属部门之外的其他部门的关联）.
 *
 * @Title: DeptUser
 */
@TableName(value = "sys_dept_user")
public class DeptUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 关联ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 部门ID
     */
    private Long deptId;
    /**
     * 用户ID
     */
    private Long userId;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeptId() {
        return deptId;
    }

    /**
     * Holds only the department's id; no name or code is copied into this row.
     */
    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    /**
     * Orders the user within this department's list. It is boxed, so an unset order is null rather
     * than 0.
     */
    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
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
}
