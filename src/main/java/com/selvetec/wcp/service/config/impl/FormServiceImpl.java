/*
 * Manages form records and their cascading deletion, caching single forms by id in formCache. A
 * delete by module loads that module's forms and clears each form's columns, operations and
 * subtabs. It then deletes each form through the self proxy, so the form's entries in formCache
 * and formDocumentCache are evicted. Saving or removing a form evicts both caches under its form
 * id.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FormMapper;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.service.config.FormColumnService;
import com.selvetec.wcp.service.config.FormOperationService;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.FormSubtabService;
import com.selvetec.wcp.web.controller.config.TableContorller;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class FormServiceImpl extends ServiceImpl<FormMapper, Form> implements FormService {

    @Autowired
    public FormColumnService formColumnService;

    @Autowired
    public FormOperationService formOperationService;

    @Autowired
    public FormSubtabService formSubtabService;

    /**
     * Lazy proxy of this bean, so internal calls made through it run the cache annotations that a
     * call on this would bypass.
     */
    @Autowired
    @Lazy
    private FormService self;

    /**
     * The logger takes the controller class's name, so this service's errors appear under that
     * logger category.
     */
    private static final Logger logger = LoggerFactory.getLogger(TableContorller.class);


    @Override
    public Boolean deleteFormByModuleIds(List<Long> ids) {
        try {
            QueryWrapper<Form> queryWrapper = new QueryWrapper<>();
            // Collects every form belonging to any of the given module ids.
            queryWrapper.in("module_id", ids.toArray());
            List<Form> formList = this.list(queryWrapper);
            // Child rows are removed before the forms themselves.
            this.deleteFormInfo(formList);
            for (Form form : formList) {
                self.removeFormById(form.getFormId());
            }
            return true;
        } catch (Exception ex) {
            // Any exception is logged and turned into a false result instead of reaching the
            // caller. Deletions that already ran before the failure stay done.
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }

    private void deleteFormInfo(List<Form> formList) {
        for (Form form : formList) {
            // Going through the column service bean lets its annotations evict formColumnCache and
            // formDocumentCache for this form.
            formColumnService.removeFormColumnsByFormId(form.getFormId());
            QueryWrapper<FormOperation> deleteOperationWrapper = new QueryWrapper<>();
            deleteOperationWrapper.eq("form_id",form.getFormId());
            // Operations and subtabs are deleted with plain wrapper removes by form_id, which
            // touch no cache.
            formOperationService.remove(deleteOperationWrapper);
            QueryWrapper<FormSubtab> deleteSubtabWrapper = new QueryWrapper<>();
            deleteSubtabWrapper.eq("form_id",form.getFormId());
            formSubtabService.remove(deleteSubtabWrapper);
        }
    }

    @Override
    @Caching(evict = {
    @CacheEvict(value = "formCache",key = "#form.formId"),
    @CacheEvict(value = "formDocumentCache",key = "#form.formId")
    })
    public Boolean saveOrUpdateForm(Form form) {
        // Inserts or updates depending on whether the form id matches an existing row, then evicts
        // both cache entries for that id.
        return this.saveOrUpdate(form);
    }

    @Override
    @Caching(evict = {
    @CacheEvict(value = "formCache",key = "#formId"),
    @CacheEvict(value = "formDocumentCache",key = "#formId")
    })
    public Boolean removeFormById(Long formId) {
        return this.removeById(formId);
    }

    @Override
    public Boolean removeFormByIds(List<Long> formIdList) {
        for(Long formId:formIdList){
            // Each id goes through self so the eviction on removeFormById runs for every form. The
            // method returns true whatever the individual results are.
            self.removeFormById(formId);
        }
        return true;
    }

    @Override
    @Cacheable(value = "formCache",key = "#formId")
    public Form getFormById(Long formId){
        // Cached per form id until saveOrUpdateForm or removeFormById evicts it.
        return this.getById(formId);
    }

}
