/*
 * Manages desktop part records through the MyBatis-Plus base service and keeps desktopPartCache in
 * step, keyed by part id. Single reads fill the cache, and saves and deletes evict that id's
 * entry. The module-level deletes find the module's parts and remove each one through the proxied
 * self reference, so each eviction actually runs.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.DesktopPartMapper;
import com.selvetec.wcp.data.entity.config.DesktopPart;
import com.selvetec.wcp.service.config.DesktopPartService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class DesktopPartServiceImpl extends ServiceImpl<DesktopPartMapper, DesktopPart> implements DesktopPartService {

	/**
	 * Lazy proxy of this same bean. Calls made through it pass Spring's cache interceptor, which a
	 * plain call on this would skip.
	 */
	@Autowired
	@Lazy
	private DesktopPartService self;

	@Override
	public Boolean deleteBymoduleId(Long moduleId) {
		QueryWrapper<DesktopPart> query = new QueryWrapper<>();
		query.eq("module_id", moduleId);
		List<DesktopPart> list = this.list(query);
		for (DesktopPart desktopPart : list) {
			// Going through self removes each part's row and evicts its cache entry.
			self.deletePart(desktopPart.getPartId());
		}
		return true;
	}

	@Override
	public Boolean deleteBymoduleIds(List<Long> moduleIds) {
		for (Long moduleId : moduleIds) {
			// deleteBymoduleId has no cache annotation of its own, so calling it directly loses
			// nothing.
			deleteBymoduleId(moduleId);
		}
		return true;
	}

	@Override
	@CacheEvict(value = "desktopPartCache",key = "#part.partId")
	public Boolean savePart(DesktopPart part) {
		// saveOrUpdate inserts when the part has no id or no matching row, and updates otherwise.
		// The entry under partId is evicted after the method returns.
		return this.saveOrUpdate(part);
	}

	@Override
	@CacheEvict(value = "desktopPartCache",key = "#partId")
	public Boolean deletePart(Long partId) {
		return this.removeById(partId);
	}

	@Override
	@Cacheable(value = "desktopPartCache",key = "#partId")
	public DesktopPart getPartById(Long partId) {
		return this.getById(partId);
	}

}
