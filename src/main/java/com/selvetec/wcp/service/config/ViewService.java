/*
 * Extends MyBatis-Plus IService CRUD for View entities with save-or-update and lookups by id, by
 * module and identify string, or by identify alone. It also adds removals by id, entity, id list
 * or module ids.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.View;

import java.util.List;

public interface ViewService extends IService<View> {

    Boolean deleteViewByModuleIds(List<Long> moduleIds);

    Boolean saveOrUpdateView(View view);

    View getViewById(Long id);

    View getViewByModuleIdAndIdentify(Long moduleId, String viewIdentify);

    Boolean removeViewByIds(List<Long> ids);

    Boolean removeViewById(Long id);

    Boolean removeViewById(View view);

    List<View> getViewByIdentify(String identify);
}
