/*
 * Manages configured table records and deletes whole modules' tables. It removes the column rows
 * through TableColumnService, then the table rows, then asks IDataDefinition to drop the physical
 * tables, all inside one transaction. Single-table reads are cached in tableCache by table id, and
 * saves or deletes by id evict that entry. Errors during module deletion are logged and become a
 * false result, with the transaction marked for rollback.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.TableMapper;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.engine.datadefinition.IDataDefinition;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.web.controller.config.CodingContorller;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class TableServiceImpl extends ServiceImpl<TableMapper, Table> implements TableService {
    @Autowired
    private TableColumnService tableColumnService;

    @Autowired
    private IDataDefinition iDataDefinition;

    private static final Logger logger = LoggerFactory.getLogger(CodingContorller.class);

    @Override
    public String selectKeyName(String tableName) {
        return baseMapper.selectKeyName(tableName);
    }

    @Override
    public Table selectTable(String tableName){
        return baseMapper.selectTable(tableName);
    }

    @Override
    @Transactional
    @CacheEvict(value = "tableCache", allEntries = true)
    public Boolean deleteByModuleId(Long moduleId) {
        QueryWrapper<Table> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        List<Table> tableList = list(query);
        List<Long> tableIds = new ArrayList<>();
        // Every table id is collected for column deletion, but tables whose notCreated flag is
        // true are kept out of the physical drop. For example, tables 5 (flag null) and 6 (flag
        // true) both lose their rows, yet only table 5 reaches deleteTable.
        List<Table> physicalDeleteTableList = new ArrayList<>();
        for (Table table : tableList) {
            Long tableId = table.getTableId();
            tableIds.add(tableId);
            if (table.getNotCreated() != null && table.getNotCreated()) continue;
            physicalDeleteTableList.add(table);
        }
        try {
            // This call goes to the other bean's proxy, so its allEntries eviction of
            // tableColumnCache does run.
            tableColumnService.deleteColumnsByTableIds(tableIds);
            remove(query);
            iDataDefinition.deleteTable(physicalDeleteTableList);
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The exception is swallowed, so @Transactional alone would commit. Marking
            // rollback-only undoes the column and table row deletes while the caller still gets
            // false.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
    }

    @Override
    @Transactional
    public Boolean deleteByModuleIds(List<Long> moduleIds) {
        QueryWrapper<Table> query = new QueryWrapper<>();
        query.in("module_id", moduleIds.toArray());
        List<Table> tableList = list(query);
        List<Long> tableIds = new ArrayList<>();
        for (Table table : tableList) {
            Long tableId = table.getTableId();
            tableIds.add(tableId);
        }
        try {
            tableColumnService.deleteColumnsByTableIds(tableIds);
            remove(query);
            // This variant hands every matched table to deleteTable, including those with the
            // notCreated flag set, and evicts no tableCache entries.
            iDataDefinition.deleteTable(tableList);
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
    }

    @Override
    @CacheEvict(value = "tableCache", key = "#table.tableId")
    public Boolean saveTable(Table table) {
        return saveOrUpdate(table);
    }

    @Override
    @CacheEvict(value = "tableCache", key = "#tableId")
    public Boolean deleteTableById(Long tableId) {
        return removeById(tableId);
    }

    @Override
    @Cacheable(value = "tableCache", key = "#tableId")
    public Table getTableById(Long tableId) {
        return getById(tableId);
    }
}
