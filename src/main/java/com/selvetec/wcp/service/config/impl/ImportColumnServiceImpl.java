/*
 * Manages the import columns of import templates, caching each template's ordered column list in
 * importColumnCache under the template id. Reads fill that entry. Saves, deletes and column
 * removals evict it, and the multi-template delete clears the whole cache. Several writes take the
 * template id only as the eviction key, so callers must pass the id of the template the columns
 * belong to.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ImportColumnMapper;
import com.selvetec.wcp.data.entity.config.ImportColumn;
import com.selvetec.wcp.service.config.ImportColumnService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
* <p>
    *  服务实现类
    * </p>
*
*/
@Service
public class ImportColumnServiceImpl extends ServiceImpl<ImportColumnMapper, ImportColumn> implements ImportColumnService {

@Override
@CacheEvict(value = "importColumnCache",key = "#importTemplateId")
public Boolean deleteByImportTemplateId(Long importTemplateId) {
	QueryWrapper<ImportColumn> query = new QueryWrapper<>();
	query.eq("import_template_id",importTemplateId);
	// Deletes every column of the template in one statement.
	return this.remove(query);
}

@Override
@CacheEvict(value = "importColumnCache",allEntries = true)
public Boolean deleteByImportTemplateIds(List<Long> importTemplateIds) {
	for (Long importTemplateId : importTemplateIds) {
		// This self-invocation skips the proxy, so the per-id eviction on deleteByImportTemplateId
		// does not run. The allEntries eviction on this method clears the whole cache instead.
		deleteByImportTemplateId(importTemplateId);
	}
	return true;
}

@Override
@CacheEvict(value = "importColumnCache",key = "#importTemplateId")
public Boolean saveImportColumn(List<ImportColumn> columnList,Long importTemplateId) {
	// Batch saveOrUpdate inserts columns without an id and updates the rest. importTemplateId is
	// not used in the save and only selects which entry to evict.
	return this.saveOrUpdateBatch(columnList);
}

@Override
@Cacheable(value = "importColumnCache",key = "#importTemplateId")
public List<ImportColumn> getImportTemplateIdColumn(Long importTemplateId) {
	QueryWrapper<ImportColumn> query = new QueryWrapper<>();
	// Columns are sorted by sort_num in ascending order, and that order is what gets cached.
	query.eq("import_template_id",importTemplateId).orderByAsc("sort_num");
	return this.list(query);
}

@Override
@CacheEvict(value = "importColumnCache",key = "#importTemplateId")
public Boolean deleteImportColumn(Long[] deleteFields,Long importTemplateId) {
	QueryWrapper<ImportColumn> query = new QueryWrapper<>();
	// Deletes columns by their own ids, whatever template they belong to. importTemplateId only
	// chooses the cache entry to evict.
	query.in("import_column_id", deleteFields);
	return this.remove(query);
}

}
