/*
 * Checks that the Spring contexts start against the test database and that every table the schema
 * script creates exists there. It reads the script, picks out the table names with a regex and
 * counts each one in information_schema.
 */
package com.selvetec.wcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/** The contexts start on wcp_test and the schema of db/schema.sql is there. */
public class StartupTest extends ContextTestBase {

    @Test
    public void contextsStartAndSchemaIsApplied() throws Exception {
        String schema = StreamUtils.copyToString(new ClassPathResource("db/schema.sql").getInputStream(), StandardCharsets.UTF_8);
        // Matches the name with or without backticks; a CREATE TABLE without IF NOT EXISTS is not
        // matched.
        Matcher m = Pattern.compile("CREATE TABLE IF NOT EXISTS `?(\\w+)`?", Pattern.CASE_INSENSITIVE).matcher(schema);
        int tables = 0;
        while (m.find()) {
            tables++;
            Integer found = jdbcTemplate.queryForObject(
                    "select count(*) from information_schema.tables where table_schema = database() and table_name = ?",
                    Integer.class, m.group(1));
            // The table name is the failure message, so a miss names the table.
            assertEquals(m.group(1), Integer.valueOf(1), found);
        }
        // Without this, a script that matched nothing would pass an empty loop.
        assertTrue(tables > 0);
        // dataSource lives in the root context, the parent of the MVC context that wac holds.
        assertTrue(wac.getParent() != null && wac.getParent().containsBean("dataSource"));
    }
}
