/*
 * Maps an interface account row of sys_interface_account: an application name with an appKey and
 * appSecret pair, plus creator and modification stamps. The class only carries these values
 * between the table and its callers.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 接口账号（外部系统用 appKey/appSecret 换取 token）.
 *
 * @Title: InterfaceAccount
 */
@TableName(value = "sys_interface_account")
public class InterfaceAccount implements Serializable {

    /**
     * A fixed serial version keeps serialized instances compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 接口账号ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long appId;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 接口账号（唯一）
     */
    private String appKey;
    /**
     * 接口密钥
     */
    private String appSecret;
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

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Does not check that the key is unique; a duplicate is rejected only if the table itself
     * enforces uniqueness.
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Returns the field exactly as stored; this class applies no transformation to it.
     */
    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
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

    /**
     * Returns the held Date reference, so changes made through it alter this entity.
     */
    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
