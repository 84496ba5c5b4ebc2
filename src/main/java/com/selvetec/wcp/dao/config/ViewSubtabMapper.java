/*
 * ViewSubtab mapper: BaseMapper CRUD plus one VO list query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ViewSubtab;
import com.selvetec.wcp.data.vo.config.ViewSubtabVO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 列表（视图）配置子表表 Mapper 接口
 * </p>
 *
 */
public interface ViewSubtabMapper extends BaseMapper<ViewSubtab> {
    /**
     * Unannotated, so MyBatis runs the mapped statement with this id and reads its parameters from
     * the map.
     */
    List<ViewSubtabVO> selectWithSubtab(Map<String,Object> param);
}
