/*
 * Holds one row of cnf_view_column through MyBatis-Plus. The row is a column setting with its
 * title, source table and field, width, output format, alignment and optional style or formatter
 * scripts. Besides plain accessors, the class keeps a compiled form of the expression text.
 * getCompiledExpression builds it on first use with an engine the caller supplies, and later calls
 * reuse it. That compiled form is neither a table column nor serialized.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 视图字段配置
 * </p>
 *
 */
@TableName(value="cnf_view_column")
public class ViewColumn implements Serializable {
    /**
     * Fixed version id for Java serialization, so stored or transferred instances stay readable
     * while the class's serial form is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is shared by all instances and is neither mapped to a column nor serialized.
     */
    private static final Logger logger = LoggerFactory.getLogger(ViewColumn.class);

    //Fields
    @TableId(type = IdType.ID_WORKER)
    private Long columnId;
    /**
     * Plain Long with no mapping annotation; the tie to a view row is kept only by the code that
     * sets it.
     */
    private Long viewId;
    private String columnTitle;	   //列名称
    private Integer contentType;   //字段对应内容
    private String tableName;
    private String fieldName;
    /**
     * Used as the body of a function taking one parameter, row, when compiled. It must therefore
     * be statement text such as "return row.id+1", and it needs a return statement to give a
     * value.
     */
    private String expression;
    private Boolean enableFrozen;// 是否锁定
    private Boolean enableOrder;// 是否支持排序
    private Integer displayWidth;// 列宽度
    private Integer dataType;
    private String outputFormat;// 数据输出格式
    private String columnPosition;
    private String titlePosition;
    private Boolean enableCustomStyle;// 是否开启自定义样式
    private String customStyleJs;// 自定义样式详细脚本
    private Boolean enableCustomFormatter;// 是否开启自定义格式化
    private String customFormatterJs;// 自定义格式化详细脚本
    private Integer sortNum;//排序号
    private Date createTime;//创建时间
    private Long lastModifyUserId;//最后修改人id
    private String lastModifyUserName;//最后修改人姓名
    /**
     * exist=false stops MyBatis-Plus from reading or writing this as a column. transient stops
     * Java serialization from writing it, so a deserialized or freshly loaded instance starts with
     * null and compiles again on first use.
     */
    @TableField(exist=false)
    private transient CompiledScript compiledExpression;
    private Date lastModifyTime;//最后更新时间

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getLastModifyUserId() {
        return lastModifyUserId;
    }

    public void setLastModifyUserId(Long lastModifyUserId) {
        this.lastModifyUserId = lastModifyUserId;
    }

    public String getLastModifyUserName() {
        return lastModifyUserName;
    }

    public void setLastModifyUserName(String lastModifyUserName) {
        this.lastModifyUserName = lastModifyUserName;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Long getColumnId() {
        return columnId;
    }

    public void setColumnId(Long columnId) {
        this.columnId = columnId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getColumnTitle() {
        return columnTitle;
    }

    public void setColumnTitle(String columnTitle) {
        this.columnTitle = columnTitle;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Assigning new text here does not clear compiledExpression. If a script was already compiled,
     * getCompiledExpression keeps returning the one built from the earlier text.
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Boolean getEnableFrozen() {
        return enableFrozen;
    }

    public void setEnableFrozen(Boolean enableFrozen) {
        this.enableFrozen = enableFrozen;
    }

    public Boolean getEnableOrder() {
        return enableOrder;
    }

    public void setEnableOrder(Boolean enableOrder) {
        this.enableOrder = enableOrder;
    }

    public Integer getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(Integer displayWidth) {
        this.displayWidth = displayWidth;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public Boolean getEnableCustomStyle() {
        return enableCustomStyle;
    }

    public void setEnableCustomStyle(Boolean enableCustomStyle) {
        this.enableCustomStyle = enableCustomStyle;
    }

    public String getCustomStyleJs() {
        return customStyleJs;
    }

    public void setCustomStyleJs(String customStyleJs) {
        this.customStyleJs = customStyleJs;
    }

    public Boolean getEnableCustomFormatter() {
        return enableCustomFormatter;
    }

    public void setEnableCustomFormatter(Boolean enableCustomFormatter) {
        this.enableCustomFormatter = enableCustomFormatter;
    }

    public String getCustomFormatterJs() {
        return customFormatterJs;
    }

    public void setCustomFormatterJs(String customFormatterJs) {
        this.customFormatterJs = customFormatterJs;
    }

    /**
     * Lists the column settings but leaves out sortNum, the audit fields and the compiled script.
     * Printing an instance therefore never triggers compilation.
     */
    @Override
    public String toString() {
        return "ViewColumn{" +
                ", columnId=" + columnId +
                ", viewId=" + viewId +
                ", columnTitle=" + columnTitle +
                ", contentType=" + contentType +
                ", tableName=" + tableName +
                ", fieldName=" + fieldName +
                ", expression=" + expression +
                ", enableFrozen=" + enableFrozen +
                ", enableOrder=" + enableOrder +
                ", displayWidth=" + displayWidth +
                ", outputFormat=" + outputFormat +
                ", enableCustomStyle=" + enableCustomStyle +
                ", customStyleJs=" + customStyleJs +
                ", enableCustomFormatter=" + enableCustomFormatter +
                ", customFormatterJs=" + customFormatterJs +
                "}";
    }


    public String getColumnPosition() {
        return columnPosition;
    }

    public void setColumnPosition(String columnPosition) {
        this.columnPosition = columnPosition;
    }

    public String getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(String titlePosition) {
        this.titlePosition = titlePosition;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    /**
     * Lazily compiles the expression with the given engine and caches the result on this instance.
     * Later calls return the cached script and ignore their engine argument.
     */
    public CompiledScript getCompiledExpression(ScriptEngine engine)
    {
        // Compilation is attempted only while nothing is cached. A failed attempt leaves the field
        // null, so the next call tries again.
        if(compiledExpression == null){
            try {
                // The engine must implement Compilable. Otherwise the cast throws, and the
                // exception is caught below. Example: "return row.id+1" becomes
                // "function fun(row){return row.id+1}fun(row);". The script's last
                // statement calls fun, so eval yields the function's return value, and row must be
                // bound when it runs.
                compiledExpression = ((Compilable) engine).compile("function fun(row){"+expression+"}fun(row);");
            } catch (Exception ex) {
                // Failures are logged, not rethrown, for example when the engine is not Compilable
                // or the expression does not parse. The caller then receives null and must check
                // for it before evaluating.
                logger.error(ex.getMessage(),ex);
            }
        }
        // Either the cached compiled script or null when compilation has not succeeded; running it
        // still requires row to be bound in the evaluation context.
        return compiledExpression;
    }
}
