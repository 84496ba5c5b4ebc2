/*
 * Holds one row of sys_permission_data_setting, which ties a role and a module to one data
 * condition. It carries on/off flags for data, data item, field and attachment permissions, and
 * the attachment permission is split further into browse, download, watermarked download and
 * print. It is a plain MyBatis-Plus bean: authorizeId is its key, generated on insert while null,
 * and the setters store every value unchanged. The flags are Integer, so each can be null as well
 * as any number; this class gives no default and does not read them itself.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 角色数据权限：角色在某模块某数据条件下的数据、字段及附件权限.
 *
 * @Title: PermissionDataSetting
 */
@TableName(value = "sys_permission_data_setting")
public class PermissionDataSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 授权ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long authorizeId;
    /**
     * 角色ID
     */
    private Long roleId;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 数据条件ID（cnf_module_data_condition）
     */
    private Long conditionId;
    /**
     * 启用数据权限
     */
    private Integer enableDataAuthorize;
    /**
     * 启用数据项权限
     */
    private Integer enableDataItemAuthorize;
    /**
     * 启用字段权限
     */
    private Integer enableItemAuthorize;
    /**
     * 启用附件权限
     */
    private Integer enableAttachAuthorize;
    /**
     * 附件浏览
     */
    private Integer enableAttachBrowse;
    /**
     * 附件下载
     */
    private Integer enableAttachDownload;
    /**
     * 附件水印下载
     */
    private Integer enableAttachDownWater;
    /**
     * 附件打印
     */
    private Integer enableAttachPrint;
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

    public Long getAuthorizeId() {
        return authorizeId;
    }

    public void setAuthorizeId(Long authorizeId) {
        this.authorizeId = authorizeId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getConditionId() {
        return conditionId;
    }

    /**
     * The setters take roleId, moduleId and conditionId independently; nothing here stops two rows
     * from carrying the same role, module and condition.
     */
    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    /**
     * Typed Integer rather than boolean: check for null before unboxing, since unboxing null
     * throws NullPointerException.
     */
    public Integer getEnableDataAuthorize() {
        return enableDataAuthorize;
    }

    public void setEnableDataAuthorize(Integer enableDataAuthorize) {
        this.enableDataAuthorize = enableDataAuthorize;
    }

    public Integer getEnableDataItemAuthorize() {
        return enableDataItemAuthorize;
    }

    public void setEnableDataItemAuthorize(Integer enableDataItemAuthorize) {
        this.enableDataItemAuthorize = enableDataItemAuthorize;
    }

    public Integer getEnableItemAuthorize() {
        return enableItemAuthorize;
    }

    public void setEnableItemAuthorize(Integer enableItemAuthorize) {
        this.enableItemAuthorize = enableItemAuthorize;
    }

    public Integer getEnableAttachAuthorize() {
        return enableAttachAuthorize;
    }

    /**
     * Setting enableAttachAuthorize does not change the four attachment action flags, and setting
     * those does not change it; keeping them consistent is left to the callers.
     */
    public void setEnableAttachAuthorize(Integer enableAttachAuthorize) {
        this.enableAttachAuthorize = enableAttachAuthorize;
    }

    public Integer getEnableAttachBrowse() {
        return enableAttachBrowse;
    }

    public void setEnableAttachBrowse(Integer enableAttachBrowse) {
        this.enableAttachBrowse = enableAttachBrowse;
    }

    public Integer getEnableAttachDownload() {
        return enableAttachDownload;
    }

    public void setEnableAttachDownload(Integer enableAttachDownload) {
        this.enableAttachDownload = enableAttachDownload;
    }

    public Integer getEnableAttachDownWater() {
        return enableAttachDownWater;
    }

    /**
     * enableAttachDownWater is stored apart from enableAttachDownload, so the two can hold
     * different values in the same row.
     */
    public void setEnableAttachDownWater(Integer enableAttachDownWater) {
        this.enableAttachDownWater = enableAttachDownWater;
    }

    public Integer getEnableAttachPrint() {
        return enableAttachPrint;
    }

    public void setEnableAttachPrint(Integer enableAttachPrint) {
        this.enableAttachPrint = enableAttachPrint;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * createTime, createUserId and createUserName are not filled automatically by this class;
     * whoever builds the row sets them before insert.
     */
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
