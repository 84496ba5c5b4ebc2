/*
 * Hooks StatementHandler.prepare and, for Kingbase URLs, resets the MyBatis-Plus pagination
 * dialect from DataSourceConfig before handing each call to the standard pagination logic.
 */
package com.selvetec.wcp.engine;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import java.sql.Connection;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;

/**
 * 兼容人大金仓的分页拦截器。
 *
 * 连接人大金仓时，在执行分页前根据 {@code jdbc.kingbase.mode} 配置（或 auto 模式下检测到的模式）
 * 设置分页方言：Oracle 模式映射为 {@link DbType#ORACLE}，MySQL 模式映射为 {@link DbType#MYSQL}，
 * PG 模式映射为 {@link DbType#POSTGRE_SQL}。
 */
@Intercepts({ @Signature(type = StatementHandler.class, method = "prepare", args = {
        Connection.class, Integer.class }) })
public class CompatibilityPaginationInterceptor extends PaginationInterceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // Other databases keep whatever dialect the interceptor was configured with.
        if (DataSourceConfig.getDbType() == DbType.KINGBASE_ES) {
            DbType sqlDbType = DataSourceConfig.getSqlDbType();
            // Oracle 模式按 ORACLE 方言分页
            if (sqlDbType == DbType.KINGBASE_ES) {
                sqlDbType = DbType.ORACLE;
            }
            // The dialect is a field of this shared interceptor and is rewritten on every prepare;
            // in auto mode getSqlDbType throws until the id provider has recorded the detected
            // dialect.
            this.setDbType(sqlDbType);
        }
        return super.intercept(invocation);
    }
}
