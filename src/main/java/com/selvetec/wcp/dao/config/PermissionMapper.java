/*
 * Permission mapper: BaseMapper CRUD plus a max sort number per parent.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Permission;

/**
 * <p>
 * 列表显示权限表 Mapper 接口
 * </p>
 *
 */
public interface PermissionMapper extends BaseMapper<Permission> {

    /**
     * Primitive int, so a null result makes MyBatis throw.
     */
    int selectMaxSortNum(Long parentId);
}
