/*
 * Bundles one business table with its submitted column list and the ids of columns removed in the
 * same edit, so a single save carries all three together.
 */
package com.selvetec.wcp.data.vo.config;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;

import java.util.List;

/**
 * 业务表及其字段（保存业务表时提交）
 */
public class TableAndColumnListVO {
    private Table table;
    private List<TableColumn> columnList;
    /**
     * This is independent of columnList, and nothing here stops the same id from appearing in
     * both.
     */
    private Long[] deleteFields;//被删除的字段ID

    public Table getTable() {
        return table;
    }
    public void setTable(Table table) {
        this.table = table;
    }
    public List<TableColumn> getColumnList() {
        return columnList;
    }
    public void setColumnList(List<TableColumn> columnList) {
        this.columnList = columnList;
    }
    public Long[] getDeleteFields() {
        return deleteFields;
    }
    public void setDeleteFields(Long[] deleteFields) {
        this.deleteFields = deleteFields;
    }
}
