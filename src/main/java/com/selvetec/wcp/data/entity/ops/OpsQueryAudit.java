/*
 * Records one statement run from the SQL workbench in table ops_query_audit. It holds the data
 * source, the user, the SQL text, the client IP, whether the statement succeeded, the row count,
 * the time taken, any error text and when it ran. It is a plain MyBatis-Plus bean; the setters
 * store values unchanged and check nothing.
 */
package com.selvetec.wcp.data.entity.ops;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 运维SQL工作台的执行记录
 *
 * @Title: OpsQueryAudit
 */
@TableName(value = "ops_query_audit")
public class OpsQueryAudit implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 记录ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long auditId;
    /**
     * 数据源名称
     */
    private String datasourceName;
    /**
     * 执行人ID
     */
    private Long userId;
    /**
     * 执行人姓名
     */
    private String userName;
    /**
     * 执行的SQL
     */
    private String sqlText;
    /**
     * 客户端IP
     */
    private String clientIp;
    /**
     * 是否成功（1成功，0失败）
     */
    private Integer success;
    /**
     * 返回或影响的行数
     */
    private Integer rowCount;
    /**
     * 耗时（毫秒）
     */
    private Integer durationMs;
    /**
     * 错误信息
     */
    private String errorMessage;
    /**
     * 执行时间
     */
    private Date createTime;

    public Long getAuditId() {
        return auditId;
    }

    /**
     * IdType.ID_WORKER has MyBatis-Plus generate a numeric auditId on insert while the field is
     * null.
     */
    public void setAuditId(Long auditId) {
        this.auditId = auditId;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSqlText() {
        return sqlText;
    }

    public void setSqlText(String sqlText) {
        this.sqlText = sqlText;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public Integer getRowCount() {
        return rowCount;
    }

    /**
     * rowCount is an Integer, so it cannot hold a count above 2,147,483,647, and it may also be
     * null.
     */
    public void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }

    public Integer getDurationMs() {
        return durationMs;
    }

    /**
     * As an Integer count of milliseconds, durationMs tops out at 2,147,483,647 ms, about 24.8
     * days.
     */
    public void setDurationMs(Integer durationMs) {
        this.durationMs = durationMs;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * errorMessage and success are set independently; nothing here requires a message when success
     * is 0 or forbids one when it is 1.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * createTime is not filled automatically by this class.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
