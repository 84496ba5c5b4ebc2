/*
 * Holds one module's configuration as a MyBatis-Plus entity: each instance is one row of the
 * cnf_module table, read and written through its getters and setters. The fields fall into groups:
 * identity and ordering (ids, name, type, icon, sort number), the bound main table and form,
 * attachment and body-file handling, full-text search settings, authorization switches and names,
 * flow and app switches, generic extension slots and audit data. Eight string setters trim their
 * input. Every other value is stored exactly as passed, null included, and no setter checks one
 * field against another.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * Binds the class to the cnf_module table. MyBatis-Plus treats every non-static field here as a
 * column, because none is marked with exist = false, so adding a field without adding the matching
 * column makes the generated SQL fail.
 */
@TableName("cnf_module")
public class Module implements Serializable {

    /**
     * A fixed serialVersionUID lets a serialized copy still be read after fields are added or
     * removed. Missing fields come back as null rather than the read failing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With ID_WORKER, MyBatis-Plus fills a generated 64-bit id on insert only when moduleId is
     * still null. A value set by the caller before insert is kept as is.
     */
    @TableId(type = IdType.ID_WORKER)
    private Long moduleId;

    /**
     * Nullable and never checked here. Nothing stops it from equalling moduleId or naming a row
     * that does not exist.
     */
    private Long parentId;

    /**
     * The setter trims this value, so "  Archive " is stored as "Archive". A blank string trims to
     * "" rather than becoming null.
     */
    private String moduleName;

    /**
     * 模块标识（权限域标识）
     */
    private String moduleIdentify;

    /**
     * 模块类型，功能模块、分组等
     */
    private Integer moduleType;

    /**
     * Trimmed by its setter in the same way as moduleName.
     */
    private String moduleIcon;

    /**
     * The id and the name of the main table are separate columns. Setting one never updates the
     * other, so callers must change both together to keep them in agreement.
     */
    private Long mainTableId;

    /**
     * Trimmed on set, unlike mainFormName, which is stored untouched.
     */
    private String mainTableName;

    /**
     * 主键列名称
     */
    private String mainTableKeyName;

    /**
     * As with the main table, the form id and the form name are independent and are not kept in
     * sync by this class.
     */
    private Long mainFormId;
    /**
     * Not trimmed, so leading or trailing spaces reach the database unchanged.
     */
    private String mainFormName;

    /**
     * 是否启用附件
     */
    private Boolean enableAttach;

    /**
     * 是否启用文件正文附件
     */
    private Boolean enableAttachBody;

    /**
     * 启用正文附件自定义名称
     */
    private String uploadBodyOtherName;

    /**
     * 是否启用模块正文附件作为模板
     */
    private Boolean enableBodyTemplate;

    /**
     * 是否启用原件附件
     */
    private Boolean enableAttachOrigin;

    /**
     * 启用原件附件自定义名称
     */
    private String uploadOriginOtherName;

    /**
     * 原件的格式限制
     */
    private String attachOriginFormatLimit;

    /**
     * 原件的大小限制
     */
    private String attachOriginSizeLimit;

    /**
     * 启用文件附件自定义名称
     */
    private String uploadAttachOtherName;

    /**
     * 是否启用模块附件作为模板
     */
    private Boolean enableAttachTemplate;

    /**
     * 文件附件的格式限制
     */
    private String attachFormatLimit;

    /**
     * 文件附件的大小限制
     */
    private String attachSizeLimit;

    /**
     * 是否单独定义文件附件的存储方式
     */
    private Boolean enableDefineAttachSave;
    /**
     * Plain string with no trimming, normalisation or validation. An empty string and null are
     * both stored as given.
     */
    private String attachUploadPath;
    /**
     * Stored independently of attachUploadPath. Nothing here derives one path from the other.
     */
    private String attachViewPath;

    /**
     * 是否获取文件的MD5编码
     */
    private Boolean enableGetAttachMd5Code;

