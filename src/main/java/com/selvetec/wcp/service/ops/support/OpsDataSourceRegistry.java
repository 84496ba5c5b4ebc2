/*
 * Hands out JdbcTemplates over the Spring bean named "dataSource", each with a 15-second query
 * timeout.
 */
package com.selvetec.wcp.service.ops.support;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class OpsDataSourceRegistry {

    private static final int QUERY_TIMEOUT_SECONDS = 15;

    @Autowired
    @Qualifier("dataSource")
    private DataSource systemDataSource;

    public JdbcTemplate getJdbcTemplate() {
        // A fresh template is built on every call, so settings a caller changes, such as
        // setMaxRows, stay local to that caller.
        JdbcTemplate template = new JdbcTemplate(systemDataSource);
        template.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
        return template;
    }
}
