/*
 * Extends MyBatis-Plus IService CRUD for ImportColumn entities with operations scoped to one
 * import template id: batch save, listing and deletion.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.ImportColumn;

import java.util.List;

public interface ImportColumnService extends IService<ImportColumn> {

    Boolean deleteByImportTemplateId(Long importTemplateId);

    Boolean deleteByImportTemplateIds(List<Long> importTemplateIds);

    Boolean saveImportColumn(List<ImportColumn> importColumnList, Long importTemplateId);

    List<ImportColumn> getImportTemplateIdColumn(Long importTemplateId);

    /**
     * Takes the ids as an array, not a List, together with the id of the owning template.
     */
    Boolean deleteImportColumn(Long[] ids, Long importTemplateId);
}
