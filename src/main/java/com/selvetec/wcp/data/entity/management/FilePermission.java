/*
 * Maps one row of sys_file_permission through MyBatis-Plus, keyed by moduleId, tableId and keyId.
 * It holds item ids and names plus paired id and name strings for view, print, download, watermark
 * print and watermark download of attachments. Each pair is two separate strings with separate
 * setters, so keeping ids and names aligned is up to the caller. keyIds lives only on the object,
 * and generated SQL never writes or reads it. The class has only fields and accessors.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

@TableName("sys_file_permission")
public class FilePermission {

    /**
     * A null id is filled on insert with a generated 64-bit value. Unlike Attach's id, it has no
     * fastjson string serializer, so it goes out as a JSON number.
     */
    @TableId(type = IdType.ID_WORKER)
    private Long id;
    /**
    * 模块ID
    */
    private Long moduleId;
    /**
    * 表ID
    */
    private Long tableId;
    /**
    * 关键词ID
    */
    private Long keyId;

    /**
     * exist = false keeps keyIds out of MyBatis-Plus generated inserts, updates and selects. A
     * value set here is not saved, and entities loaded by the built-in queries have it as null. It
     * sits next to the single persisted keyId without being tied to it.
     */
    @TableField(exist = false)
    private String keyIds;
    /**
    * 查阅字段的ID
    */
    private String itemIds;
    /**
    * 查阅字段的name
    */
    private String itemNames;
    /**
    * 附件查看权限ID
    */
    private String attachViewIds;
    /**
    * 附件查看权限名称
    */
    private String attachViewNames;
    /**
    * 附件打印权限ID
    */
    private String attachPrintIds;
    /**
    * 附件打印权限名称
    */
    private String attachPrintNames;
    /**
    * 附件下载权限ID
    */
    private String attachDownloadIds;
    /**
    * 附件下载权限名称
    */
    private String attachDownloadNames;
    /**
    * 附件水印打印权限ID
    */
    private String attachWaterPrintIds;
    /**
    * 附件水印打印权限名称
    */
    private String attachWaterPrintNames;
    /**
    * 附件水印下载权限ID
    */
    private String attachWaterDownloadIds;
    /**
    * 附件水印下载权限名称
    */
    private String attachWaterDownloadNames;

    /**
     * Boxed Boolean, so it has three states: null when never set, true and false. Code that
     * unboxes it, such as if (getCheckOnly()), throws NullPointerException when it is null.
     */
    private Boolean checkOnly;

    private Long createUserId;
    private String createUserName;
    /**
     * createTime and modifyTime carry no JSON format annotation, so serializers use their default
     * Date output, unlike Attach.createDate.
     */
    private Date createTime;
    private Date modifyTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    /**
     * Returns the stored string as is; nothing here splits, trims or checks it.
     */
    public String getItemIds() {
        return itemIds;
    }

    public void setItemIds(String itemIds) {
        this.itemIds = itemIds;
    }

    public String getItemNames() {
        return itemNames;
    }

    public void setItemNames(String itemNames) {
        this.itemNames = itemNames;
    }

    public String getAttachViewIds() {
        return attachViewIds;
    }

    public void setAttachViewIds(String attachViewIds) {
        this.attachViewIds = attachViewIds;
    }

    public String getAttachViewNames() {
        return attachViewNames;
    }

    public void setAttachViewNames(String attachViewNames) {
        this.attachViewNames = attachViewNames;
    }

    public String getAttachPrintIds() {
        return attachPrintIds;
    }

    public void setAttachPrintIds(String attachPrintIds) {
        this.attachPrintIds = attachPrintIds;
    }

    public String getAttachPrintNames() {
        return attachPrintNames;
    }

    public void setAttachPrintNames(String attachPrintNames) {
        this.attachPrintNames = attachPrintNames;
    }

    public String getAttachDownloadIds() {
        return attachDownloadIds;
    }

    public void setAttachDownloadIds(String attachDownloadIds) {
        this.attachDownloadIds = attachDownloadIds;
    }

    public String getAttachDownloadNames() {
        return attachDownloadNames;
    }

    public void setAttachDownloadNames(String attachDownloadNames) {
        this.attachDownloadNames = attachDownloadNames;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getAttachWaterPrintIds() {
        return attachWaterPrintIds;
    }

    public void setAttachWaterPrintIds(String attachWaterPrintIds) {
        this.attachWaterPrintIds = attachWaterPrintIds;
    }

    public String getAttachWaterPrintNames() {
        return attachWaterPrintNames;
    }

    public void setAttachWaterPrintNames(String attachWaterPrintNames) {
        this.attachWaterPrintNames = attachWaterPrintNames;
    }

    public String getAttachWaterDownloadIds() {
        return attachWaterDownloadIds;
    }

    public void setAttachWaterDownloadIds(String attachWaterDownloadIds) {
        this.attachWaterDownloadIds = attachWaterDownloadIds;
    }

    public String getAttachWaterDownloadNames() {
        return attachWaterDownloadNames;
    }

    public void setAttachWaterDownloadNames(String attachWaterDownloadNames) {
        this.attachWaterDownloadNames = attachWaterDownloadNames;
    }

    public Boolean getCheckOnly() {
        return checkOnly;
    }

    public void setCheckOnly(Boolean checkOnly) {
        this.checkOnly = checkOnly;
    }

    /**
     * Holds only what a caller set on this instance, because the table has no column for it.
     */
    public String getKeyIds() {
        return keyIds;
    }

    public void setKeyIds(String keyIds) {
        this.keyIds = keyIds;
    }
}
