/*
 * Subtab mapper: BaseMapper CRUD plus a lookup by view id and a max sort number.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Subtab;

import java.util.List;

/**
 * <p>
 * 子表信息表 Mapper 接口
 * </p>
 *
 */
public interface SubtabMapper extends BaseMapper<Subtab> {

    List<Subtab> getSubtabListByViewId(Long viewId);

    /**
     * Primitive int, so a null result makes MyBatis throw.
     */
    int selectMaxSortNum(Long moduleId);
}
