/*
 * Holds one row of sys_pending_delete_index: the index name and type name of a full-text index
 * entry, plus the module id and business key id that identify the document to remove. It is a
 * plain MyBatis-Plus bean with no logic, and each field is stored as given.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 待删除的全文索引（删除时索引服务不可用而留待重试的记录）.
 *
 * @Title: PendingDeleteIndex
 */
@TableName(value = "sys_pending_delete_index")
public class PendingDeleteIndex implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 记录ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 索引名称
     */
    private String indexName;
    /**
     * 索引类型名称
     */
    private String typeName;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 业务数据主键
     */
    private Long keyId;

    public Long getId() {
        return id;
    }

    /**
     * IdType.ASSIGN_ID makes MyBatis-Plus fill id on insert only while it is null.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Nothing here requires keyId or moduleId to be set before the row is saved.
     */
    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }
}
