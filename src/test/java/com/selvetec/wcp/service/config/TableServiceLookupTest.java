/*
 * Checks lookups by table name. After one table definition is saved, both its key column and the
 * whole row can be fetched by its name. A name with no row gives null from both lookups.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Table;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * TableMapper: a table definition and its key column, looked up by table name.
 */
public class TableServiceLookupTest extends ContextTestBase {

    private static final long BASE = 91_000_014_000L;

    @Autowired
    private TableService tableService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_table where table_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void tableAndKeyByName() {
        Table table = new Table();
        table.setTableId(BASE + 1);
        table.setTableName("mt_lookup_orders");
        table.setPrimaryKey("order_id");
        table.setDisplayName("Orders");
        table.setModuleId(BASE + 2);
        tableService.save(table);

        // selectKeyName is expected to return the value stored as the primary key, here
        // "order_id".
        assertEquals("order_id", tableService.selectKeyName("mt_lookup_orders"));
        Table found = tableService.selectTable("mt_lookup_orders");
        // The row found by name must carry back the id, display name and module id that were
        // saved.
        assertEquals(Long.valueOf(BASE + 1), found.getTableId());
        assertEquals("Orders", found.getDisplayName());
        assertEquals(Long.valueOf(BASE + 2), found.getModuleId());

        // An unknown name yields null, not an exception and not an empty result.
        assertNull(tableService.selectKeyName("mt_lookup_missing"));
        assertNull(tableService.selectTable("mt_lookup_missing"));
    }
}
