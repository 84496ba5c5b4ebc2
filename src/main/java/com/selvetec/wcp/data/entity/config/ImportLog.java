/*
 * Holds one import run's record for the cnf_import_log table through MyBatis-Plus annotations: the
 * scene given at construction, success and error counts for data rows and for attached files, a
 * status code, a remark, who ran it, when, and from which IP and URL, the template as a JSON
 * string, and the module and view ids. Every field other than scene starts null and is filled
 * through the plain setters before the record is saved, and the getters return the stored values
 * unchanged.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 导入日志.
 *
 * @Title: ImportLog
 */
@TableName(value = "cnf_import_log")
public class ImportLog implements Serializable {

    /**
     * Fixed serial version so that serialized instances stay compatible while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 导入日志ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long importLogId;
    /**
     * 导入模板场景
     */
    private String scene;
    /**
     * 数据文件成功数
     */
    private Integer dataSuccessCount;
    /**
     * 数据文件异常数
     */
    private Integer dataErrorCount;
    /**
     * 附件成功数
     */
    private Integer mountSuccessCount;
    /**
     * 附件异常数
     */
    private Integer mountErrorCount;
    /**
     * 状态
     */
    private Integer stats;
    /**
     * 备注
     */
    private String result;
    /**
     * 操作人
     */
    private String operateName;
    /**
     * 操作人id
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
     * 操作地址
     */
    private String url;
    /**
     * 导入模板json字符串
     */
    private String importTemplateData;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 视图ID
     */
    private Long viewId;

    /**
     * 场景 构造
     *
     * @param scene 场景
     */
    public ImportLog(String scene) {
        // This is the only constructor, so every instance starts with a scene, which setScene can
        // still replace later; every other field, the id included, starts null.
        this.scene = scene;
    }

    /**
     * Null until an id is assigned; with IdType.ASSIGN_ID, MyBatis-Plus fills it on insert when it
     * is still null, so callers usually read it after saving.
     */
    public Long getImportLogId() {
        return importLogId;
    }

    public void setImportLogId(Long importLogId) {
        this.importLogId = importLogId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * The counts are boxed Integers, so an unset count reads null rather than 0, and a caller that
     * sums or unboxes them must handle that case.
     */
    public Integer getDataSuccessCount() {
        return dataSuccessCount;
    }

    public void setDataSuccessCount(Integer dataSuccessCount) {
        this.dataSuccessCount = dataSuccessCount;
    }

    public Integer getDataErrorCount() {
        return dataErrorCount;
    }

    public void setDataErrorCount(Integer dataErrorCount) {
        this.dataErrorCount = dataErrorCount;
    }

    public Integer getMountSuccessCount() {
        return mountSuccessCount;
    }

    public void setMountSuccessCount(Integer mountSuccessCount) {
        this.mountSuccessCount = mountSuccessCount;
    }

    public Integer getMountErrorCount() {
        return mountErrorCount;
    }

    public void setMountErrorCount(Integer mountErrorCount) {
        this.mountErrorCount = mountErrorCount;
    }

    /**
     * The status is a raw integer code whose values come from callers; nothing here checks its
     * range.
     */
    public Integer getStats() {
        return stats;
    }

    public void setStats(Integer stats) {
        this.stats = stats;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    public Long getOperateId() {
        return operateId;
    }

    public void setOperateId(Long operateId) {
        this.operateId = operateId;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this record.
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

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The template is kept only as a JSON string; this class neither parses nor checks it.
     */
    public String getImportTemplateData() {
        return importTemplateData;
    }

    public void setImportTemplateData(String importTemplateData) {
        this.importTemplateData = importTemplateData;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }
}
