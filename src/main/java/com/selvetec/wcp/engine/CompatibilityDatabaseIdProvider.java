/*
 * Supplies MyBatis with a database id, giving Kingbase connections an id based on their
 * compatibility mode and leaving other products to the standard vendor provider. The mode comes
 * from the kingbaseMode property or, when that is auto, from querying the server. The resolved
 * dialect is also stored in DataSourceConfig, where later getSqlDbType calls read it in auto mode.
 */
package com.selvetec.wcp.engine;

import com.baomidou.mybatisplus.annotation.DbType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.DatabaseIdProvider;
import org.apache.ibatis.mapping.VendorDatabaseIdProvider;

public class CompatibilityDatabaseIdProvider implements DatabaseIdProvider {

    private final VendorDatabaseIdProvider delegate = new VendorDatabaseIdProvider();

    @Override
    public void setProperties(Properties p) {
        this.delegate.setProperties(p);
    }

    /**
     * Defaults to oracle; accepts the modes resolveKingbaseDialect understands, plus auto.
     */
    private String kingbaseMode = "oracle";

    public void setKingbaseMode(String kingbaseMode) {
        this.kingbaseMode = kingbaseMode;
    }

    @Override
    public String getDatabaseId(DataSource dataSource) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            String databaseProductName = connection.getMetaData().getDatabaseProductName();
            // The product name is matched as a case-insensitive substring.
            if (databaseProductName != null && databaseProductName.toLowerCase(Locale.ROOT).contains("kingbase")) {
                String configuredMode = this.kingbaseMode;
                if ("auto".equalsIgnoreCase(configuredMode.trim())) {
                    try (Statement statement = connection.createStatement()) {
                        statement.setQueryTimeout(10);
                        try (ResultSet resultSet = statement.executeQuery("SHOW database_mode")) {
                            if (resultSet.next()) {
                                configuredMode = resultSet.getString(1);
                            } else {
                                throw new SQLException("SHOW database_mode returned no Kingbase compatibility mode");
                            }
                        }
                    }
                }
                // Oracle mode maps to KINGBASE_ES and yields kingbasees, while mysql or pg modes
                // yield the id of MYSQL or POSTGRE_SQL. An unknown mode throws
                // IllegalArgumentException.
                DbType dbType = DataSourceConfig.resolveKingbaseDialect(configuredMode);
                DataSourceConfig.setDetectedKingbaseDialect(dbType);
                return dbType == DbType.KINGBASE_ES ? "kingbasees" : dbType.getDb();
            }
        }
        // Non-Kingbase products, and a null product name, fall through to the vendor provider
        // configured through setProperties.
        return this.delegate.getDatabaseId(dataSource);
    }
}
