/*
 * Maps one sys_file_permission_detail row through MyBatis-Plus: a single grant of one permission
 * type to one user or department, tied to its parent permission by filePermissionId. Each row also
 * stores a module, table and record id of its own. objectType decides what kind of id objectId
 * holds.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 文件权限明细：一条权限（FilePermission）下的一个授权对象.
 *
 * @Title: FilePermissionDetail
 */
@TableName(value = "sys_file_permission_detail")
public class FilePermissionDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 明细ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 文件权限ID
     */
    private Long filePermissionId;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 表ID
     */
    private Long tableId;
    /**
     * 关键词ID
     */
    private Long keyId;
    /**
     * 权限类型（0 查阅，其余为附件的查看、打印、下载等权限）
     */
    private String permissionType;
    /**
     * 对象类型（0 用户，1 部门）
     */
    private String objectType;
    /**
     * 对象ID
     */
    private Long objectId;
    /**
     * 对象名称
     */
    private String objectName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFilePermissionId() {
        return filePermissionId;
    }

    /**
     * Links this detail to its parent permission. The field is not unique, so many details can
     * carry the same value, for example one per grantee and permission type.
     */
    public void setFilePermissionId(Long filePermissionId) {
        this.filePermissionId = filePermissionId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getPermissionType() {
        return permissionType;
    }

    /**
     * A String code, so compare it with equals rather than ==.
     */
    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public Long getObjectId() {
        return objectId;
    }

    /**
     * Read it together with objectType: with "0" it is a user id, and with "1" it is a department
     * id. The same number can therefore mean different things under the two types.
     */
    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * Stored beside the id rather than derived from it, so it keeps the name given when the row
     * was written.
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
}
