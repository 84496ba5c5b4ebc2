/*
 * Operation mapper: BaseMapper CRUD plus lookups by view or form id and a map-filtered list with
 * its count.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Operation;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 操作表 Mapper 接口
 * </p>
 *
 */
public interface OperationMapper extends BaseMapper<Operation> {

    List<Operation> getOperationListByViewId(Long viewId);
    List<Operation> getOperationListByFormId(Long formId);

    List<Operation> selectWithOperation(Map<String,Object> param);


    /**
     * Takes the same kind of filter map as selectWithOperation.
     */
    Integer selectCountWithOperation(Map<String,Object> param);
}
