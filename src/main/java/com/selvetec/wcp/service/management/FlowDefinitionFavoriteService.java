/*
 * Serves a user's favorite flow definitions. Both lookups take a user id and return view objects:
 * a list of FlowCategoryVO or a list of FlowDefinitionVO, rather than raw FlowDefinitionFavorite
 * rows.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowDefinitionFavorite;
import com.selvetec.wcp.data.vo.management.FlowCategoryVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;

import java.util.List;

/**
 * <p>
 * 流程定义收藏表 服务类
 * </p>
 *
 */
public interface FlowDefinitionFavoriteService extends IService<FlowDefinitionFavorite> {
    List<FlowCategoryVO> getFlowCategory(Long userId);

    List<FlowDefinitionVO> getFlowDefinition(Long userId);
}
