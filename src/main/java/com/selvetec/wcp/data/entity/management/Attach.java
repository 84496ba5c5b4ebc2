/*
 * Maps one row of the sys_attach table through MyBatis-Plus and also travels as JSON through
 * Jackson and fastjson, whose annotations both appear here. It holds an uploaded file's upload and
 * physical names, size, extension and links; the moduleId, tableId and keyId values; editing and
 * full-text state; converted and thumbnail copies; security fields; and audit fields. Apart from
 * toString, the class has only fields and plain accessors, with no validation or derived values,
 * so callers supply every value. Jackson drops unknown JSON keys when reading instead of failing.
 */
package com.selvetec.wcp.data.entity.management;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.ToStringSerializer;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description: 附件对象
 */
@TableName("sys_attach")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attach implements Serializable {

    /**
     * fastjson writes this id as a JSON string instead of a number. ID_WORKER fills a null id on
     * insert with a generated 64-bit value, and such a value can pass 2^53, the largest integer a
     * JavaScript number holds exactly. As a string, every digit survives in a browser. This
     * annotation does not change Jackson output.
     */
    @JSONField(serializeUsing= ToStringSerializer.class)
    @TableId(type = IdType.ID_WORKER)
    private Long attachId;
    /**
    * 附件原名
    */
    private String uploadName;
    /**
    * 附件物理名称
    */
    private String physicalName;
    /**
    * 附件大小
    */
    private Long fileSize;
    /**
    * 附件扩展名
    */
    private String extension;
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
    * 附件路径
    */
    private String attachUrl;
    /**
    * 附件预览路径
    */
    private String attachViewUrl;
    /**
    * 附件类型
    */
    private Integer attachType;

    /**
     * Primitive, so it starts as false and is never null, unlike isEncrypted. Its accessors are
     * isMainAttach() and setMainAttach, so bean-based serializers see the property as mainAttach.
     * toString leaves it out.
     */
    private boolean isMainAttach;
    /**
    * 附件编辑状态
    */
    private Integer attachEditState;
    /**
    * 当前编辑人姓名
    */
    private String currentEditUserName;
    /**
    * 当前编辑人
    */
    private Long currentEditUserId;
    /**
    * 当前编辑时间
    */
    private Date currentEditTime;
    /**
    * 全文检索状态
    */
    private Integer fulltextState;
    /**
    * 文件哈希值
    */
    private String hashCode;
    /**
    * 转换后的文件大小
    */
    private Long conversionFileSize;
    /**
    * 转换后的文件扩展名
    */
    private String conversionFileExtension;
    /**
    * 转换后的文件路径
    */
    private String conversionFilePath;
    /**
     * 转换后的文件在线预览路径
     */
    private String conversionFileViewUrl;
    /**
     * 缩略图路径
     */
    private String thumbnailFilePath;
    /**
     * 缩略图在线预览路径
     */
    private String thumbnailViewUrl;
    /**
     * 是否开启了加密
     */
    private Boolean isEncrypted;


    /*以下是公用字段*/

    private Long createUserId;
    private String createUserName;

    /**
     * Jackson writes and parses createDate as text in this pattern, read in GMT+8. For example, an
     * instant at 00:30 UTC comes out as 08:30 of that day. currentEditTime and lastModifyDate
     * carry no pattern, so they use Jackson's default Date handling.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone ="GMT+8")
    private Date createDate;

    private Long lastModifyUserId;
    private String lastModifyUserName;
    private Date lastModifyDate;

    /**
     * Independent of securityCode: each has its own setter, and neither is derived from the other.
     */
    private String securityClassification;

    private Integer securityCode;

    private Integer sortNum;

    private String extendStringField1;

    private String extendStringField2;

    private Integer extendIntField1;

    private Integer extendIntField2;

    public String getSecurityClassification() {
        return securityClassification;
    }

    public void setSecurityClassification(String securityClassification) {
        this.securityClassification = securityClassification;
    }

    public Integer getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(Integer securityCode) {
        this.securityCode = securityCode;
    }

    public Long getAttachId() {
        return attachId;
    }

    /**
     * A non-null id set before insert is kept as is, because ID_WORKER only generates a value when
     * the id is null.
     */
    public void setAttachId(Long attachId) {
        this.attachId = attachId;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public void setPhysicalName(String physicalName) {
        this.physicalName = physicalName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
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

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getAttachViewUrl() {
        return attachViewUrl;
    }

    public void setAttachViewUrl(String attachViewUrl) {
        this.attachViewUrl = attachViewUrl;
    }

    public Integer getAttachType() {
        return attachType;
    }

    public void setAttachType(Integer attachType) {
        this.attachType = attachType;
    }

    public boolean isMainAttach() {
        return isMainAttach;
    }

    public void setMainAttach(boolean mainAttach) {
        isMainAttach = mainAttach;
    }

    /**
     * First of two accessor pairs for isEncrypted; getIsEncrypted and setIsEncrypted below touch
     * the same field. Either setter overwrites what the other stored. A null return means the flag
     * was never set, which is not the same as false.
     */
    public Boolean getEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        isEncrypted = encrypted;
    }

    public Integer getAttachEditState() {
        return attachEditState;
    }

    public void setAttachEditState(Integer attachEditState) {
        this.attachEditState = attachEditState;
    }

    public String getCurrentEditUserName() {
        return currentEditUserName;
    }

    public void setCurrentEditUserName(String currentEditUserName) {
        this.currentEditUserName = currentEditUserName;
    }

    public Long getCurrentEditUserId() {
        return currentEditUserId;
    }

    public void setCurrentEditUserId(Long currentEditUserId) {
        this.currentEditUserId = currentEditUserId;
    }

    public Date getCurrentEditTime() {
        return currentEditTime;
    }

    public void setCurrentEditTime(Date currentEditTime) {
        this.currentEditTime = currentEditTime;
    }

    public Integer getFulltextState() {
        return fulltextState;
    }

    public void setFulltextState(Integer fulltextState) {
        this.fulltextState = fulltextState;
    }

    /**
     * Returns the stored file hash string. This is a different method from Object.hashCode(). The
     * class overrides neither hashCode nor equals, so two Attach objects with equal fields stay
     * distinct as set members or map keys.
     */
    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public Long getConversionFileSize() {
        return conversionFileSize;
    }

    public void setConversionFileSize(Long conversionFileSize) {
        this.conversionFileSize = conversionFileSize;
    }

    public String getConversionFileExtension() {
        return conversionFileExtension;
    }

    public void setConversionFileExtension(String conversionFileExtension) {
        this.conversionFileExtension = conversionFileExtension;
    }

    public String getConversionFilePath() {
        return conversionFilePath;
    }

    public void setConversionFilePath(String conversionFilePath) {
        this.conversionFilePath = conversionFilePath;
    }

    public String getConversionFileViewUrl() {
        return conversionFileViewUrl;
    }

    public void setConversionFileViewUrl(String conversionFileViewUrl) {
        this.conversionFileViewUrl = conversionFileViewUrl;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public String getThumbnailViewUrl() {
        return thumbnailViewUrl;
    }

    public void setThumbnailViewUrl(String thumbnailViewUrl) {
        this.thumbnailViewUrl = thumbnailViewUrl;
    }

    /**
     * Same field as getEncrypted and setEncrypted. Bean introspection therefore finds two
     * properties, encrypted and isEncrypted, and serialized output can carry the flag under both
     * names.
     */
    public Boolean getIsEncrypted() {
        return isEncrypted;
    }

    public void setIsEncrypted(Boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getLastModifyUserId() {
        return lastModifyUserId;
    }

    public void setLastModifyUserId(Long lastModifyUserId) {
        this.lastModifyUserId = lastModifyUserId;
    }

    public String getLastModifyUserName() {
        return lastModifyUserName;
    }

    public void setLastModifyUserName(String lastModifyUserName) {
        this.lastModifyUserName = lastModifyUserName;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public String getExtendStringField1() {
        return extendStringField1;
    }

    public void setExtendStringField1(String extendStringField1) {
        this.extendStringField1 = extendStringField1;
    }

    public String getExtendStringField2() {
        return extendStringField2;
    }

    public void setExtendStringField2(String extendStringField2) {
        this.extendStringField2 = extendStringField2;
    }

    public Integer getExtendIntField1() {
        return extendIntField1;
    }

    public void setExtendIntField1(Integer extendIntField1) {
        this.extendIntField1 = extendIntField1;
    }

    public Integer getExtendIntField2() {
        return extendIntField2;
    }

    public void setExtendIntField2(Integer extendIntField2) {
        this.extendIntField2 = extendIntField2;
    }

    @Override
    public String toString() {
        // Builds a one-line summary by string concatenation, so a null field prints as the word
        // null. It covers ids, names, size, links, type, edit and full-text state and audit
        // fields. It leaves out the main and encrypted flags, hash, converted and thumbnail data,
        // security fields, sortNum and the extend fields. Example: attachId 7 and uploadName a.pdf
        // start the text as Attach{, attachId=7, uploadName=a.pdf.
        return "Attach{" +
                ", attachId=" + attachId +
                ", uploadName=" + uploadName +
                ", physicalName=" + physicalName +
                ", fileSize=" + fileSize +
                ", extension=" + extension +
                ", moduleId=" + moduleId +
                ", tableId=" + tableId +
                ", keyId=" + keyId +
                ", attachUrl=" + attachUrl +
                ", attachViewUrl=" + attachViewUrl +
                ", attachType=" + attachType +
                ", attachEditState=" + attachEditState +
                ", currentEditUserName=" + currentEditUserName +
                ", currentEditUserId=" + currentEditUserId +
                ", currentEditTime=" + currentEditTime +
                ", fulltextState=" + fulltextState +
                ", createUserId=" + createUserId +
                ", createUserName=" + createUserName +
                ", createDate=" + createDate +
                ", lastModifyUserId=" + lastModifyUserId +
                ", lastModifyUserName=" + lastModifyUserName +
                ", lastModifyDate=" + lastModifyDate +
                "}";
    }
}
