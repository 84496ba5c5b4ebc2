/*
 * Maps one row of cnf_operation, a configurable action button that belongs to a module. Its fields
 * fall into groups: placement and look (type, position, icon, css), permission control (flags,
 * permission name, check script), page opening (mode, URL, data-selection flags), client scripts
 * run before and after, and server-side work (affair type, method name, script, SQL). Accessors
 * store and return values unchanged. Nothing in this class ties a group to a particular operation
 * type, so every field may be set or null at once.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 操作按钮
 *
 * @Title: Operation
 */
@TableName(value = "cnf_operation")
public class Operation implements Serializable {

    /**
     * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 操作ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long operationId;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 操作标识
     */
    private String operationName;
    /**
     * 显示名称
     */
    private String displayName;
    /**
     * 操作类型（"0"打开页面）
     */
    private String operationType;
    /**
     * 操作位置（"0"列表，"1"表单）
     */
    private String operationPosition;
    /**
     * 图标
     */
    private String operationIcon;
    /**
     * 样式
     */
    private String operationCss;
    /**
     * 是否系统操作
     */
    private Boolean enableSystemOperation;
    /**
     * 是否启用权限
     */
    private Boolean enablePermission;
    /**
     * 权限标识
     */
    private String permissionName;
    /**
     * 是否启用自定义权限校验
     */
    private Boolean enableCustomPermission;
    /**
     * 自定义权限校验脚本
     */
    private String verificationExpression;
    /**
     * 页面打开方式
     */
    private String pageOpenMode;
    /**
     * 页面地址
     */
    private String pageUrl;
    /**
     * 是否需要选择数据（"0"/"1"）
     */
    private String needSelectData;
    /**
     * 是否允许选择多条数据（"0"/"1"）
     */
    private String allowSelectMultipleData;
    /**
     * 操作前执行的脚本
     */
    private String operationFrontMethod;
    /**
     * 操作后执行的脚本
     */
    private String operationAfterMethod;
    /**
     * 后台事务类型
     */
    private String affairType;
    /**
     * 后台方法名
     */
    private String methodName;
    /**
     * 后台脚本
     */
    private String nashornExpression;
    /**
     * SQL语句
     */
    private String sqlStatement;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建人姓名
     */
    private String createUserName;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 修改时间
     */
    private Date modifyTime;

    /**
     * Primary key. When it is null at insert, MyBatis-Plus's ID_WORKER strategy generates a
     * distributed numeric ID.
     */
    public Long getOperationId() {
        return operationId;
    }

    public void setOperationId(Long operationId) {
        this.operationId = operationId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * moduleName is stored separately from moduleId. Setting one does not update the other, so
     * callers must keep them in step.
     */
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * operationName is the identifier string and displayName is the label. They are independent
     * fields, and neither is checked for uniqueness here.
     */
    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * operationType and operationPosition are String codes such as "0" and "1". Compare them with
     * "0".equals(value) rather than as numbers; this also returns false when the value is null.
     */
    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationPosition() {
        return operationPosition;
    }

    public void setOperationPosition(String operationPosition) {
        this.operationPosition = operationPosition;
    }

    public String getOperationIcon() {
        return operationIcon;
    }

    public void setOperationIcon(String operationIcon) {
        this.operationIcon = operationIcon;
    }

    public String getOperationCss() {
        return operationCss;
    }

    public void setOperationCss(String operationCss) {
        this.operationCss = operationCss;
    }

    /**
     * The Boolean flags are boxed and may be null. Writing if (getEnableSystemOperation()) unboxes
     * a null and throws NullPointerException, so test with Boolean.TRUE.equals(...).
     */
    public Boolean getEnableSystemOperation() {
        return enableSystemOperation;
    }

    public void setEnableSystemOperation(Boolean enableSystemOperation) {
        this.enableSystemOperation = enableSystemOperation;
    }

    public Boolean getEnablePermission() {
        return enablePermission;
    }

    public void setEnablePermission(Boolean enablePermission) {
        this.enablePermission = enablePermission;
    }

    /**
     * permissionName is plain text. The link between enablePermission and this name is not
     * enforced here, so either can be set without the other.
     */
    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    /**
     * enableCustomPermission and verificationExpression are separate fields. The expression is
     * only stored as script text, and this class never evaluates it.
     */
    public Boolean getEnableCustomPermission() {
        return enableCustomPermission;
    }

    public void setEnableCustomPermission(Boolean enableCustomPermission) {
        this.enableCustomPermission = enableCustomPermission;
    }

    public String getVerificationExpression() {
        return verificationExpression;
    }

    public void setVerificationExpression(String verificationExpression) {
        this.verificationExpression = verificationExpression;
    }

    public String getPageOpenMode() {
        return pageOpenMode;
    }

    public void setPageOpenMode(String pageOpenMode) {
        this.pageOpenMode = pageOpenMode;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * needSelectData and allowSelectMultipleData are "0"/"1" strings, not Booleans like the flags
     * above. Test them with "1".equals(value), which treats null as "0".
     */
    public String getNeedSelectData() {
        return needSelectData;
    }

    public void setNeedSelectData(String needSelectData) {
        this.needSelectData = needSelectData;
    }

    public String getAllowSelectMultipleData() {
        return allowSelectMultipleData;
    }

    public void setAllowSelectMultipleData(String allowSelectMultipleData) {
        this.allowSelectMultipleData = allowSelectMultipleData;
    }

    /**
     * The front and after method fields hold script text exactly as given. This class neither runs
     * nor validates them.
     */
    public String getOperationFrontMethod() {
        return operationFrontMethod;
    }

    public void setOperationFrontMethod(String operationFrontMethod) {
        this.operationFrontMethod = operationFrontMethod;
    }

    public String getOperationAfterMethod() {
        return operationAfterMethod;
    }

    public void setOperationAfterMethod(String operationAfterMethod) {
        this.operationAfterMethod = operationAfterMethod;
    }

    public String getAffairType() {
        return affairType;
    }

    public void setAffairType(String affairType) {
        this.affairType = affairType;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * nashornExpression and sqlStatement are stored and returned as plain text, with no parsing or
     * execution in this entity.
     */
    public String getNashornExpression() {
        return nashornExpression;
    }

    public void setNashornExpression(String nashornExpression) {
        this.nashornExpression = nashornExpression;
    }

    public String getSqlStatement() {
        return sqlStatement;
    }

    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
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
     * createTime and modifyTime are mutable Dates. The getters hand out the stored instance
     * itself, so changes to it show up here.
     */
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
}
