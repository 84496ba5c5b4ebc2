/*
 * Extends MyBatis-Plus IService CRUD for Subtab entities with a maximum sort number per module,
 * listing by view id, module-scoped deletes, and save, delete and lookup of single subtabs.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Subtab;

import java.util.List;

public interface SubtabService extends IService<Subtab> {

    int selectMaxSortNum(Long moduleId);

    List<Subtab> getSubtabListByViewId(Long viewId);

    Boolean deleteByModueId(Long id);

    Boolean deleteSubtab(Subtab subtab);

    Boolean deleteByModueIds(List<Long> moduleIds);

    Boolean deleteSubtab(Long id);

    Boolean saveSubtab(Subtab subtab);

    Subtab getSubtabById(Long id);
}
