/*
 * Maps one row of sys_log that records a single operation. The row holds the module and business
 * record it concerns, who acted and when, the IP and request address, and the request parameters
 * as a JSON string. For entries about child-table data, parentTable and parentKey point to the
 * owning record. Callers fill every value; the class sets none of them.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统日志（操作、登录及业务日志）.
 *
 * @Title: Log
 */
@TableName(value = "sys_log")
public class Log implements Serializable {

    /**
     * A fixed serial version keeps serialized log entries compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 日志ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long logId;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 业务数据主键
     */
    private Long keyId;
    /**
     * 操作类型
     */
    private String operateType;
    /**
     * 操作
     */
    private String action;
    /**
     * 文档标题
     */
    private String documentTitle;
    /**
     * 操作人
     */
    private String operateName;
    /**
     * 操作人ID
     */
    private Long operateId;
    /**
     * 操作时间
     */
    private Date operateTime;
    /**
     * 操作IP
     */
    private String ipAddress;
    /**
     * 请求地址
     */
    private String url;
    /**
     * 请求参数（JSON）
     */
    private String param;
    /**
     * 父表名（子表数据的业务日志）
     */
    private String parentTable;
    /**
     * 父表主键
     */
    private Long parentKey;

    public Long getLogId() {
        return logId;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * moduleId and keyId together identify the business record an entry is about, and either may
     * be null because both are Long wrappers.
     */
    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    /**
     * operateType is a free string, and this class does not restrict it or action to any fixed
     * set.
     */
    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    /**
     * The operator's id and name are set separately, and nothing here checks that they belong to
     * the same user.
     */
    public Long getOperateId() {
        return operateId;
    }

    public void setOperateId(Long operateId) {
        this.operateId = operateId;
    }

    /**
     * Returns the held Date reference; mutating it changes the recorded time of this entry.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Kept as text, so IPv4 and IPv6 forms are stored the same way, and no format check is done.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    /**
     * Holds the parameters as one JSON string with no parsing or length check here; if the column
     * is shorter than the payload, the failure comes only from the database on write.
     */
    public void setParam(String param) {
        this.param = param;
    }

    public String getParentTable() {
        return parentTable;
    }

    /**
     * parentTable and parentKey are set independently, and nothing here requires both to be
     * present, so an entry can carry only one of them.
     */
    public void setParentTable(String parentTable) {
        this.parentTable = parentTable;
    }

    public Long getParentKey() {
        return parentKey;
    }

    public void setParentKey(Long parentKey) {
        this.parentKey = parentKey;
    }
}
