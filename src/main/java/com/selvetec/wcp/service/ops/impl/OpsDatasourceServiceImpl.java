/*
 * Builds an in-memory OpsDatasource for the application's own database from the jdbc.driver,
 * jdbc.url and jdbc.username properties. The database type is derived from the driver class name
 * by OpsDbDriverResolver, and it drives the dialect choice made by callers such as the schema
 * service.
 */
package com.selvetec.wcp.service.ops.impl;

import com.selvetec.wcp.common.ops.OpsDbDriverResolver;
import com.selvetec.wcp.data.entity.ops.OpsDatasource;
import com.selvetec.wcp.service.ops.OpsDatasourceService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class OpsDatasourceServiceImpl implements OpsDatasourceService {

    @Value("${jdbc.driver}")
    private String systemJdbcDriver;

    @Value("${jdbc.url}")
    private String systemJdbcUrl;

    @Value("${jdbc.username}")
    private String systemJdbcUsername;

    @Override
    public OpsDatasource getSystemDatasource() {
        String dbType = OpsDbDriverResolver.resolveDbTypeFromDriverClassName(systemJdbcDriver);
        // A null type means the resolver does not recognise the configured driver, so the call
        // fails with IllegalStateException instead of returning a datasource without a type.
        if (dbType == null) {
            throw new IllegalStateException("运维SQL工作台暂不支持当前系统使用的数据库驱动：" + systemJdbcDriver);
        }

        // A new object is built on every call and is not persisted; no password is copied onto it.
        OpsDatasource datasource = new OpsDatasource();
        datasource.setDatasourceName("当前系统数据源");
        datasource.setDbType(dbType);
        datasource.setJdbcUrl(systemJdbcUrl);
        datasource.setUsername(systemJdbcUsername);
        datasource.setEnabled(1);
        return datasource;
    }
}
