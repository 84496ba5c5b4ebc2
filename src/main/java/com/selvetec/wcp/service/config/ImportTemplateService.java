/*
 * Extends MyBatis-Plus IService CRUD for ImportTemplate entities with deletes keyed by module id,
 * singly or as a list, plus save, delete and lookup of a single template.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.ImportTemplate;

import java.util.List;

public interface ImportTemplateService extends IService<ImportTemplate> {

    Boolean deleteByModuleId(Long moduleId);

    Boolean deleteByModuleIds(List<Long> moduleIds);

    Boolean saveImportTemplate(ImportTemplate importTemplate);

    Boolean deleteImportTemplate(Long id);

    ImportTemplate getByIdImportTemplate(Long id);
}
