/*
 * Holds the settings of one custom-form column as a plain MyBatis-Plus entity mapped to the table
 * cnf_form_column, with the owning form referenced by formId. Its state is only private fields
 * reached through getter and setter pairs that store and return values as given, with no checks,
 * conversion or copying, so no rule about allowed values is enforced in this class. Nearly all
 * flags and type codes are boxed Integer or String, so an unset value reads back as null rather
 * than zero or false. The one helper field, needUpdateControl, is kept out of the table mapping,
 * and toString gives a one-line dump of most fields for logging.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 自定义表单列实体类
 * @ClassName: FormColumn
 */
@TableName("cnf_form_column")
public class FormColumn implements Serializable {

    /**
     * Fixes the serialization stream version at 1, so Java serialization does not reject an older
     * stream when fields are only added, because the version no longer follows the field list;
     * removing a field or changing its type can still make reading an old stream fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 表单列ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long formColumnId;

    /**
     * 控件类型
     */
    private String controlType;

    /**
     * 表单ID
     */
    private Long formId;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 列名
     */
    private String columnName;

    /**
     * 字段标题(显示名称)
     */
    private String displayName;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 数据类型(1字符串,2文本,3日期,4数字,5整数,6布尔(是否))
     */
    private Integer dataType;

    /**
     * 对齐方式(Left左对齐,Center中间对齐,Right右对齐)
     */
    private String alignType;

    /**
     * 控件宽度（数字+百分号或单位px）
     */
    private String controlWidth;

    /**
     * 控件高度（文本域控件需要）
     */
    private Integer controlHeight;

    /**
     * 字体大小设置（目前只有文本域进行设置）
     */
    private Integer fontSize;

    /**
     * 自定义样式名称
     */
    private String customStyleName;

    /**
     * 是否隐藏
     */
    private Integer enableHidden;

    /**
     * 是否必填
     */
    private Integer enableRequired;

    /**
     * 是否可编辑（仅部分控件设置）
     */
    private Integer enableEditable;

    /**
     * 是否允许多选
     */
    private Integer enableMultiselect;

    /**
     * 关联控件成为父子关系
     */
    private Integer enableJoinParent;

    /**
     * 允许设置返回值为ID或名称(是否返回ID),默认为否
     */
    private Integer enableReturnIdType;

    /**
     * 是否开启强校验
     */
    private Integer enableStrong;

    /**
     * 是否保存到数据库
     */
    private Integer enableSaveDatabase;

    /**
     * 数据格式化(Y年,y简写,m月,d日,h小时,i分钟,s秒)
     */
    private String outputFormat;

    /**
     * 校验格式
     */
    private String verifyFormat;

    /**
     * 排序方式(None不排序,Ansc正序,Desc降序)
     */
    private String sortMode;

    /**
     * 单选,多选,复选控件可设置选项长度
     */
    private Integer itemCount;

    /**
     * 数据来源方式(0:从表单填写,1:自定义,2:SQL语句)
     */
    private Integer dataSourceType;

    /**
     * 跨模块服务单选多选复选(保存表单时提取的key)
     */
    private Integer saveSelectType;

    /**
     * 跨模块服务单选多选复选(保存表单时提取的id时所查找的name列)
     */
    private String saveSelectNameField;

    /**
     * 数据来源KEY列
     */
    private String dataSourceKeys;

    /**
     * 数据来源VALUE列
     */
    private String dataSourceValues;

    /**
     * 数据来源sql语句
     */
    private String dataSourceSql;

    /**
     * 选择值所使用的关键字ID
     */
    private Long dataSourceKeywordId;

    /**
     * 选择值所使用的关键字名称
     */
    private String dataSourceKeywordName;

    /**
     * 人员选择：允许选择单选或多选
     */
    private Integer userSelectType;

    /**
     * 附件/图片的上传方式（0服务器,1FTP）
     */
    private Integer uploadType;

    /**
     * 自动上传（附件/图片）
     */
    private Integer enableAutoUpload;

    /**
     * 允许上传数量
     */
    private Integer allowUploadCount;

    /**
     * 跨模块多选（关联模块名称）
     */
    private String targetModuleName;

    /**
     * 目标模块id
     */
    private Long targetModuleId;

    /**
     * 目标表名(跨模块多选使用)
     */
    private String targetTableName;

