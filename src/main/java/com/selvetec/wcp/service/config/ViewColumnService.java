/*
 * Extends MyBatis-Plus IService CRUD for ViewColumn entities with save-or-update, removal by
 * entity, by id list or by view id, and listing by view id.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.ViewColumn;

import java.util.List;

public interface ViewColumnService extends IService<ViewColumn> {

    Boolean removeViewColumnByIds(List<Long> ids);

    Boolean removeViewColumn(ViewColumn viewColumn);


    Boolean saveOrUpdateViewColumn(ViewColumn viewColumn);

    List<ViewColumn> getViewColumnListByViewId(Long viewId);

    Boolean removeViewColumnsByViewId(Long viewId);
}
