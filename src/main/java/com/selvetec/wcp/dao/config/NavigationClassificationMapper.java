/*
 * Mapper for NavigationClassification rows with a max sort number query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.NavigationClassification;

import java.util.Map;

/**
 * <p>
 * 导航图元分类表 Mapper 接口
 * </p>
 *
 */
public interface NavigationClassificationMapper extends BaseMapper<NavigationClassification> {

    /**
     * Takes Long parameters keyed by name; the int result must not be null.
     */
    int selectMaxSortNum(Map<String, Long> paramMap);
}
