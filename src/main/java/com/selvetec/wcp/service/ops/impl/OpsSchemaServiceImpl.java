/*
 * Answers schema questions about the system database using dialect-specific SQL from OpsSchemaSql,
 * keyed by the db type of the system datasource. Column, index and constraint queries pass the
 * table name as a bind argument. The row preview concatenates the name into a select. Every
 * table-specific method first checks the name against a fresh listTables() result through
 * IdentifierGuard, so each of these calls queries the table list before doing its own work.
 */
package com.selvetec.wcp.service.ops.impl;

import com.selvetec.wcp.common.ops.IdentifierGuard;
import com.selvetec.wcp.common.ops.OpsSchemaSql;
import com.selvetec.wcp.service.ops.OpsDatasourceService;
import com.selvetec.wcp.service.ops.OpsSchemaService;
import com.selvetec.wcp.service.ops.support.OpsDataSourceRegistry;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OpsSchemaServiceImpl implements OpsSchemaService {

    @Autowired
    private OpsDataSourceRegistry dataSourceRegistry;

    @Autowired
    private OpsDatasourceService datasourceService;

    @Override
    public List<String> listTables() {
        String dbType = datasourceService.getSystemDatasource().getDbType();
        String sql = OpsSchemaSql.listTablesSql(dbType);
        // Each row of the dialect's table query is read as a single String column.
        return dataSourceRegistry.getJdbcTemplate().queryForList(sql, String.class);
    }

    @Override
    public List<Map<String, Object>> listColumns(String tableName) {
        // Validates against the live table list before querying, so only names that currently
        // exist are passed on.
        IdentifierGuard.assertKnownIdentifier(tableName, listTables());
        String dbType = datasourceService.getSystemDatasource().getDbType();
        String sql = OpsSchemaSql.listColumnsSql(dbType);
        // The table name is the bind argument for the dialect query, not text inside the SQL.
        return dataSourceRegistry.getJdbcTemplate().queryForList(sql, tableName);
    }

    @Override
    public List<Map<String, Object>> listIndexes(String tableName) {
        IdentifierGuard.assertKnownIdentifier(tableName, listTables());
        String dbType = datasourceService.getSystemDatasource().getDbType();
        String sql = OpsSchemaSql.listIndexesSql(dbType);
        return dataSourceRegistry.getJdbcTemplate().queryForList(sql, tableName);
    }

    @Override
    public List<Map<String, Object>> listConstraints(String tableName) {
        IdentifierGuard.assertKnownIdentifier(tableName, listTables());
        String dbType = datasourceService.getSystemDatasource().getDbType();
        String sql = OpsSchemaSql.listConstraintsSql(dbType);
        return dataSourceRegistry.getJdbcTemplate().queryForList(sql, tableName);
    }

    @Override
    public List<Map<String, Object>> previewTable(String tableName, int limit) {
        IdentifierGuard.assertKnownIdentifier(tableName, listTables());
        JdbcTemplate template = dataSourceRegistry.getJdbcTemplate();
        // The template is new for each call, so the cap applies only to this preview; a limit of 0
        // applies no cap.
        template.setMaxRows(limit);
        // Identifiers cannot be bind parameters, so the name is concatenated here, but only after
        // it has passed the IdentifierGuard check above.
        return template.queryForList("select * from " + tableName);
    }
}
