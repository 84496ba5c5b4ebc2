/*
 * Extends MyBatis-Plus IService CRUD for TableColumn entities with operations scoped by table id:
 * batch save, listing and deletion. Deletion comes in single-table and list-of-tables variants.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.TableColumn;

import java.util.List;

public interface TableColumnService extends IService<TableColumn> {


    Boolean deleteColumnsByTableIds(List<Long> tableIds);

    Boolean saveTableColumn(List<TableColumn> tableColumnList, Long tableId);

    Boolean deleteColumnsByTableId(Long tableId);

    List<TableColumn> getColumnListByTableId(Long tableId);

    Boolean deleteColumn(Long[] ids, Long tableId);
}
