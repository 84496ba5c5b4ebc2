/*
 * Maps one row of sys_batch_download, the header of a batch download job whose files end up in one
 * zip archive. Detail rows point back to it by downloadId, so this ID must be known before the
 * details are written. The class is a plain bean: zipState, the two flags and the creator and
 * department fields are stored as given. Any change of state is made by callers through
 * setZipState.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 批量下载任务，一个任务对应多条 BatchDownloadDetail（按 downloadId 关联）.
 *
 * @Title: BatchDownload
 */
@TableName(value = "sys_batch_download")
public class BatchDownload implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 批量下载任务ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long downloadId;
    /**
     * 压缩包文件名
     */
    private String zipFileName;
    /**
     * 压缩包文件路径
     */
    private String zipFilePath;
    /**
     * 压缩状态（未执行、压缩中 等）
     */
    private String zipState;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 是否加水印
     */
    private Boolean enableAddMark;
    /**
     * 是否只下载正文
     */
    private Boolean enableOnlyMain;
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
     * 创建人部门ID
     */
    private Long createDeptId;
    /**
     * 创建人部门名称
     */
    private String createDeptName;

    /**
     * Generated by MyBatis-Plus's ASSIGN_ID strategy on insert if null. After the insert, the
     * generated value is set on this object, ready to copy into each detail row.
     */
    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public String getZipFileName() {
        return zipFileName;
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    /**
     * A free String state, not an enum, so any text is accepted and callers must match the exact
     * strings they use.
     */
    public String getZipState() {
        return zipState;
    }

    public void setZipState(String zipState) {
        this.zipState = zipState;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Boolean wrappers: both flags may be null, and code that unboxes them must decide what null
     * means.
     */
    public Boolean getEnableAddMark() {
        return enableAddMark;
    }

    public void setEnableAddMark(Boolean enableAddMark) {
        this.enableAddMark = enableAddMark;
    }

    public Boolean getEnableOnlyMain() {
        return enableOnlyMain;
    }

    public void setEnableOnlyMain(Boolean enableOnlyMain) {
        this.enableOnlyMain = enableOnlyMain;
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

    /**
     * The department is recorded alongside the creator, with its name copied next to the ID.
     */
    public Long getCreateDeptId() {
        return createDeptId;
    }

    public void setCreateDeptId(Long createDeptId) {
        this.createDeptId = createDeptId;
    }

    public String getCreateDeptName() {
        return createDeptName;
    }

    public void setCreateDeptName(String createDeptName) {
        this.createDeptName = createDeptName;
    }
}
