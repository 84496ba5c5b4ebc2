/*
 * FormOperation mapper: BaseMapper CRUD plus one VO list query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.vo.config.FormOperationVO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 窗口的操作配置表 Mapper 接口
 * </p>
 *
 */
public interface FormOperationMapper extends BaseMapper<FormOperation> {
    /**
     * Unannotated, so MyBatis runs the mapped statement with this id and reads its parameters from
     * the map.
     */
    List<FormOperationVO> selectWithOperation(Map<String,Object> param);
}