    /**
     * The flag and the rules in the next field are separate. Turning the flag off keeps any stored
     * rules in place.
     */
    private Boolean enableAttachConversion;
    /**
     * Kept as an opaque string. This class neither parses nor validates its format.
     */
    private String attachConversionRules;
    /**
     * The flag is independent of the two size fields below, which may hold values while it is
     * false.
     */
    private Boolean enableAttachThumbnail;
    /**
     * Integer with no range check, so null, zero or negative widths are stored as given.
     */
    private Integer attachThumbnailWidth;
    /**
     * Same as the width: nullable and unchecked.
     */
    private Integer attachThumbnailHeight;
    /**
     * Three-state Boolean: true, false or null when the column is empty.
     */
    private Boolean enableAttachEncrypted;
    /**
     * Independent of the four search string fields below, which are kept even when this is false.
     */
    private Boolean enableCatalogFulltext;
    /**
     * Opaque string. Any list format is interpreted by the code that reads it, not here.
     */
    private String catalogSearchFields;
    private String catalogSearchResultGroup;
    private String catalogSearchResultTitle;
    private String catalogSearchResultDetail;
    /**
     * Separate from enableCatalogFulltext, so either kind of full-text setting can be on without
     * the other.
     */
    private Boolean enableAttachFulltext;
    /**
     * Nullable Boolean, like every switch in this entity. Code that tests it directly must handle
     * null.
     */
    private Boolean enableSoftDelete;
    private Boolean enableDataAuthorize;
    private Boolean enableDataItemAuthorize;
    private Boolean enableAttachAuthorize;
    /**
     * Free-form string paired with enableDataItemAuthorize. Neither field is checked against the
     * other.
     */
    private String customDataItemAuthorize;
    /**
     * Paired with enableAttachAuthorize in the same loose way as the data-item pair above.
     */
    private String customAttachAuthorize;
    /**
     * Stored as a raw string, with no trimming.
     */
    private String customValidationFailView;

    /**
     * 权限配置名称
     */
    private String permissionName;

    /**
     * Audit fields have no fill annotation, so MyBatis-Plus does not populate them. The caller
     * must set them before insert or update.
     */
    private Long createUserId;
    private String createUserName;
    /**
     * java.util.Date is mutable, and the getters hand out this same object, so a caller changing
     * it changes this entity.
     */
    private Date createTime;
    /**
     * Not refreshed automatically on update. The caller must set it each time the row changes.
     */
    private Date lastModifyTime;
    /**
     * The setter trims it, so surrounding whitespace never reaches the column.
     */
    private String description;

    private String batchDownloadFolder;

    /**
     * Nullable Integer with no bounds. Null, zero and negative counts are all stored as given.
     */
    private Integer batchDownloadMaxCount;

    /**
     * 是否在表单保存后获取原来的数据作为参数传入
     */
    private Boolean getOldDataForAfterSave;

    /**
     * 是否在表单保存时开启变更日志保存
     */
    private Boolean saveModifyDetailLog;

    /**
     * 在目录树中的排序号
     */
    private Integer sortNum;

    /**
     * Nullable Boolean with no link to any other switch in this class.
     */
    private Boolean enableFlow;

    /**
     * 启用列表视图显示历史数据选项
     */
    private Boolean enableListShowHistory;

    /**
     * The five string, two int and two long extension slots are generic columns. Their meaning is
     * decided only by the code that reads them.
     */
    private String extendStringField1;
    private String extendStringField2;
    private String extendStringField3;
    private String extendStringField4;
    private String extendStringField5;
    private Integer extendIntField1;
    private Integer extendIntField2;
    private Long extendLongField1;
    private Long extendLongField2;

    /**
     * Raw string, not trimmed or validated.
     */
    private String customWaterMark;
    private Boolean enableDataSecret;
    private Boolean enableFilePermission;

    /**
     * The app switch and the app permission switch below are independent. Either may be true while
     * the other is false or null.
     */
    private Boolean enableApp;

    private Boolean enableAppPermission;

    /**
     * 应用权限配置名称
     */
    private String appPermissionName;

    /**
     * 是否独立的附件区
     */
    private Boolean enableMainAttach;

    /**
     * 是否启用附件排序功能
     */
    private Boolean enableAttachSort;

    public String getBatchDownloadFolder() {
        return batchDownloadFolder;
    }

    public void setBatchDownloadFolder(String batchDownloadFolder) {
        this.batchDownloadFolder = batchDownloadFolder;
    }

    public Integer getBatchDownloadMaxCount() {
        return batchDownloadMaxCount;
    }

    public void setBatchDownloadMaxCount(Integer batchDownloadMaxCount) {
        this.batchDownloadMaxCount = batchDownloadMaxCount;
    }

    public String getUploadAttachOtherName() {
        return uploadAttachOtherName;
    }

    public void setUploadAttachOtherName(String uploadAttachOtherName) {
        this.uploadAttachOtherName = uploadAttachOtherName;
    }

    public String getUploadBodyOtherName() {
        return uploadBodyOtherName;
    }

