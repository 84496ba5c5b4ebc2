/*
 * Extends MyBatis-Plus IService CRUD for Report entities with a maximum sort number per module,
 * module-scoped deletes, and save, delete and lookup of a single report.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Report;

import java.util.List;

public interface ReportService extends IService<Report> {

    int selectMaxSortNum(Long moduleId);

    Boolean deleteByModuleId(Long moduleId);

    Boolean deleteByModuleIds(List<Long> moduleIds);

    Boolean saveReport(Report report);

    Boolean deleteReport(Long id);

    Report getReportById(Long id);
}
