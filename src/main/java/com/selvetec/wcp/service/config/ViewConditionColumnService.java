/*
 * Extends MyBatis-Plus IService CRUD for ViewConditionColumn entities with save-or-update, removal
 * by entity, by id list or by view id, and listing by view id. Each removal reports a Boolean.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;

import java.util.List;

public interface ViewConditionColumnService extends IService<ViewConditionColumn> {

    Boolean removeViewConditionColumnByIds(List<Long> ids);


    Boolean removeViewConditionColumn(ViewConditionColumn viewConditionColumn);

    Boolean removeViewConditionColumnsByViewId(Long viewId);

    List<ViewConditionColumn> getViewConditionColumnListByViewId(Long viewId);

    Boolean saveOrUpdateViewConditionColumn(ViewConditionColumn viewConditionColumn);


}
