/*
 * Maps one membership row of sys_group_user that links a user id to a group id. Its key is a
 * separate generated id rather than the group and user pair, and nothing in this class stops the
 * same pair from appearing twice.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 工作组成员.
 *
 * @Title: GroupUser
 */
@TableName(value = "sys_group_user")
public class GroupUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 关联ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 工作组ID
     */
    private Long groupId;
    /**
     * 用户ID
     */
    private Long userId;

    /**
     * Null until set or assigned by MyBatis-Plus on insert.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    /**
     * Takes any Long, including null, and does not check that such a group exists.
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
