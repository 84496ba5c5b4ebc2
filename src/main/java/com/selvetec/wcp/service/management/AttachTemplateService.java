/*
 * Adds a lookup of attachment templates by module id and flow id to the generic AttachTemplate
 * CRUD service.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.AttachTemplate;

import java.util.List;

/**
 * <p>
 * 附件模板表 服务类
 * </p>
 *
 */
public interface AttachTemplateService extends IService<AttachTemplate> {

    List<AttachTemplate> getTemplateListByModuleId(Long moduleId, Long flowId);
}
