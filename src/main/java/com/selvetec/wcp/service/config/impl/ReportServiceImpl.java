/*
 * Saves, loads and deletes report definitions, caching each report in "reportCache" by id. A
 * module delete lists the module's reports and deletes each one through the proxied self
 * reference, so each report's cache entry is evicted.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ReportMapper;
import com.selvetec.wcp.data.entity.config.Report;
import com.selvetec.wcp.service.config.ReportService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.context.annotation.Lazy;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl extends ServiceImpl<ReportMapper, Report> implements ReportService {

    /**
     * Lazy self reference to the Spring proxy. Calls made through it pass through the cache
     * annotations, which direct calls on this would skip.
     */
    @Autowired
    @Lazy
    private ReportService self;

    @Override
    public int selectMaxSortNum(Long moduleId) {
        return this.baseMapper.selectMaxSortNum(moduleId);
    }


    @Override
    public Boolean deleteByModuleId(Long moduleId) {
        QueryWrapper<Report> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        List<Report> list = this.list(query);
        for (Report report : list) {
            self.deleteReport(report.getReportId());
        }
        return true;
    }


    @Override
    public Boolean deleteByModuleIds(List<Long> moduleIds) {
        for (Long moduleId : moduleIds) {
            // Calls deleteByModuleId directly. That method has no cache annotation of its own, and
            // the evictions happen inside it through self.
            this.deleteByModuleId(moduleId);
        }
        return true;

    }

    @Override
    @CacheEvict(value = "reportCache", key = "#report.reportId")
    public Boolean saveReport(Report report) {
       // saveOrUpdate inserts or updates depending on the id, and afterwards the report's cache
       // entry is evicted.
       return  this.saveOrUpdate(report);
    }

    @Override
    @CacheEvict(value = "reportCache", key = "#reportId")
    public Boolean deleteReport(Long reportId) {
        return removeById(reportId);
    }

    @Override
    @Cacheable(value = "reportCache", key = "#reportId")
    public Report getReportById(Long reportId) {
        return this.getById(reportId);
    }
}