    /**
     * 目标表ID(跨模块多选使用)
     */
    private Long targetTableId;

    /**
     * 输入内容方式(0通过填写,1.通过子表单,2.通过SQL查询语句)
     */
    private Integer contentFrom;

    /**
     * 自定义函数名
     */
    private String returnFunctionName;

    /**
     * 关联本表列名（连续填写的关联主键）
     */
    private String localRelationColumnName;

    /**
     * 关联目标表列名（连续填写关联外键）
     */
    private String targetRelationColumnName;
    /**
     * 过滤sql
     */
    private String filterSql;
    /**
     * 目标视图Id
     */
    private Long targetViewId;
    /**
     * 目标视图名称
     */
    private String targetViewName;
    /**
     * 目标表赋值列
     */
    private String targetColumnNames;

    /**
     * 字段标题(结合targetViewName和targetColumnNames一起使用)
     */
    private String targetColumnTitles;

    /**
     * 本系统字段赋值 (结合targetColumnNames一起使用)
     */
    private String localColumnNames;

    /**
     * 获取编号方式(0生成新的,1读取已有的)
     */
    private Integer codingGetType;

    /**
     * 编码ID
     */
    private Long codingId;

    /**
     * 编码名称(冗余字段)
     */
    private String codingName;

    /**
     * 编码特征规则 <br><br>
     * 关联控件（数据格式以#开始#结束），如：#CONTROLID_2#
     */
    private String expression;

    /**
     * 日期控件特征规则（前端选择）<br><br>
     * 日期类型（Y/M/D/D1）
     */
    private String dateType;

    /**
     * 表单控件中字段拾取范围类型
     */
    private String pickRangeType;

    /**
     * 表单控件中字段拾取范围ID <br>
     * 数据来源为1时：用;分割多项 <br>
     * 数据来源为0时：存关键字id
     */
    private String pickRangeId;

    /**
     * 表单控件中字段拾取范围名称 <br>
     * 数据来源为1时：用;分割多项 <br>
     * 数据来源为0时：不使用此字段
     */
    private String pickRangeName;

    /**
     * 表单控件中字段拾取范围字段 <br>
     * 数据来源为1时：不使用此字段 <br>
     * 数据来源为0时：需要使用此字段
     */
    private String pickRangeColumn;

    /**
     * 是否唯一（复合判断）
     */
    private Integer enableUnique;
    /**
     * 列表控件 类型
     */
    private Integer listType;
    /**
     * 列表控件 隐藏参数设置（本系统字段）如 USER_ID,STAND_USER_ID,XX_MODULE_ID,XX_ID
     */
    private String listHiddenParams;
    /**
     * 列表控件 过滤条件设置（项目-表单名称-列）
     */
    private String listCondition;
    /**
     * 列表控件 默认显示行数
     */
    private Integer listDefaultRows;
    /**
     * 列表控件 子控件设置
     */
    private String listSubItemsJson;

    //=========辅助字段===========start
    /**
     * 是否需要更新表的字段
     */
    @TableField(exist = false)
    private boolean needUpdateControl;
    //=========辅助字段===========end

    /**
     * 创建者ID
     */
    private Long createUserId;

    /**
     * 创建者名称
     */
    private String createUserName;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 最后修改者ID
     */
    private Long lastModifyUserId;

    /**
     * 最后修改者名字
     */
    private String lastModifyUserName;

    /**
     * 最后修改时间
     */
    private Date lastModifyTime;

    public Long getFormColumnId() {
        return this.formColumnId;
    }

    /**
     * A non-null id set before insert is used as the key in place of a generated one; null is
     * accepted and simply clears the field.
     */
    public void setFormColumnId(Long formColumnId) {
        this.formColumnId = formColumnId;
    }