    public void setUploadBodyOtherName(String uploadBodyOtherName) {
        this.uploadBodyOtherName = uploadBodyOtherName;
    }

    public String getCatalogSearchFields() {
        return catalogSearchFields;
    }

    public void setCatalogSearchFields(String catalogSearchFields) {
        this.catalogSearchFields = catalogSearchFields;
    }

    public String getCatalogSearchResultGroup() {
        return catalogSearchResultGroup;
    }

    public void setCatalogSearchResultGroup(String catalogSearchResultGroup) {
        this.catalogSearchResultGroup = catalogSearchResultGroup;
    }

    public String getCatalogSearchResultTitle() {
        return catalogSearchResultTitle;
    }

    public void setCatalogSearchResultTitle(String catalogSearchResultTitle) {
        this.catalogSearchResultTitle = catalogSearchResultTitle;
    }

    public String getCatalogSearchResultDetail() {
        return catalogSearchResultDetail;
    }

    public void setCatalogSearchResultDetail(String catalogSearchResultDetail) {
        this.catalogSearchResultDetail = catalogSearchResultDetail;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        // Trim example: "  Docs  " becomes "Docs" and "   " becomes "". Only null stays null.
        this.moduleName = moduleName == null ? null : moduleName.trim();
    }

    public Integer getModuleType() {
        return moduleType;
    }

    public void setModuleType(Integer moduleType) {
        this.moduleType = moduleType;
    }

    public String getModuleIcon() {
        return moduleIcon;
    }

    public void setModuleIcon(String moduleIcon) {
        this.moduleIcon = moduleIcon == null ? null : moduleIcon.trim();
    }

    public Long getMainTableId() {
        return mainTableId;
    }

    public void setMainTableId(Long mainTableId) {
        this.mainTableId = mainTableId;
    }

    public String getMainTableName() {
        return mainTableName;
    }

    public void setMainTableName(String mainTableName) {
        this.mainTableName = mainTableName == null ? null : mainTableName.trim();
    }

    public String getMainTableKeyName() {
        return mainTableKeyName;
    }

    public void setMainTableKeyName(String mainTableKeyName) {
        this.mainTableKeyName = mainTableKeyName == null ? null : mainTableKeyName.trim();
    }

    public Long getMainFormId() {
        return mainFormId;
    }

    public void setMainFormId(Long mainFormId) {
        this.mainFormId = mainFormId;
    }

    /**
     * Returns the wrapper Boolean, which may be null. Writing if (m.getEnableAttach()) throws
     * NullPointerException when the column was empty, so compare with Boolean.TRUE instead.
     */
    public Boolean getEnableAttach() {
        return enableAttach;
    }

    public void setEnableAttach(Boolean enableAttach) {
        this.enableAttach = enableAttach;
    }

    public Boolean getEnableAttachBody() {
        return enableAttachBody;
    }

    public void setEnableAttachBody(Boolean enableAttachBody) {
        this.enableAttachBody = enableAttachBody;
    }

    public String getAttachFormatLimit() {
        return attachFormatLimit;
    }

    public void setAttachFormatLimit(String attachFormatLimit) {
        // Trimmed, whereas setAttachOriginFormatLimit stores its value untouched.
        this.attachFormatLimit = attachFormatLimit == null ? null : attachFormatLimit.trim();
    }

    public String getAttachSizeLimit() {
        return attachSizeLimit;
    }

    public void setAttachSizeLimit(String attachSizeLimit) {
        // The limit is kept as a trimmed string. This class does no numeric parsing.
        this.attachSizeLimit = attachSizeLimit == null ? null : attachSizeLimit.trim();
    }

    public Boolean getEnableAttachOrigin() {
        return enableAttachOrigin;
    }

    public void setEnableAttachOrigin(Boolean enableAttachOrigin) {
        this.enableAttachOrigin = enableAttachOrigin;
    }

    public String getUploadOriginOtherName() {
        return uploadOriginOtherName;
    }

    public void setUploadOriginOtherName(String uploadOriginOtherName) {
        this.uploadOriginOtherName = uploadOriginOtherName;
    }

    public String getAttachOriginFormatLimit() {
        return attachOriginFormatLimit;
    }

    public void setAttachOriginFormatLimit(String attachOriginFormatLimit) {
        // Stored exactly as passed, with whitespace kept.
        this.attachOriginFormatLimit = attachOriginFormatLimit;
    }

    public String getAttachOriginSizeLimit() {
        return attachOriginSizeLimit;
    }

