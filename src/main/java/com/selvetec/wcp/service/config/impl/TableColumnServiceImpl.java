/*
 * Reads and writes the column rows of configured tables through MyBatis-Plus, with a
 * tableColumnCache whose entries are keyed by table id and hold that table's ordered column list.
 * Reads fill the cache, and writes evict the matching table id, or the whole cache for bulk
 * deletes.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.TableColumnMapper;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.service.config.TableColumnService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class TableColumnServiceImpl extends ServiceImpl<TableColumnMapper, TableColumn> implements TableColumnService {
    @Override
    @CacheEvict(value = "tableColumnCache", allEntries = true)
    public Boolean deleteColumnsByTableIds(List<Long> tableIds) {
        // These calls go through this rather than the Spring proxy, so their single-key evictions
        // do not run; the allEntries eviction above clears every table instead. An empty list
        // still returns true.
        for (Long tableId: tableIds)
        {
            deleteColumnsByTableId(tableId);
        }
        return true;
    }

    @Override
    @CacheEvict(value = "tableColumnCache", key = "#tableId")
    public Boolean saveTableColumn(List<TableColumn> columnList, Long tableId) {
        return saveOrUpdateBatch(columnList);
    }

    @Override
    @CacheEvict(value = "tableColumnCache", key = "#tableId")
    public Boolean deleteColumnsByTableId(Long tableId) {
        QueryWrapper<TableColumn> query = new QueryWrapper<>();
        query.eq("table_id", tableId);
        return remove(query);
    }

    @Override
    @Cacheable(value = "tableColumnCache", key = "#tableId")
    public List<TableColumn> getColumnListByTableId(Long tableId) {
        QueryWrapper<TableColumn> query = new QueryWrapper<>();
        // Columns come sorted by column_type, then by column_id within each type.
        query.eq("table_id", tableId).orderByAsc("column_type", "column_id");
        return list(query);
    }

    @Override
    @CacheEvict(value = "tableColumnCache", key = "#tableId")
    public Boolean deleteColumn(Long[] deleteFields, Long tableId) {
        QueryWrapper<TableColumn> query = new QueryWrapper<>();
        // The cast hands the array over as the varargs values, giving one IN entry per id; tableId
        // serves only as the cache key.
        query.in("column_id", (Object[])deleteFields);
        return remove(query);
    }
}
