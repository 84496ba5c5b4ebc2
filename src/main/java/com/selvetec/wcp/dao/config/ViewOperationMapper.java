/*
 * ViewOperation mapper: BaseMapper CRUD plus one VO list query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ViewOperation;
import com.selvetec.wcp.data.vo.config.ViewOperationVO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 列表（视图）配置操作表 Mapper 接口
 * </p>
 *
 */
public interface ViewOperationMapper extends BaseMapper<ViewOperation> {
    /**
     * Unannotated, so MyBatis runs the mapped statement with this id and reads its parameters from
     * the map.
     */
    List<ViewOperationVO> selectWithOperation(Map<String,Object> param);
}
