/*
 * Extends MyBatis-Plus IService CRUD for FormColumn entities with save-or-update and removal of
 * single columns, plus listing and removal scoped by a Long formId.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.FormColumn;

import java.util.List;

public interface FormColumnService extends IService<FormColumn> {

    Boolean saveOrUpdateFormColumn(FormColumn formColumn);

    Boolean removeFormColumn(FormColumn formColumn);

    Boolean removeFormColumnsByFormId(Long formId);

    List<FormColumn> getFormColumnListByFormId(Long formId);

    Boolean removeNotInListFormColumnsByFormId(Long formId, List<Long> ids);
}
