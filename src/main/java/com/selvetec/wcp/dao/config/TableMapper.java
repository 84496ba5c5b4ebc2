/*
 * Table mapper: BaseMapper CRUD plus lookups by table name.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Table;

/**
 * <p>
 * 数据库表 Mapper 接口
 * </p>
 *
 */
public interface TableMapper extends BaseMapper<Table> {

    String selectKeyName(String tableName);

    /**
     * Returns one Table; more than one matching row makes MyBatis throw.
     */
    Table selectTable(String tableName);
}
