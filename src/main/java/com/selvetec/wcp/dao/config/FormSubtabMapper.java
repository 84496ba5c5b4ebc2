/*
 * FormSubtab mapper: BaseMapper CRUD plus one VO list query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.vo.config.FormSubtabVO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 窗口的子表配置表 Mapper 接口
 * </p>
 *
 */
public interface FormSubtabMapper extends BaseMapper<FormSubtab> {
    /**
     * Unannotated, so MyBatis runs the mapped statement with this id and reads its parameters from
     * the map.
     */
    List<FormSubtabVO> selectWithSubtab(Map<String,Object> param);

}
