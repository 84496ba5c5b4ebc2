/*
 * Builds a Table definition and five TableColumn entries in the constructor. create() turns them
 * into a physical table through IDataDefinition and then saves the metadata through the two
 * services. drop() undoes both steps. getTableId() is null until create() has run saveTable; that
 * id is then copied onto every column before they are saved. Tests that only need the DDL pass
 * null services and use the public table and columns fields directly.
 */
package com.selvetec.wcp.engine;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.engine.datadefinition.IDataDefinition;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A business table for the engine tests, made through IDataDefinition and registered in
 * cnf_table / cnf_table_column: id (bigint, auto-increment key), title varchar(100),
 * category varchar(20), amount int, publish_time datetime. drop() removes the table and its rows.
 */
public class TestBusinessTable {

    public final Table table;
    public final List<TableColumn> columns = new ArrayList<>();

    private final IDataDefinition dataDefinition;
    private final TableService tableService;
    private final TableColumnService tableColumnService;

    public TestBusinessTable(IDataDefinition dataDefinition, TableService tableService, TableColumnService tableColumnService) {
        this.dataDefinition = dataDefinition;
        this.tableService = tableService;
        this.tableColumnService = tableColumnService;
        table = new Table();
        // The suffix is the current nanoTime in base 36 (for example, 35 gives "z"), so a table
        // left over from an earlier run is unlikely to share the name.
        table.setTableName("t_engine_" + Long.toString(System.nanoTime(), 36));
        table.setDisplayName("engine test");
        table.setPrimaryKey("id");
        table.setNotCreated(false);
        table.setEnableSetMainTable(true);
        // The key column starts from the column() defaults and overrides three flags. It becomes
        // primary and identity, and is_not_null is set to "0", the opposite of the nullable value
        // that column() uses.
        TableColumn id = column("id", "bigint", 20);
        id.setIsPrimary("1");
        id.setIsNotNull("0");
        id.setIsIdentity("1");
        columns.add(id);
        columns.add(column("title", "varchar", 100));
        columns.add(column("category", "varchar", 20));
        columns.add(column("amount", "int", 11));
        // publish_time gets a null data size; of the five columns, it is the only one without a
        // length.
        columns.add(column("publish_time", "datetime", null));
    }

    /** Creates the physical table and registers it with its columns. */
    public void create() {
        dataDefinition.createTable(table, columns);
        tableService.saveTable(table);
        for (TableColumn column : columns) {
            // The table id is read back from the table after saveTable and stamped on each column
            // before saveTableColumn, which also receives it as an argument.
            column.setTableId(table.getTableId());
        }
        tableColumnService.saveTableColumn(columns, table.getTableId());
    }

    public Long getTableId() {
        return table.getTableId();
    }

    public String getTableName() {
        return table.getTableName();
    }

    public void drop() {
        // deleteTable runs first and unconditionally, so drop() also removes a table that was
        // created but never registered. The metadata deletes are skipped while the table id is
        // still null.
        dataDefinition.deleteTable(Collections.singletonList(table));
        if (table.getTableId() != null) {
            tableColumnService.deleteColumnsByTableId(table.getTableId());
            tableService.deleteTableById(table.getTableId());
        }
    }

    /** A nullable, non-key column ("1" in is_not_null means nullable in the DDL). */
    public static TableColumn column(String name, String dataType, Integer dataSize) {
        TableColumn column = new TableColumn();
        column.setColumnName(name);
        column.setDisplayName(name);
        column.setDataType(dataType);
        column.setDataSize(dataSize);
        column.setDecimalPoint(0);
        column.setIsPrimary("0");
        column.setIsNotNull("1");
        column.setIsIdentity("0");
        column.setIsUnique("0");
        column.setColumnType(1);
        return column;
    }
}
