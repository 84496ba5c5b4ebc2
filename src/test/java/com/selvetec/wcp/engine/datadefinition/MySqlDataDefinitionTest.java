/*
 * Runs MySqlDataDefinition against the test database. Each test builds a Table, without services,
 * through TestBusinessTable and creates it. It then checks the result either through
 * IDataDefinition's own getTable/getColunm or directly in information_schema through jdbcTemplate.
 * The table field records what was created, so the @After hook drops it even when an assertion
 * fails partway through. The cases cover adding a column, a table with no key column, a decimal
 * without a scale, and comment and default text containing quotes and semicolons.
 */
package com.selvetec.wcp.engine.datadefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.engine.TestBusinessTable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;

/** The IDataDefinition bean is MySqlDataDefinition on wcp_test and creates tables and columns. */
public class MySqlDataDefinitionTest extends ContextTestBase {

    @Autowired
    private IDataDefinition iDataDefinition;

    /**
     * JUnit makes a new instance for each test, so this starts null. Only a table that the running
     * test assigned here is dropped afterwards.
     */
    private Table table;

    @After
    public void dropTable() {
        if (table != null) {
            iDataDefinition.deleteTable(Collections.singletonList(table));
        }
    }

    @Test
    public void createTableAndAddColumn() {
        // AopUtils.getTargetClass looks through any Spring proxy, so this checks the class behind
        // the interface rather than the proxy's class.
        assertEquals(MySqlDataDefinition.class, AopUtils.getTargetClass(iDataDefinition));
        // only the DDL is exercised here, so the table is not registered in cnf_table
        TestBusinessTable businessTable = new TestBusinessTable(null, null, null);
        table = businessTable.table;
        assertTrue(iDataDefinition.createTable(table, businessTable.columns));
        assertEquals(1, iDataDefinition.getTable(table.getTableName()).size());

        TableColumn remark = TestBusinessTable.column("remark", "varchar", 50);
        assertTrue(iDataDefinition.addTableColumn(table, Collections.singletonList(remark)));
        // Filtering on table_schema = database() keeps a same-named table in another schema from
        // matching.
        List<Map<String, Object>> columns = jdbcTemplate.queryForList(
                "select data_type, character_maximum_length from information_schema.columns where table_schema = database() and table_name = ? and column_name = ?",
                table.getTableName(), "remark");
        assertEquals(1, columns.size());
        assertEquals("varchar", columns.get(0).get("data_type"));
        // The length is compared as text so the test does not depend on which numeric type the
        // driver returns for character_maximum_length.
        assertEquals("50", String.valueOf(columns.get(0).get("character_maximum_length")));

        // Only title and remark are given. id is auto-increment and every other column is nullable
        // through the column() defaults, so the insert needs no further values.
        jdbcTemplate.update("insert into " + table.getTableName() + "(title, remark) values (?, ?)", "t", "r");
        assertEquals("r", jdbcTemplate.queryForObject("select remark from " + table.getTableName(), String.class));
    }

    @Test
    public void createTableWithoutPrimaryKey() {
        table = new TestBusinessTable(null, null, null).table;
        TableColumn title = TestBusinessTable.column("title", "varchar", 50);
        // The single column is a non-key title, although table.getPrimaryKey() is still "id" from
        // the constructor. createTable must succeed anyway.
        assertTrue(iDataDefinition.createTable(table, Collections.singletonList(title)));
        assertEquals(1, iDataDefinition.getTable(table.getTableName()).size());
    }

    @Test
    public void createTableWithDecimalWithoutDecimalPoint() {
        table = new TestBusinessTable(null, null, null).table;
        TableColumn amount = TestBusinessTable.column("amount", "decimal", 12);
        // With the decimal point null, the data size alone sets the precision: size 12 must come
        // back as numeric_precision 12.
        amount.setDecimalPoint(null);
        assertTrue(iDataDefinition.createTable(table, Collections.singletonList(amount)));
        assertEquals("12", String.valueOf(jdbcTemplate.queryForObject(
                "select numeric_precision from information_schema.columns where table_schema = database() and table_name = ? and column_name = ?",
                Object.class, table.getTableName(), "amount")));
    }

    @Test
    public void quotesAndSemicolonsInCommentsAndDefaultsAreKept() {
        table = new TestBusinessTable(null, null, null).table;
        TableColumn owner = TestBusinessTable.column("owner", "varchar", 50);
        // An apostrophe in both the comment and the default; the asserts below read both back
        // unchanged.
        owner.setDisplayName("Owner's name");
        owner.setDefaultValue("O'Brien");
        assertTrue(iDataDefinition.createTable(table, Collections.singletonList(owner)));
        assertEquals(1, iDataDefinition.getTable(table.getTableName()).size());
        assertEquals("Owner's name", iDataDefinition.getColunm(table.getTableName(), "owner").get(0).get("COLUMN_COMMENT"));

        TableColumn note = TestBusinessTable.column("note", "varchar", 50);
        note.setDisplayName("Note; the owner's");
        note.setDefaultValue("none; ask O'Brien");
        assertTrue(iDataDefinition.addTableColumn(table, Collections.singletonList(note)));

        // owner and relabelled share column id 1, so the old and new lists describe the same
        // column. Only its display name changes; name, type and default stay the same.
        owner.setColumnId(1L);
        TableColumn relabelled = TestBusinessTable.column("owner", "varchar", 50);
        relabelled.setColumnId(1L);
        relabelled.setDisplayName("Owner's full name");
        relabelled.setDefaultValue("O'Brien");
        assertTrue(iDataDefinition.updateTableColumn(table, table, Collections.singletonList(owner), Collections.singletonList(relabelled)));

        assertEquals("Owner's full name", iDataDefinition.getColunm(table.getTableName(), "owner").get(0).get("COLUMN_COMMENT"));
        assertEquals("Note; the owner's", iDataDefinition.getColunm(table.getTableName(), "note").get(0).get("COLUMN_COMMENT"));
        // "() values ()" fills every column from its default, which shows the defaults stored for
        // both the original column and the added one.
        jdbcTemplate.update("insert into " + table.getTableName() + " () values ()");
        Map<String, Object> row = jdbcTemplate.queryForMap("select owner, note from " + table.getTableName());
        assertEquals("O'Brien", row.get("owner"));
        assertEquals("none; ask O'Brien", row.get("note"));
    }
}
