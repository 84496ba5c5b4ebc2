/*
 * Declares service operations for CascadingDelete records on top of the MyBatis-Plus IService CRUD
 * methods. Most of the added operations are scoped by a Long moduleId, and each delete reports a
 * Boolean.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.CascadingDelete;

import java.util.List;

public interface CascadingDeleteService extends IService<CascadingDelete> {

    Boolean saveCascadingDelete(CascadingDelete cascadingDelete);

    Boolean deleteCascadingDeletesByModuleId(Long moduleId);

    /**
     * moduleId comes last here, as in deleteCascadingDeleteByIds.
     */
    Boolean deleteCascadingDelete(Long id,Long moduleId);

    Boolean deleteCascadingDeleteByIds(List<Long> ids, Long moduleId);

    List<CascadingDelete> getCascadingDeleteListByModuleId(Long moduleId);
}
