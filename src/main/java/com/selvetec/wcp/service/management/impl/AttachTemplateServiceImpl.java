/*
 * Looks up attachment templates for a module, narrowed to one flow definition when one is given.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.AttachTemplateMapper;
import com.selvetec.wcp.data.entity.management.AttachTemplate;
import com.selvetec.wcp.service.management.AttachTemplateService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 附件模板 服务实现类
 * </p>
 *
 */
@Service
public class AttachTemplateServiceImpl extends ServiceImpl<AttachTemplateMapper, AttachTemplate> implements AttachTemplateService {

    /**
     * 根据模块ID获取相关的模板列表
     *
     * @param moduleId         模块ID
     * @param flowDefinitionId 流程ID
     * @return
     */
    @Override
    public List<AttachTemplate> getTemplateListByModuleId(Long moduleId, Long flowDefinitionId) {
        // Builds the filter in steps, so the module condition always applies and the flow
        // condition is added on top.
        QueryWrapper<AttachTemplate> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("module_id", moduleId);
        // A null flow ID adds no flow condition, so the result holds every template of the module
        // whatever its flow.
        if (flowDefinitionId != null) {
            queryWrapper.eq("flow_definition_id", flowDefinitionId);
        }
        // Runs one query with the conditions joined by AND.
        return this.list(queryWrapper);
    }
}
