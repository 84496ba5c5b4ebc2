/*
 * Stores and reads a form's column definitions, caching each form's full column list in
 * formColumnCache under the form id. Every write evicts the entry for that form id from both
 * formColumnCache and formDocumentCache. The key is always the form id, never a column id, which
 * is why removing one column takes a whole FormColumn rather than its id alone.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FormColumnMapper;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.service.config.FormColumnService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class FormColumnServiceImpl extends ServiceImpl<FormColumnMapper, FormColumn> implements FormColumnService {


	@Override
	@Caching(evict = {
	@CacheEvict(value = "formColumnCache",key = "#formColumn.formId"),
	@CacheEvict(value = "formDocumentCache",key = "#formColumn.formId")
	})
	public Boolean saveOrUpdateFormColumn(FormColumn formColumn) {
		return this.saveOrUpdate(formColumn);
	}

	@Override
	@Caching(evict = {
	@CacheEvict(value = "formColumnCache",key = "#formColumn.formId"),
	@CacheEvict(value = "formDocumentCache",key = "#formColumn.formId")
	})
	public Boolean removeFormColumn(FormColumn formColumn) {
		QueryWrapper<FormColumn> queryWrapper  = new QueryWrapper<>();
		// Deletes by form_column_id only. The form id on the argument serves only as the eviction
		// key, so it must be the column's own form for the right entries to be cleared.
		queryWrapper.eq("form_column_id",formColumn.getFormColumnId());
		return this.remove(queryWrapper);
	}

	@Override
	@Caching(evict = {
	@CacheEvict(value = "formColumnCache",key = "#formId"),
	@CacheEvict(value = "formDocumentCache",key = "#formId")
	})
	public Boolean removeFormColumnsByFormId(Long formId) {
		// Removes every column row of the form in one statement.
		QueryWrapper<FormColumn> deleteFormColumnWrapper = new QueryWrapper<>();
		deleteFormColumnWrapper.eq("form_id",formId);
		return this.remove(deleteFormColumnWrapper);
	}

	@Override
	@Caching(evict = {
	@CacheEvict(value = "formColumnCache",key = "#formId"),
	@CacheEvict(value = "formDocumentCache",key = "#formId")
	})
	public Boolean removeNotInListFormColumnsByFormId(Long formId, List<Long> existColumnIdList) {
		QueryWrapper<FormColumn> qRemove = new QueryWrapper<>();
		// notIn is added only when the keep-list is non-empty, so an empty list deletes every
		// column of the form. For example, ids [5, 7] delete all the form's columns except 5 and
		// 7.
		qRemove.eq("form_id", formId).notIn(!existColumnIdList.isEmpty(), "form_column_id", existColumnIdList.toArray());
		return this.remove(qRemove);
	}


	@Override
	@Cacheable(value = "formColumnCache",key = "#formId")
	public List<FormColumn> getFormColumnListByFormId(Long formId){
		// The cached value is this unfiltered list, which stays cached until one of the writes
		// above evicts it.
		QueryWrapper<FormColumn> query = new QueryWrapper<>();
		query.eq("form_id",formId);
		return this.list(query);
	}

}
