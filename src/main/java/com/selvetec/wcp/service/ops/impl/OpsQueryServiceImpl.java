/*
 * Runs ad-hoc SQL against the system database after SqlGuard has classified it. UPDATE_COUNT
 * statements go through update, EXECUTE statements through execute, and any other kind through
 * queryForList, with the elapsed time recorded. A second method estimates how many rows an UPDATE
 * or DELETE with a WHERE clause would touch by rewriting it into a select count(*) over the same
 * table and condition.
 */
package com.selvetec.wcp.service.ops.impl;

import com.selvetec.wcp.common.ops.SqlGuard;
import com.selvetec.wcp.service.ops.OpsQueryResult;
import com.selvetec.wcp.service.ops.OpsQueryService;
import com.selvetec.wcp.service.ops.support.OpsDataSourceRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OpsQueryServiceImpl implements OpsQueryService {

    /**
     * Group 1 captures the target table, which may be quoted or schema-qualified and may carry an
     * alias. Group 2 captures everything after the first WHERE that follows SET, so "update t set
     * a=1 where id=5" gives "t" and " id=5". DOTALL lets statements span several lines.
     */
    private static final Pattern UPDATE_TABLE_WHERE = Pattern.compile(
            "(?i)^update\\s+([`\"\\[]?[\\w.]+[`\"\\]]?(?:\\s+(?:as\\s+)?[`\"\\[]?\\w+[`\"\\]]?)?)\\s+set\\s+.*?\\bwhere\\b(.*)$",
            Pattern.DOTALL
    );

    /**
     * Has the same two groups as the UPDATE pattern, but for DELETE FROM ... WHERE.
     */
    private static final Pattern DELETE_TABLE_WHERE = Pattern.compile(
            "(?i)^delete\\s+from\\s+([`\"\\[]?[\\w.]+[`\"\\]]?(?:\\s+(?:as\\s+)?[`\"\\[]?\\w+[`\"\\]]?)?)\\s+where\\b(.*)$",
            Pattern.DOTALL
    );

    @Autowired
    private OpsDataSourceRegistry dataSourceRegistry;

    @Override
    public OpsQueryResult execute(String sql, int maxRows) {
        // The guard runs before any template is obtained, and the kind it returns picks the JDBC
        // call below.
        SqlGuard.StatementKind kind = SqlGuard.assertSafeStatement(sql);
        JdbcTemplate template = dataSourceRegistry.getJdbcTemplate();
        // The template is new for each call, so this row cap does not carry over to other callers.
        template.setMaxRows(maxRows);

        OpsQueryResult result = new OpsQueryResult();
        result.setStatementKind(kind.name());
        long t0 = System.currentTimeMillis();

        if (kind == SqlGuard.StatementKind.UPDATE_COUNT) {
            int affected = template.update(sql);
            result.setRows(Collections.<Map<String, Object>>emptyList());
            // rowCount holds the affected-row count for DML, 0 for EXECUTE and the number of
            // fetched rows for queries.
            result.setRowCount(affected);
        } else if (kind == SqlGuard.StatementKind.EXECUTE) {
            template.execute(sql);
            result.setRows(Collections.<Map<String, Object>>emptyList());
            result.setRowCount(0);
        } else {
            List<Map<String, Object>> rows = template.queryForList(sql);
            result.setRows(rows);
            result.setRowCount(rows.size());
        }

        long dt = System.currentTimeMillis() - t0;
        result.setDurationMs(dt);
        return result;
    }

    @Override
    public int previewAffectedRows(String sql) {
        SqlGuard.assertSafeStatement(sql);
        // Trailing semicolons are removed so they cannot end up in the copied WHERE text; "delete
        // from t where id=1;; " becomes "delete from t where id=1".
        String t = sql.trim().replaceAll(";+\\s*$", "").trim();
        Matcher m = UPDATE_TABLE_WHERE.matcher(t);
        if (!m.find()) {
            m = DELETE_TABLE_WHERE.matcher(t);
        }
        // After an UPDATE match, a second find() fails because the first match used up the input,
        // so matches() re-runs over the whole string and supplies the groups. A DELETE matcher is
        // still unused here, so its first find() decides.
        if (!m.find() && !m.matches()) {
            return -1;
        }

        String table = m.group(1).trim();
        String where = m.group(2).trim();
        String count = "select count(*) from " + table + " where " + where;
        JdbcTemplate template = dataSourceRegistry.getJdbcTemplate();
        Integer c = template.queryForObject(count, Integer.class);
        // A null count is reported as -1, the same value used for statement shapes that cannot be
        // previewed.
        return c == null ? -1 : c;
    }
}
