/*
 * Mapper for NavigationClassificationColumn rows with a per-classification max sort number.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.NavigationClassificationColumn;

/**
 * <p>
 * 导航图元对应模块 Mapper 接口
 * </p>
 *
 */
public interface NavigationClassificationColumnMapper extends BaseMapper<NavigationClassificationColumn> {


    /**
     * Primitive int, so a null result makes MyBatis throw.
     */
    int selectMaxSortNum(Long navigationClassificationId);
}
