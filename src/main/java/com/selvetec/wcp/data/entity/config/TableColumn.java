/*
 * Holds one row of cnf_table_column as a plain MyBatis-Plus entity, with a getter and setter for
 * each private field and no method that checks or converts what it stores. Each row points to its
 * table through tableId. The flag fields are Strings rather than booleans, so callers compare them
 * against string codes and must allow for null. MyBatis-Plus fills the key columnId with its
 * ID_WORKER generator on insert when it is left null.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 业务表字段；标志位均为字符串 "0"/"1"
 *
 * @Title: TableColumn
 */
@TableName(value = "cnf_table_column")
public class TableColumn implements Serializable {

    /**
     * Fixed at 1 so that adding or removing fields does not change the serialization version. Java
     * serialization then leaves new fields at null and ignores dropped ones, rather than failing
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 字段ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long columnId;
    /**
     * 表ID
     */
    private Long tableId;
    /**
     * 字段名
     */
    private String columnName;
    /**
     * 显示名称
     */
    private String displayName;
    /**
     * 字段类别（排序用）
     */
    private Integer columnType;
    /**
     * 数据类型
     */
    private String dataType;
    /**
     * 长度
     */
    private Integer dataSize;
    /**
     * 小数位数
     */
    private Integer decimalPoint;
    /**
     * 是否主键
     */
    private String isPrimary;
    /**
     * 是否非空
     */
    private String isNotNull;
    /**
     * 是否自增（"1"自增，"2"分布式唯一ID）
     */
    private String isIdentity;
    /**
     * 是否唯一
     */
    private String isUnique;
    /**
     * 是否不用于查询
     */
    private String isNotForQuery;
    /**
     * 是否禁止批量修改
     */
    private String forbidBatchUpdate;
    /**
     * 默认值
     */
    private String defaultValue;
    /**
     * 自定义标签
     */
    private String customTag;
    /**
     * 字段说明
     */
    private String columnDescription;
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
     * Null before insert when the ID is to be generated; a value already set here is kept and
     * written as given.
     */
    public Long getColumnId() {
        return columnId;
    }

    public void setColumnId(Long columnId) {
        this.columnId = columnId;
    }

    /**
     * A plain Long reference to the owning table's row; nothing here checks that such a table
     * exists.
     */
    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Integer wrapper, so null is possible; code that sorts by this value or unboxes it must
     * handle null first.
     */
    public Integer getColumnType() {
        return columnType;
    }

    public void setColumnType(Integer columnType) {
        this.columnType = columnType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Stored apart from decimalPoint with no check between them, so dataSize 10 with decimalPoint
     * 12 is saved as is.
     */
    public Integer getDataSize() {
        return dataSize;
    }

    public void setDataSize(Integer dataSize) {
        this.dataSize = dataSize;
    }

    public Integer getDecimalPoint() {
        return decimalPoint;
    }

    public void setDecimalPoint(Integer decimalPoint) {
        this.decimalPoint = decimalPoint;
    }

    /**
     * Like the other is* flags, this stores any String as given; a caller testing
     * "1".equals(getIsPrimary()) treats null and every other code as not set.
     */
    public String getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getIsNotNull() {
        return isNotNull;
    }

    public void setIsNotNull(String isNotNull) {
        this.isNotNull = isNotNull;
    }

    /**
     * This flag has more than two codes, so callers should compare against each code rather than
     * test for "1" alone.
     */
    public String getIsIdentity() {
        return isIdentity;
    }

    public void setIsIdentity(String isIdentity) {
        this.isIdentity = isIdentity;
    }

    public String getIsUnique() {
        return isUnique;
    }

    public void setIsUnique(String isUnique) {
        this.isUnique = isUnique;
    }

    public String getIsNotForQuery() {
        return isNotForQuery;
    }

    public void setIsNotForQuery(String isNotForQuery) {
        this.isNotForQuery = isNotForQuery;
    }

    /**
     * Named without the is prefix but stored the same way as the other String flags.
     */
    public String getForbidBatchUpdate() {
        return forbidBatchUpdate;
    }

    public void setForbidBatchUpdate(String forbidBatchUpdate) {
        this.forbidBatchUpdate = forbidBatchUpdate;
    }

    /**
     * Kept as text whatever dataType says; any conversion to the column's real type happens
     * outside this class.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    public String getColumnDescription() {
        return columnDescription;
    }

    public void setColumnDescription(String columnDescription) {
        this.columnDescription = columnDescription;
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

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
