/*
 * Adds two user-scoped queries to the standard MyBatis-Plus CRUD for followed flow definitions,
 * both keyed by a user id.
 */
package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowDefinitionFavorite;
import com.selvetec.wcp.data.vo.management.FlowCategoryVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;

import java.util.List;

/**
 * <p>
 * 流程定义关注表 Mapper 接口
 * </p>
 *
 */
public interface FlowDefinitionFavoriteMapper extends BaseMapper<FlowDefinitionFavorite> {

    /**
     * Flow categories listed for the given user.
     */
    List<FlowCategoryVO> getFlowCategory(Long userId);

    /**
     * Flow definitions listed for the given user, returned as view objects.
     */
    List<FlowDefinitionVO> getFlowDefinition(Long userId);
}
