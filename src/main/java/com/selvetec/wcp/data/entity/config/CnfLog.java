/*
 * MyBatis-Plus entity for table cnf_log recording who acted (operateId, operateName, ipAddress),
 * when, in which module, with what operation type and action, and the request url and param. Every
 * field is a plain property with no logic, and values pass through unchanged.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 配置日志：配置管理操作的记录
 *
 * @Title: CnfLog
 */
@TableName(value = "cnf_log")
public class CnfLog implements Serializable {

    /**
     * A fixed UID keeps serialized log entries readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 日志ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long logId;
    /**
     * 功能模块名称
     */
    private String moduleName;
    /**
     * 操作类型
     */
    private String operateType;
    /**
     * 动作
     */
    private String action;
    /**
     * 请求地址
     */
    private String url;
    /**
     * 请求参数
     */
    private String param;
    /**
     * 操作人ID
     */
    private Long operateId;
    /**
     * 操作人姓名
     */
    private String operateName;
    /**
     * 操作时间
     */
    private Date operateTime;
    /**
     * 操作IP
     */
    private String ipAddress;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * param is a single String, so structured request parameters have to be turned into text
     * before they are set here.
     */
    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Long getOperateId() {
        return operateId;
    }

    public void setOperateId(Long operateId) {
        this.operateId = operateId;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    /**
     * The Date is shared by reference, not copied, so changing the returned object changes the log
     * entry.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    /**
     * Stored as given with no format check, so IPv4, IPv6 or empty text are all accepted.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
