package com.selvetec.wcp.engine.datadefinition;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;

import java.util.List;
import java.util.Map;

public interface IDataDefinition {
    /**
     * 创建表
     *
     * @param table 表
     * @param columnlist 列
     * @return Boolean
     */
     Boolean createTable(Table table,List<TableColumn> columnlist);
    /**
     * 删除表
     *
     * @param tabelLsit
     * @return Boolean
     */
    Boolean deleteTable(List<Table> tabelLsit);

    /**
     * 修改列
     * @param columnlist 原列
     * @param upList 新列
     */
    Boolean updateTableColumn(Table tabel,Table coTable,List<TableColumn> columnlist,List<TableColumn> upList);

    /**
     * 添加列
     * @param upList 新列
     */
    Boolean addTableColumn(Table table,List<TableColumn> upList);

    /**
     * 删除列
     * @param columnlist 要删除的列
     */
    Boolean deleteTableColumn(Table table,List<TableColumn> columnlist);

    /**
     * 判断表是否存在
     * @param usedTableName
     */
    List<Map<String, Object>> getTable(String usedTableName);

    /**
     * 判断列是否存在
     * @param usedTableName
     */
    List<Map<String, Object>> getColunm(String usedTableName, String column);
}
