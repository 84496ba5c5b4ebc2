/*
 * Extends MyBatis-Plus IService CRUD for Table entities with lookups by table name, module-scoped
 * deletes, and save, delete and lookup by Long id.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Table;

import java.util.List;

public interface TableService extends IService<Table> {


    String selectKeyName(String tableName);

    Table selectTable(String tableName);

    Boolean deleteByModuleId(Long moduleId);

    Boolean deleteByModuleIds(List<Long> moduleIds);

    Boolean saveTable(Table table);

    Boolean deleteTableById(Long id);

    Table getTableById(Long id);
}
