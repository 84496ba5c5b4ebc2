/*
 * Checks that the form-data bean, once any Spring proxy is unwrapped, is the MySQL implementation,
 * and that it round-trips one row of a business table. The row goes through insert, partial
 * update, read by key and delete by key list. Each test gets its own table: createTable builds it
 * through TestBusinessTable before the test and dropTable removes it afterwards, so no rows carry
 * over from one test to the next.
 */
package com.selvetec.wcp.engine.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.engine.TestBusinessTable;
import com.selvetec.wcp.engine.datadefinition.IDataDefinition;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;

/** The IFormData bean is MySqlFormData on wcp_test and writes and reads a business table. */
public class MySqlFormDataTest extends ContextTestBase {

    @Autowired
    private IFormData iFormData;
    @Autowired
    private IDataDefinition iDataDefinition;
    @Autowired
    private TableService tableService;
    @Autowired
    private TableColumnService tableColumnService;

    /**
     * Reassigned in createTable before every test; dropTable uses the same instance, so both must
     * see the table that this test created.
     */
    private TestBusinessTable businessTable;

    @Before
    public void createTable() {
        businessTable = new TestBusinessTable(iDataDefinition, tableService, tableColumnService);
        businessTable.create();
    }

    @After
    public void dropTable() {
        businessTable.drop();
    }

    @Test
    public void insertUpdateReadAndDelete() {
        // getTargetClass looks through an AOP proxy, so the assertion compares the real bean class
        // and not a generated proxy class.
        assertEquals(MySqlFormData.class, AopUtils.getTargetClass(iFormData));
        Long tableId = businessTable.getTableId();

        Map<String, Object> formData = new HashMap<>();
        formData.put("title", "first");
        formData.put("category", "A");
        // Every value is passed as a string, including the number and the timestamp, so the insert
        // has to turn them into the column types itself.
        formData.put("amount", "12");
        formData.put("publish_time", "2024-05-06 10:20:30");
        Long keyId = iFormData.insert(tableId, formData);
        assertNotNull(keyId);
        assertNotEquals(Long.valueOf(0L), keyId);

        Map<String, Object> change = new HashMap<>();
        change.put("title", "second");
        // The change map leaves out category, and the read below expects "A" to survive; the empty
        // amount is expected to read back as null, not as an empty string or 0.
        change.put("amount", "");
        assertEquals(Boolean.TRUE, iFormData.update(tableId, change, keyId));

        Map<String, Object> row = iFormData.getDataByPrimaryKey(tableId, keyId);
        assertEquals("second", row.get("title"));
        assertEquals("A", row.get("category"));
        assertEquals(null, row.get("amount"));
        // Normalises whatever type the driver returns: a Timestamp prints "2024-05-06 10:20:30.0",
        // which becomes "2024-05-06T10:20:30" once the space turns into T and ".0" is dropped; a
        // LocalDateTime already prints that text.
        assertEquals("2024-05-06T10:20:30", String.valueOf(row.get("publish_time")).replace(' ', 'T').replace(".0", ""));

        // The ids go in as a comma-terminated list, here one key followed by ","; the count query
        // below then confirms that the table is empty.
        assertEquals("1", iFormData.delete(businessTable.getTableName(), "id", keyId + ","));
        Integer left = jdbcTemplate.queryForObject("select count(*) from " + businessTable.getTableName(), Integer.class);
        assertEquals(Integer.valueOf(0), left);
    }
}