    public void setAttachOriginSizeLimit(String attachOriginSizeLimit) {
        // Stored untrimmed, and no unit or number format is enforced here.
        this.attachOriginSizeLimit = attachOriginSizeLimit;
    }

    public String getModuleIdentify() {
        return moduleIdentify;
    }

    public void setModuleIdentify(String moduleIdentify) {
        this.moduleIdentify = moduleIdentify;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getAttachUploadPath() {
        return attachUploadPath;
    }

    public void setAttachUploadPath(String attachUploadPath) {
        this.attachUploadPath = attachUploadPath;
    }

    public String getAttachViewPath() {
        return attachViewPath;
    }

    public void setAttachViewPath(String attachViewPath) {
        this.attachViewPath = attachViewPath;
    }

    public Boolean getEnableGetAttachMd5Code() {
        return enableGetAttachMd5Code;
    }

    public void setEnableGetAttachMd5Code(Boolean enableGetAttachMd5Code) {
        this.enableGetAttachMd5Code = enableGetAttachMd5Code;
    }

    public Boolean getEnableAttachConversion() {
        return enableAttachConversion;
    }

    public void setEnableAttachConversion(Boolean enableAttachConversion) {
        this.enableAttachConversion = enableAttachConversion;
    }

    public String getAttachConversionRules() {
        return attachConversionRules;
    }

    public void setAttachConversionRules(String attachConversionRules) {
        this.attachConversionRules = attachConversionRules;
    }

    public Integer getAttachThumbnailWidth() {
        return attachThumbnailWidth;
    }

    public void setAttachThumbnailWidth(Integer attachThumbnailWidth) {
        this.attachThumbnailWidth = attachThumbnailWidth;
    }

    public Integer getAttachThumbnailHeight() {
        return attachThumbnailHeight;
    }

    public void setAttachThumbnailHeight(Integer attachThumbnailHeight) {
        this.attachThumbnailHeight = attachThumbnailHeight;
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
        this.createUserName = createUserName == null ? null : createUserName.trim();
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object by the caller also
     * change this entity.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? null : description.trim();
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Boolean getEnableDefineAttachSave() {
        return enableDefineAttachSave;
    }

    public void setEnableDefineAttachSave(Boolean enableDefineAttachSave) {
        this.enableDefineAttachSave = enableDefineAttachSave;
    }

    public Boolean getEnableCatalogFulltext() {
        return enableCatalogFulltext;
    }

    public void setEnableCatalogFulltext(Boolean enableCatalogFulltext) {
        this.enableCatalogFulltext = enableCatalogFulltext;
    }

    public Boolean getEnableAttachFulltext() {
        return enableAttachFulltext;
    }

    public void setEnableAttachFulltext(Boolean enableAttachFulltext) {
        this.enableAttachFulltext = enableAttachFulltext;
    }

    public Boolean getEnableSoftDelete() {
        return enableSoftDelete;
    }

    public void setEnableSoftDelete(Boolean enableSoftDelete) {
        this.enableSoftDelete = enableSoftDelete;
    }

    public String getMainFormName() {
        return mainFormName;
    }

    public void setMainFormName(String mainFormName) {
        this.mainFormName = mainFormName;
    }

    public Boolean getEnableFlow() {
        return enableFlow;
    }

    public void setEnableFlow(Boolean enableFlow) {
        this.enableFlow = enableFlow;
    }

    public Boolean getEnableListShowHistory() {
        return enableListShowHistory;
    }

    public void setEnableListShowHistory(Boolean enableListShowHistory) {
        this.enableListShowHistory = enableListShowHistory;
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

    public String getExtendStringField3() {
        return extendStringField3;
    }

    public void setExtendStringField3(String extendStringField3) {
        this.extendStringField3 = extendStringField3;
    }

    public String getExtendStringField4() {
        return extendStringField4;
    }

    public void setExtendStringField4(String extendStringField4) {
        this.extendStringField4 = extendStringField4;
    }

    public String getExtendStringField5() {
        return extendStringField5;
    }

    public void setExtendStringField5(String extendStringField5) {
        this.extendStringField5 = extendStringField5;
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

    public Long getExtendLongField1() {
        return extendLongField1;
    }

    public void setExtendLongField1(Long extendLongField1) {
        this.extendLongField1 = extendLongField1;
    }

    public Long getExtendLongField2() {
        return extendLongField2;
    }

    public void setExtendLongField2(Long extendLongField2) {
        this.extendLongField2 = extendLongField2;
    }

    public Boolean getEnableDataAuthorize() {
        return enableDataAuthorize;
    }

    public void setEnableDataAuthorize(Boolean enableDataAuthorize) {
        this.enableDataAuthorize = enableDataAuthorize;
    }

    public Boolean getEnableDataItemAuthorize() {
        return enableDataItemAuthorize;
    }

    public void setEnableDataItemAuthorize(Boolean enableDataItemAuthorize) {
        this.enableDataItemAuthorize = enableDataItemAuthorize;
    }

    public Boolean getEnableAttachAuthorize() {
        return enableAttachAuthorize;
    }

    public void setEnableAttachAuthorize(Boolean enableAttachAuthorize) {
        this.enableAttachAuthorize = enableAttachAuthorize;
    }

    public String getCustomDataItemAuthorize() {
        return customDataItemAuthorize;
    }

    public void setCustomDataItemAuthorize(String customDataItemAuthorize) {
        this.customDataItemAuthorize = customDataItemAuthorize;
    }

    public String getCustomAttachAuthorize() {
        return customAttachAuthorize;
    }

    public void setCustomAttachAuthorize(String customAttachAuthorize) {
        this.customAttachAuthorize = customAttachAuthorize;
    }

    public String getCustomValidationFailView() {
        return customValidationFailView;
    }

    public void setCustomValidationFailView(String customValidationFailView) {
        this.customValidationFailView = customValidationFailView;
    }

    public Boolean getEnableAttachThumbnail() {
        return enableAttachThumbnail;
    }

    public void setEnableAttachThumbnail(Boolean enableAttachThumbnail) {
        this.enableAttachThumbnail = enableAttachThumbnail;
    }

    public Boolean getEnableAttachEncrypted() {
        return enableAttachEncrypted;
    }

    public void setEnableAttachEncrypted(Boolean enableAttachEncrypted) {
        this.enableAttachEncrypted = enableAttachEncrypted;
    }

    public String getCustomWaterMark() {
        return customWaterMark;
    }

    public void setCustomWaterMark(String customWaterMark) {
        this.customWaterMark = customWaterMark;
    }

    public Boolean getEnableDataSecret() {
        return enableDataSecret;
    }

    public void setEnableDataSecret(Boolean enableDataSecret) {
        this.enableDataSecret = enableDataSecret;
    }

    public Boolean getEnableFilePermission() {
        return enableFilePermission;
    }

    public void setEnableFilePermission(Boolean enableFilePermission) {
        this.enableFilePermission = enableFilePermission;
    }

    public Boolean getEnableApp() {
        return enableApp;
    }

    public void setEnableApp(Boolean enableApp) {
        this.enableApp = enableApp;
    }

    public Boolean getEnableAppPermission() {
        return enableAppPermission;
    }

    public void setEnableAppPermission(Boolean enableAppPermission) {
        this.enableAppPermission = enableAppPermission;
    }

    public String getAppPermissionName() {
        return appPermissionName;
    }

    public void setAppPermissionName(String appPermissionName) {
        this.appPermissionName = appPermissionName;
    }

    public Boolean getEnableAttachTemplate() {
        return enableAttachTemplate;
    }

    public void setEnableAttachTemplate(Boolean enableAttachTemplate) {
        this.enableAttachTemplate = enableAttachTemplate;
    }

    public Boolean getEnableBodyTemplate() {
        return enableBodyTemplate;
    }

    public void setEnableBodyTemplate(Boolean enableBodyTemplate) {
        this.enableBodyTemplate = enableBodyTemplate;
    }

    /**
     * The accessor name keeps the field's "get" prefix, so the bean property is
     * getOldDataForAfterSave.
     */
    public Boolean getGetOldDataForAfterSave() {
        return getOldDataForAfterSave;
    }

    public void setGetOldDataForAfterSave(Boolean getOldDataForAfterSave) {
        this.getOldDataForAfterSave = getOldDataForAfterSave;
    }

    public Boolean getSaveModifyDetailLog() {
        return saveModifyDetailLog;
    }

    public void setSaveModifyDetailLog(Boolean saveModifyDetailLog) {
        this.saveModifyDetailLog = saveModifyDetailLog;
    }

    public Boolean getEnableMainAttach() {
        return enableMainAttach;
    }

    public void setEnableMainAttach(Boolean enableMainAttach) {
        this.enableMainAttach = enableMainAttach;
    }

    public Boolean getEnableAttachSort() {
        return enableAttachSort;
    }

    public void setEnableAttachSort(Boolean enableAttachSort) {
        this.enableAttachSort = enableAttachSort;
    }
}
