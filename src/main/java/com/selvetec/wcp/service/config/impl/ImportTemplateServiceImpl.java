/*
 * Deletes, saves and loads import templates, and keeps the "importTemplateCache" entry for each
 * template id in step with the table. A module-wide delete lists the module's templates. For each
 * one it removes the template through the proxied self reference, so that template's cache entry
 * is evicted, and then removes the template's import columns through the column service. Saving or
 * deleting a single template evicts by template id, and lookups by id are cached under the same
 * key.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ImportTemplateMapper;
import com.selvetec.wcp.data.entity.config.ImportTemplate;
import com.selvetec.wcp.service.config.ImportColumnService;
import com.selvetec.wcp.service.config.ImportTemplateService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class ImportTemplateServiceImpl extends ServiceImpl<ImportTemplateMapper, ImportTemplate> implements ImportTemplateService {

    @Autowired
    private ImportColumnService importColumnService;

    @Autowired
    @Lazy
    private ImportTemplateService importTemplateService;

    private static final Logger logger = LoggerFactory.getLogger(ImportTemplateServiceImpl.class);

    @Override
    public Boolean deleteByModuleId(Long moduleId) {
        QueryWrapper<ImportTemplate> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        // Any exception from the list or delete calls is logged with its stack trace and reported
        // as false instead of being thrown.
        try {
            List<ImportTemplate> list = this.list(query);
            for (ImportTemplate importTemplate : list) {
                importTemplateService.deleteImportTemplate(importTemplate.getImportTemplateId());
                importColumnService.deleteByImportTemplateId(importTemplate.getImportTemplateId());
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return false;
    }

    @Override
    public Boolean deleteByModuleIds(List<Long> moduleIds) {
        try {
            // Each module is queried on its own. An exception for one module ends the loop, so
            // later modules in the list are not processed and false is returned.
            for (Long moduleId : moduleIds) {
                QueryWrapper<ImportTemplate> query = new QueryWrapper<>();
                query.eq("module_id", moduleId);
                List<ImportTemplate> list = this.list(query);
                for (ImportTemplate importTemplate : list) {
                    importTemplateService.deleteImportTemplate(importTemplate.getImportTemplateId());
                    importColumnService.deleteByImportTemplateId(importTemplate.getImportTemplateId());
                }
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return false;
    }

    @Override
    @CacheEvict(value = "importTemplateCache", key = "#importTemplate.importTemplateId")
    public Boolean saveImportTemplate(ImportTemplate importTemplate) {
       // saveOrUpdate inserts when the entity has no id or no matching row, and updates otherwise.
       return this.saveOrUpdate(importTemplate);
    }

    @Override
    @CacheEvict(value = "importTemplateCache", key = "#importTemplateId")
    public Boolean deleteImportTemplate(Long importTemplateId) {
        return this.removeById(importTemplateId);
    }

    @Override
    @Cacheable(value = "importTemplateCache", key = "#importTemplateId")
    public ImportTemplate getByIdImportTemplate(Long importTemplateId) {
        // Results are stored in importTemplateCache keyed by id. Later calls with the same id skip
        // the database until a save or delete made through the proxy evicts that key.
        return this.getById(importTemplateId);
    }


}
