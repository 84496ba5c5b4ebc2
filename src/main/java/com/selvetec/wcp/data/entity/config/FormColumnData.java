/*
 * MyBatis-Plus entity for table cnf_form_column_data holding saved field values for a form as one
 * JSON string, plus the creator and creation time.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 表单保留的字段数据：每个用户每张表单一行
 *
 * @Title: FormColumnData
 */
@TableName(value = "cnf_form_column_data")
public class FormColumnData implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @TableId(type = IdType.ID_WORKER)
    private Long id;
    /**
     * 表单ID
     */
    private Long formId;
    /**
     * 保留的字段值（JSON）
     */
    private String columnDataJson;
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
     * Null until set or inserted; with IdType.ID_WORKER, MyBatis-Plus generates the key on insert
     * when it is still null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    /**
     * The JSON is kept as raw text; this class neither parses nor validates it, so malformed JSON
     * is stored as given.
     */
    public String getColumnDataJson() {
        return columnDataJson;
    }

    public void setColumnDataJson(String columnDataJson) {
        this.columnDataJson = columnDataJson;
    }

    /**
     * The class note ties one row to each user and form, yet nothing here enforces that pairing of
     * createUserId and formId.
     */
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
}
