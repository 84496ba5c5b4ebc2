/*
 * Picks the DDL generator for the configured database type, mapping each DataSourceConfig type to
 * its implementation and returning a new instance on every call with no caching.
 */
package com.selvetec.wcp.engine.datadefinition;

import com.selvetec.wcp.engine.DataSourceConfig;

public class DataDefinitionFactory {
    public IDataDefinition GetDataDefinition() {
        //根据配置的数据库类型选择实现
        IDataDefinition idataDefinition = null;
        switch (DataSourceConfig.getDbType()) {
            case MYSQL:
                idataDefinition = new MySqlDataDefinition();
                break;
            case DM:
                idataDefinition = new DamengDataDefinition();
                break;
            case KINGBASE_ES:
                idataDefinition = new KingBaseDataDefinition();
                break;
            case XU_GU:
                idataDefinition = new XuguDataDefinition();
                break;
            case ORACLE:
                idataDefinition = new OracleDataDefinition();
                break;
            case POSTGRE_SQL:
                idataDefinition = new PostgresqlDataDefinition();
                break;
            case SQL_SERVER:
                idataDefinition = new SqlServerDataDefinition();
                break;
            // Any unlisted type falls back to the MySQL generator, so the method never returns
            // null.
            default:
                idataDefinition = new MySqlDataDefinition();
                break;
        }
        return idataDefinition;
    }
}
