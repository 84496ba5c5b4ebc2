/*
 * DesktopLayout mapper: BaseMapper CRUD plus a max sort number query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.DesktopLayout;

/**
 * <p>
 * 桌面布局表 Mapper 接口
 * </p>
 *
 */
public interface DesktopLayoutMapper extends BaseMapper<DesktopLayout> {

    /**
     * Primitive int, so a null result makes MyBatis throw.
     */
    int selectMaxSortNum();
}