    public String getControlType() {
        return this.controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    /**
     * Links this column to its form by id only; nothing here checks that such a form exists, and
     * null comes back when it was never set.
     */
    public Long getFormId() {
        return this.formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    /**
     * The table and column names are free text, returned exactly as set with no case, length or
     * format checks.
     */
    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the stored type code without a range check: the documented codes run from 1 to 6,
     * but setDataType(7) or setDataType(null) is kept and read back unchanged, so callers must
     * handle codes outside that range.
     */
    public Integer getDataType() {
        return this.dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getAlignType() {
        return this.alignType;
    }

    public void setAlignType(String alignType) {
        this.alignType = alignType;
    }

    /**
     * Width is a String because it carries its unit, for example "80%" or "120px"; the text is
     * kept verbatim and never parsed or validated here.
     */
    public String getControlWidth() {
        return this.controlWidth;
    }

    public void setControlWidth(String controlWidth) {
        this.controlWidth = controlWidth;
    }

    /**
     * Font size and control height are boxed Integer, so an unset value is null, and unboxing it
     * to int at the caller throws NullPointerException.
     */
    public Integer getFontSize() {
        return this.fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getCustomStyleName() {
        return this.customStyleName;
    }

    public void setCustomStyleName(String customStyleName) {
        this.customStyleName = customStyleName;
    }

    /**
     * Flags such as this one are Integer, not boolean, so an unset flag reads as null; a test like
     * getEnableHidden() == 1 unboxes the value and throws NullPointerException when it was never
     * set, so compare with Integer.valueOf(1).equals(...) or check for null first.
     */
    public Integer getEnableHidden() {
        return this.enableHidden;
    }

    public void setEnableHidden(Integer enableHidden) {
        this.enableHidden = enableHidden;
    }

    public Integer getEnableRequired() {
        return this.enableRequired;
    }

    public void setEnableRequired(Integer enableRequired) {
        this.enableRequired = enableRequired;
    }

    public Integer getEnableEditable() {
        return this.enableEditable;
    }

    public void setEnableEditable(Integer enableEditable) {
        this.enableEditable = enableEditable;
    }

    /**
     * This flag is left out of toString, so log lines built from toString will not show it even
     * when it is set.
     */
    public Integer getEnableJoinParent() {
        return enableJoinParent;
    }

    public void setEnableJoinParent(Integer enableJoinParent) {
        this.enableJoinParent = enableJoinParent;
    }

    public Integer getEnableMultiselect() {
        return enableMultiselect;
    }

    public void setEnableMultiselect(Integer enableMultiselect) {
        this.enableMultiselect = enableMultiselect;
    }

    /**
     * The field has no initializer, so a newly built instance returns null here, not 0, until a
     * value is set or loaded.
     */
    public Integer getEnableReturnIdType() {
        return enableReturnIdType;
    }

    public void setEnableReturnIdType(Integer enableReturnIdType) {
        this.enableReturnIdType = enableReturnIdType;
    }

    public Integer getEnableStrong() {
        return this.enableStrong;
    }

    public void setEnableStrong(Integer enableStrong) {
        this.enableStrong = enableStrong;
    }

    /**
     * The format string is returned exactly as stored; no letters are checked or expanded in this
     * class.
     */
    public String getOutputFormat() {
        return this.outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public String getVerifyFormat() {
        return verifyFormat;
    }

    public void setVerifyFormat(String verifyFormat) {
        this.verifyFormat = verifyFormat;
    }

    /**
     * Sort mode is free text, so a value that differs only in case from the documented names is
     * kept unchanged and not normalized.
     */
    public String getSortMode() {
        return this.sortMode;
    }

    public void setSortMode(String sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * The source type and the fields it selects are set independently: changing the type does not
     * clear dataSourceSql, the key and value columns or the keyword fields, so values left over
     * from a previous source type stay in the entity.
     */
    public Integer getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(Integer dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public String getDataSourceKeys() {
        return dataSourceKeys;
    }

    public void setDataSourceKeys(String dataSourceKeys) {
        this.dataSourceKeys = dataSourceKeys;
    }

    public String getDataSourceValues() {
        return dataSourceValues;
    }

    public void setDataSourceValues(String dataSourceValues) {
        this.dataSourceValues = dataSourceValues;
    }

    /**
     * The SQL text is stored and returned verbatim; this class neither runs nor inspects it.
     */
    public String getDataSourceSql() {
        return this.dataSourceSql;
    }

    public void setDataSourceSql(String dataSourceSql) {
        this.dataSourceSql = dataSourceSql;
    }

    /**
     * The keyword id and keyword name have separate setters, so nothing here keeps the name in
     * step with the id when one of them changes.
     */
    public Long getDataSourceKeywordId() {
        return dataSourceKeywordId;
    }

    public void setDataSourceKeywordId(Long dataSourceKeywordId) {
        this.dataSourceKeywordId = dataSourceKeywordId;
    }

    public String getDataSourceKeywordName() {
        return dataSourceKeywordName;
    }

    public void setDataSourceKeywordName(String dataSourceKeywordName) {
        this.dataSourceKeywordName = dataSourceKeywordName;
    }

    public Integer getUserSelectType() {
        return userSelectType;
    }

    public void setUserSelectType(Integer userSelectType) {
        this.userSelectType = userSelectType;
    }

    /**
     * Upload mode and upload count are plain Integers; zero, negative and null values are all
     * accepted and read back unchanged.
     */
    public Integer getUploadType() {
        return this.uploadType;
    }

    public void setUploadType(Integer uploadType) {
        this.uploadType = uploadType;
    }

    public Integer getEnableAutoUpload() {
        return enableAutoUpload;
    }

    public void setEnableAutoUpload(Integer enableAutoUpload) {
        this.enableAutoUpload = enableAutoUpload;
    }

    public Integer getAllowUploadCount() {
        return this.allowUploadCount;
    }

    public void setAllowUploadCount(Integer allowUploadCount) {
        this.allowUploadCount = allowUploadCount;
    }

    /**
     * The module name and targetModuleId are set separately, so the two can disagree; neither
     * setter looks up or updates the other.
     */
    public String getTargetModuleName() {
        return targetModuleName;
    }

    public void setTargetModuleName(String targetModuleName) {
        this.targetModuleName = targetModuleName;
    }

    /**
     * The content-source code is kept as given with no range check, and null means it was never
     * set.
     */
    public Integer getContentFrom() {
        return this.contentFrom;
    }

    public void setContentFrom(Integer contentFrom) {
        this.contentFrom = contentFrom;
    }

    public String getReturnFunctionName() {
        return this.returnFunctionName;
    }

    public void setReturnFunctionName(String returnFunctionName) {
        this.returnFunctionName = returnFunctionName;
    }

    public String getLocalRelationColumnName() {
        return localRelationColumnName;
    }

    public void setLocalRelationColumnName(String localRelationColumnName) {
        this.localRelationColumnName = localRelationColumnName;
    }

    public String getTargetRelationColumnName() {
        return targetRelationColumnName;
    }

    public void setTargetRelationColumnName(String targetRelationColumnName) {
        this.targetRelationColumnName = targetRelationColumnName;
    }

    /**
     * The filter text is stored as one string and returned unchanged, with no parsing here.
     */
    public String getFilterSql() {
        return filterSql;
    }

    public void setFilterSql(String filterSql) {
        this.filterSql = filterSql;
    }

    public Long getTargetViewId() {
        return targetViewId;
    }

    public void setTargetViewId(Long targetViewId) {
        this.targetViewId = targetViewId;
    }

    public String getTargetViewName() {
        return targetViewName;
    }

    public void setTargetViewName(String targetViewName) {
        this.targetViewName = targetViewName;
    }

    /**
     * The target column names, their titles and localColumnNames are paired by position elsewhere,
     * yet each is set on its own, and nothing in this class checks that they hold the same number
     * of entries.
     */
    public String getTargetColumnNames() {
        return targetColumnNames;
    }

    public void setTargetColumnNames(String targetColumnNames) {
        this.targetColumnNames = targetColumnNames;
    }

    public String getLocalColumnNames() {
        return localColumnNames;
    }

    public void setLocalColumnNames(String localColumnNames) {
        this.localColumnNames = localColumnNames;
    }

    public Integer getCodingGetType() {
        return this.codingGetType;
    }

    public void setCodingGetType(Integer codingGetType) {
        this.codingGetType = codingGetType;
    }

    /**
     * The coding id and the redundant codingName are independent fields, so setting a new id
     * leaves the old name in place until setCodingName is also called.
     */
    public Long getCodingId() {
        return this.codingId;
    }

    public void setCodingId(Long codingId) {
        this.codingId = codingId;
    }

    public String getCodingName() {
        return this.codingName;
    }

    public void setCodingName(String codingName) {
        this.codingName = codingName;
    }

    /**
     * The expression is returned exactly as stored; the # markers are not parsed or validated in
     * this class.
     */
    public String getExpression() {
        return this.expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getDateType() {
        return this.dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    /**
     * Audit fields are plain values filled by whoever saves the entity; nothing here sets them
     * automatically on insert or update.
     */
    public Long getCreateUserId() {
        return this.createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return this.createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    /**
     * Returns the same Date object that is stored, not a copy, so changing the returned Date
     * through setTime also changes this entity's creation time.
     */
    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getLastModifyUserId() {
        return this.lastModifyUserId;
    }

    public void setLastModifyUserId(Long lastModifyUserId) {
        this.lastModifyUserId = lastModifyUserId;
    }

    public String getLastModifyUserName() {
        return this.lastModifyUserName;
    }

    public void setLastModifyUserName(String lastModifyUserName) {
        this.lastModifyUserName = lastModifyUserName;
    }

    /**
     * Like createTime, this returns the stored Date object itself, so mutating it alters the
     * entity.
     */
    public Date getLastModifyTime() {
        return this.lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Concatenates the fields into one line; null fields print as "null", Date values use
     * Date.toString, and enableJoinParent, enableReturnIdType, saveSelectType,
     * saveSelectNameField, pickRangeColumn, enableUnique, every list field and needUpdateControl
     * are not included in the output.
     */
    @Override
    public String toString() {
        return "FormColumn [formColumnId=" + formColumnId + ", controlType=" + controlType + ", formId=" + formId
            + ", tableName=" + tableName + ", columnName=" + columnName + ", displayName=" + displayName
            + ", defaultValue=" + defaultValue + ", dataType=" + dataType + ", alignType=" + alignType
            + ", controlWidth=" + controlWidth + ", controlHeight=" + controlHeight + ", fontSize=" + fontSize
            + ", customStyleName=" + customStyleName + ", enableHidden=" + enableHidden + ", enableRequired="
            + enableRequired + ", enableEditable=" + enableEditable + ", enableMultiselect=" + enableMultiselect
            + ", enableStrong=" + enableStrong + ", enableSaveDatabase=" + enableSaveDatabase + ", outputFormat="
            + outputFormat + ", verifyFormat=" + verifyFormat + ", sortMode=" + sortMode + ", itemCount="
            + itemCount + ", dataSourceType=" + dataSourceType + ", dataSourceKeys=" + dataSourceKeys
            + ", dataSourceValues=" + dataSourceValues + ", dataSourceSql=" + dataSourceSql
            + ", dataSourceKeywordId=" + dataSourceKeywordId + ", dataSourceKeywordName=" + dataSourceKeywordName
            + ", userSelectType=" + userSelectType + ", uploadType=" + uploadType + ", enableAutoUpload="
            + enableAutoUpload + ", allowUploadCount=" + allowUploadCount + ", targetModuleName=" + targetModuleName
            + ", targetModuleId=" + targetModuleId + ", targetTableName=" + targetTableName + ", targetTableId="
            + targetTableId + ", contentFrom=" + contentFrom + ", returnFunctionName=" + returnFunctionName
            + ", localRelationColumnName=" + localRelationColumnName + ", targetRelationColumnName="
            + targetRelationColumnName + ", filterSql=" + filterSql + ", targetViewId=" + targetViewId
            + ", targetViewName=" + targetViewName + ", targetColumnNames=" + targetColumnNames
            + ", targetColumnTitles=" + targetColumnTitles + ", localColumnNames=" + localColumnNames
            + ", codingGetType=" + codingGetType + ", codingId=" + codingId + ", codingName=" + codingName
            + ", expression=" + expression + ", dateType=" + dateType + ", createUserId=" + createUserId
            + ", createUserName=" + createUserName + ", createTime=" + createTime + ", lastModifyUserId="
            + lastModifyUserId + ", lastModifyUserName=" + lastModifyUserName + ", lastModifyTime=" + lastModifyTime
            + ",pickRangeType=" + pickRangeType + ",pickRangeId=" + pickRangeId + ",pickRangeName=" + pickRangeName
            + "]";
    }

    /**
     * Control height appears in toString even though its accessors sit after it; like fontSize, it
     * is a boxed Integer that may be null.
     */
    public Integer getControlHeight() {
        return controlHeight;
    }

    public void setControlHeight(Integer controlHeight) {
        this.controlHeight = controlHeight;
    }

    public String getTargetTableName() {
        return targetTableName;
    }

    public void setTargetTableName(String targetTableName) {
        this.targetTableName = targetTableName;
    }

    public String getTargetColumnTitles() {
        return targetColumnTitles;
    }

    public void setTargetColumnTitles(String targetColumnTitles) {
        this.targetColumnTitles = targetColumnTitles;
    }

    /**
     * Unlike needUpdateControl, this flag is an ordinary mapped column, so it is read from and
     * written to cnf_form_column with the other fields.
     */
    public Integer getEnableSaveDatabase() {
        return enableSaveDatabase;
    }

    public void setEnableSaveDatabase(Integer enableSaveDatabase) {
        this.enableSaveDatabase = enableSaveDatabase;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public Long getTargetModuleId() {
        return targetModuleId;
    }

    public void setTargetModuleId(Long targetModuleId) {
        this.targetModuleId = targetModuleId;
    }

    public Long getTargetTableId() {
        return targetTableId;
    }

    public void setTargetTableId(Long targetTableId) {
        this.targetTableId = targetTableId;
    }

    /**
     * The save-select type and its name field are not part of toString output, so they must be
     * read directly when debugging.
     */
    public Integer getSaveSelectType() {
        return this.saveSelectType;
    }

    public void setSaveSelectType(Integer saveSelectType) {
        this.saveSelectType = saveSelectType;
    }

    public String getSaveSelectNameField() {
        return this.saveSelectNameField;
    }

    public void setSaveSelectNameField(String saveSelectNameField) {
        this.saveSelectNameField = saveSelectNameField;
    }

    public String getPickRangeType() {
        return pickRangeType;
    }

    public void setPickRangeType(String pickRangeType) {
        this.pickRangeType = pickRangeType;
    }

    /**
     * The range ids are kept as one string, for example "3;7" stays whole; no splitting on the
     * separator happens in this class.
     */
    public String getPickRangeId() {
        return pickRangeId;
    }

    public void setPickRangeId(String pickRangeId) {
        this.pickRangeId = pickRangeId;
    }

    public String getPickRangeName() {
        return pickRangeName;
    }

    public void setPickRangeName(String pickRangeName) {
        this.pickRangeName = pickRangeName;
    }

    /**
     * This field is also left out of toString, so it does not appear in log output.
     */
    public String getPickRangeColumn() {
        return pickRangeColumn;
    }

    public void setPickRangeColumn(String pickRangeColumn) {
        this.pickRangeColumn = pickRangeColumn;
    }

    /**
     * Uniqueness is an Integer flag here, whereas the import column entity stores its flags as
     * String values, so the two cannot be compared without conversion.
     */
    public Integer getEnableUnique() {
        return enableUnique;
    }

    public void setEnableUnique(Integer enableUnique) {
        this.enableUnique = enableUnique;
    }

    public Integer getListType() {
        return listType;
    }

    public void setListType(Integer listType) {
        this.listType = listType;
    }

    /**
     * The hidden parameters are one comma-joined string returned as stored; the names in it are
     * not checked against real columns here.
     */
    public String getListHiddenParams() {
        return listHiddenParams;
    }

    public void setListHiddenParams(String listHiddenParams) {
        this.listHiddenParams = listHiddenParams;
    }

    public String getListCondition() {
        return listCondition;
    }

    public void setListCondition(String listCondition) {
        this.listCondition = listCondition;
    }

    public Integer getListDefaultRows() {
        return listDefaultRows;
    }

    public void setListDefaultRows(Integer listDefaultRows) {
        this.listDefaultRows = listDefaultRows;
    }

    /**
     * Holds the sub-control settings as raw JSON text; it is neither parsed nor validated here, so
     * malformed JSON is only caught by the code that reads it.
     */
    public String getListSubItemsJson() {
        return listSubItemsJson;
    }

    public void setListSubItemsJson(String listSubItemsJson) {
        this.listSubItemsJson = listSubItemsJson;
    }

    public boolean isNeedUpdateControl() {
        return needUpdateControl;
    }

    /**
     * Setting the flag changes only this in-memory instance; since the field is not mapped, the
     * value is lost when the entity is reloaded from the database.
     */
    public void setNeedUpdateControl(boolean needUpdateControl) {
        this.needUpdateControl = needUpdateControl;
    }
}
