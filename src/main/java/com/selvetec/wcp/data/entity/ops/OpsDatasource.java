/*
 * Describes one data source by name, database type, JDBC URL, user name and an enabled flag. It
 * carries no MyBatis-Plus annotations and no id, so nothing here ties it to a table; it is a plain
 * Serializable bean whose setters store values unchanged.
 */
package com.selvetec.wcp.data.entity.ops;

import java.io.Serializable;

/**
 * 运维SQL工作台使用的数据源描述。
 * 不对应数据库表：OpsDatasourceServiceImpl 按系统的 jdbc 配置在内存中构造。
 *
 * @Title: OpsDatasource
 */
public class OpsDatasource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 数据源名称
     */
    private String datasourceName;
    /**
     * 数据库类型
     */
    private String dbType;
    /**
     * JDBC连接地址
     */
    private String jdbcUrl;
    /**
     * 用户名
     */
    private String username;
    /**
     * 是否启用（1启用，0停用）
     */
    private Integer enabled;

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    /**
     * dbType is free text; no set of allowed values is checked here.
     */
    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getEnabled() {
        return enabled;
    }

    /**
     * enabled is an Integer; null is possible and is neither 1 nor 0.
     */
    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }
}
