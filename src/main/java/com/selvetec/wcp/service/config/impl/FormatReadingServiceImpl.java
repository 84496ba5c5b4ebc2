/*
 * Manages format reading templates keyed by templateId, caching single templates in
 * formatReadingCache. Reads fill the cache, and saves and deletes evict that template's entry.
 * Module-level deletes look up each template of a module and delete it through the self proxy, so
 * every removed template's cache entry is cleared as well.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FormatReadingMapper;
import com.selvetec.wcp.data.entity.config.FormatReading;
import com.selvetec.wcp.service.config.FormatReadingService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.context.annotation.Lazy;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class FormatReadingServiceImpl extends ServiceImpl<FormatReadingMapper, FormatReading> implements FormatReadingService {

	/**
	 * Lazy proxy of this bean, so self-calls go through Spring's cache interceptor.
	 */
	@Lazy
	@Autowired
	private FormatReadingService self;

	@Override
	public Boolean deleteByModuleId(Long moduleId) {
		QueryWrapper<FormatReading> query = new QueryWrapper<>();
		query.eq("module_id", moduleId);
		List<FormatReading> list = this.list(query);
		for (FormatReading formatReading : list) {
			// Calling through self evicts each deleted template's cache entry.
			self.deleteFormatReading(formatReading.getTemplateId());
		}
		return true;
	}

	@Override
	public Boolean deleteByModuleIds(List<Long> ids) {
		for (Long moduleId : ids) {
			// deleteByModuleId carries no cache annotation itself, so a direct call here loses no
			// eviction.
			deleteByModuleId(moduleId);
		}
		return true;
	}

	@Override
	@CacheEvict(value = "formatReadingCache",key = "#formatReading.templateId")
	public Boolean saveFormatReading(FormatReading formatReading) {
		// Inserts or updates by templateId, then evicts that template's cache entry.
		return this.saveOrUpdate(formatReading);
	}

	@Override
	@CacheEvict(value = "formatReadingCache",key = "#templateId")
	public Boolean deleteFormatReading(Long templateId) {
		return this.removeById(templateId);
	}

	@Override
	@Cacheable(value = "formatReadingCache",key = "#templateId")
	public FormatReading getFormatReadingById(Long templateId) {
		// Cached per templateId until a save or delete through the proxy evicts it.
		return this.getById(templateId);
	}

}
