/*
 * Maps one row of cnf_report, a report entry for a module. It holds a name, a type code, a report
 * file reference, an order number, and creator and time audit fields. Accessors pass values
 * through unchanged without checks.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 报表配置
 *
 * @Title: Report
 */
@TableName(value = "cnf_report")
public class Report implements Serializable {

    /**
     * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 报表ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long reportId;
    /**
     * 报表名称
     */
    private String reportName;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 报表类型（"0"为UReport报表）
     */
    private String reportType;
    /**
     * 报表文件
     */
    private String reportFile;
    /**
     * 排序号
     */
    private Integer sortNum;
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
    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * moduleId is a boxed Long, so compare it by value with equals, not ==.
     */
    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * reportType is a String code, and the field comment gives "0" as the UReport kind. Compare
     * with "0".equals(value), which also returns false safely for null.
     */
    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * reportFile is stored exactly as given. This class neither reads nor checks the file it
     * names.
     */
    public String getReportFile() {
        return reportFile;
    }

    public void setReportFile(String reportFile) {
        this.reportFile = reportFile;
    }

    /**
     * sortNum is a boxed Integer that may be null. Comparators must handle null to avoid
     * NullPointerException.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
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
     * createTime and modifyTime are mutable Dates. The getters return the stored instance, so
     * changing it alters this entity.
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
