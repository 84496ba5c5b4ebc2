/*
 * Extends MyBatis-Plus IService CRUD for Form entities with save-or-update, lookup by id, and
 * removals keyed by form or module ids that report a Boolean.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Form;

import java.util.List;

public interface FormService extends IService<Form> {

    Boolean deleteFormByModuleIds(List<Long> moduleIds);

    Boolean saveOrUpdateForm(Form form);

    Form getFormById(Long id);

    Boolean removeFormById(Long id);

    Boolean removeFormByIds(List<Long> ids);
}
